package H;

import java.io.IOException;

/**
 * A byte output stream with a reference count, released by its owner when writing is done.
 */
public interface UI {

	/**
	 * Returns nothing, so there is no short count: a call writes all len bytes or throws.
	 */
	void write(byte buf[], int off, int len) throws IOException;

	/**
	 * Passes buffered bytes on to the destination.
	 */
	void flush() throws IOException;

	/**
	 * Returns the count left; at zero the stream's resources are given back.
	 */
	int release() throws IOException;
}
