package H;

/**
 * Reads the characters of a string, e.g. text pasted from the clipboard, for text import.
 */
public class CZ extends NI {

	String text;
	int position;
	protected int refCount = 1;

	public CZ(String text) {
		this.text = (text != null) ? text : "";
	}

	/**
	 * Returns 0 past the end of the text.
	 */
	public char getNextChar() {
		// 0 also marks the end, so a NUL character in the text stops reading as if at the end.
		return (position < text.length()) ? text.charAt(position++) : 0;
	}

	public void restart() {
		position = 0;
	}

	/**
	 * Drops the text when the count reaches zero.
	 */
	public int release() {
		if (--refCount == 0) {
			text = "";
			position = 0;
		}
		return refCount;
	}
}
