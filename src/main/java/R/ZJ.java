package R;

/**
 * Sheet view of a pivot table field button (IJ): a drop-down view with the button's own view
 * and controller.
 */
public class ZJ extends UJ
{
    public ZJ(OG view, M.Z_2 adapter)
    {
        super(view, adapter);
    }

    @Override
    M.Q_2 I(ES shape)
    {
        // This expects m_view to be the IJ.View that Z made.
        return new IJ.Controller((IJ.View) m_view);
    }

    @Override
    M.VI Z(ES shape)
    {
        return new IJ.View(this);
    }

    public IJ getFcButton()
    {
        // The shape of this view must be an IJ button.
        return (IJ) getShape();
    }
}
