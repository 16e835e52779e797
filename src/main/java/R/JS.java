package R;

/**
 * Combo box listener bound to one combo box view: opens the dropdown list when the button goes
 * down and forgets it when the list closes.
 */
public abstract class JS implements CB
{
    private final TJ.View view;
    private JB popup;

    public JS(TJ.View view)
    {
        this.view = view;
    }

    public TJ.View getView()
    {
        return view;
    }

    /** Whether the dropdown may open. */
    protected abstract boolean I();

    public void onShow(int x, int y)
    {
        // The null check keeps a second press from opening another list while one is open; I() can
        // refuse the dropdown.
        if (popup == null && I()) {
            popup = ((A_2) view.m_fcv.m_ssView.getAdapter()).createComboBoxPopup(view);
            popup.parentView.setVisible(true);
        }
    }

    public void onCancel()
    {
        // Cleared so that the next press opens a new list.
        popup = null;
    }

    /** The list closed with a choice: the button comes back up. */
    public void onSelection()
    {
        view.onCancel();
    }
}
