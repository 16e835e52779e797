package M;

/**
 * Text content taken from the clipboard.
 */
public class E_2 {
    private final String text;

    public E_2(String text) {
        // The text is kept as given.
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
