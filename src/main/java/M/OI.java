package M;

/**
 * The cell edit session that the toolkit's text areas call back.
 */
public interface OI {

    /**
     * A right click in the session's text area at x, y.
     */
    void rightClick(int x, int y);
}
