package CI;

/**
 * Listener of an editor (A_2). Codes of update: 1 changed, 2 insert, 3 remove, 4 caret moved.
 * Editors call getLock before and releaseLock after each update.
 */
public interface E_2
{
    /**
     * source tells which editor changed, so one listener can serve several editors.
     */
    void update(A_2 source, int code, int position, int length);

    void getLock();

    void releaseLock();
}
