package CI;

/**
 * A text editing control. Listeners get every change of its text and caret through
 * E_2.update; syncTo makes two editors share one text model.
 */
public interface A_2 extends B_2
{
    String getText();

    /**
     * Sets the text, dropping carriage returns; an unchanged text is left alone.
     */
    void setCheckedText(String text);

    char charAt(int offset);

    int indexOf(char ch);

    void select(int start, int end);

    void replaceSelection(String content);

    int getNumRows();

    boolean isShowing();

    /**
     * The editor calls the listener's getLock before and releaseLock after each update.
     */
    void addListener(E_2 listener);

    void removeListener(E_2 listener);

    /**
     * Shares the text model of peer, or takes a new empty one when peer is null.
     */
    void syncTo(A_2 peer);

    /**
     * The toolkit component that really holds the text.
     */
    Object getNativeTextComponent();

    void setWantsMouseEvents(boolean wants);

    boolean wantsMouseEvents();

    /**
     * The clipboard is passed as Object, so the interface names no toolkit type.
     */
    void cut(Object clipboard);

    void copy(Object clipboard);

    void paste(Object clipboard);
}
