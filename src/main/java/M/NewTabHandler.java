/*
 * Handles pointer input over a view's new-tab area. Pressing button 1 highlights the area, moving
 * keeps the highlight only while the pointer is inside, and releasing clears it and triggers
 * onNewTab when button 1 is released inside.
 */
package M;

/**
 * 新タブを操作するハンドラです。
 */
class NewTabHandler extends X_2 {
	final NI view;

	NewTabHandler(ViewEvent event) {
		super(event, (short) 0, false);
		view = (NI) event.getView();
	}

	public boolean hit() {
		return view.isInNewTab(getX(), getY());
	}

	public boolean wantDblClk() {
		return false;
	}

	public boolean down() {
		if (getButton() == 1) {
			view.setNewTabHighlight(true);
		}
		return true;
	}

	public boolean move() {
		view.setNewTabHighlight(hit());
		return true;
	}

	public boolean up() {
		view.setNewTabHighlight(false);
		if (getButton() == 1) {
			if (hit()) {
				((ViewEvent) A).onNewTab();
			}
		}
		return true;
	}

	public String getToolTipText() {
		return ((ViewEvent) A).I();
	}
}
