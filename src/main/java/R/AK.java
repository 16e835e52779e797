package R;

/**
 * Grid-line and heading display flags that the view state of a sheet and its print settings
 * share. The int argument is the pane.
 */
public interface AK
{
    boolean isShowGridLines();

    void setShowGridLines(boolean show);

    /**
     * The getters ask per pane, but the setters take no pane.
     */
    boolean isShowRowHeading(int pane);

    void setShowRowHeading(boolean show);

    boolean isShowColHeading(int pane);

    void setShowColHeading(boolean show);
}
