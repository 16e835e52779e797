package M;

/**
 * Handler of the tabs of a tabbed view (an NI): a press on a tab makes it the current one (with
 * Ctrl it is added to or taken from the selected tabs); a press on a button of the tab group
 * scrolls the tabs (1 left, 2 right).
 */
public class TabHandler extends X_2 {
	private final NI view;

	public TabHandler(MouserController owner) {
		super(owner, (short) 0, false);
		view = (NI) owner.getView();
	}

	public boolean hit() {
		// Only tabs and the two scroll buttons are hit. Presses elsewhere go to other mousers.
		return view.getTab(getX(), getY()) >= 0 || view.isButtonHit(getX(), getY(), 1) || view.isButtonHit(getX(), getY(), 2);
	}

	public boolean wantDblClk() {
		// Refused, so a double click on a tab returns false and the tab is not pressed twice.
		return false;
	}

	public boolean down() {
		int tab = view.getTab(getX(), getY());
		if (tab < 0)
			view.scrollTabs(view.isButtonHit(getX(), getY(), 1) ? 1 : 2);
		else if (isControlDown())
			view.toggleTabSelection(tab);
		else
			view.getTabModel().setCurrentTab(tab);
		// The tab strip is repainted after any of the three changes.
		view.invalidateTabView();
		return true;
	}

	public boolean up() {
		return true;
	}
}
