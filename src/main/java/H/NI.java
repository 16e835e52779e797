package H;

/**
 * A source of characters for text import. It can be read again from the start.
 */
public abstract class NI {

	/**
	 * Returns the next character, or 0 when no more input is available.
	 */
	public abstract char getNextChar();

	/**
	 * Goes back to the first character of the input.
	 */
	public abstract void restart() throws Exception;
}
