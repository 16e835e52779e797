package M;

/**
 * Controller of a view with a new-tab pseudo-tab (an NI): its new-tab handler calls it back.
 */
abstract class ViewEvent extends Q_2 {

    /**
     * Only an NI view, since the new-tab pseudo-tab belongs to it.
     */
    ViewEvent(NI view) {
        super(view);
    }

    /** Adds the new tab. */
    abstract void onNewTab();

    /** The tooltip text of the new tab. */
    abstract String I();
}
