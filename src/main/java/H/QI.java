package H;

import java.io.IOException;

/**
 * A byte input stream with a reference count. Readers that keep a stream call addRef and give it
 * back with release; the stream lets go of what it holds when the count drops to zero.
 */
public interface QI {

	/**
	 * Reads up to len bytes into buf at off. Returns the number of bytes read, or -1 at the end of
	 * the stream.
	 */
	int read(byte buf[], int off, int len) throws IOException;

	/**
	 * True when seek may be called.
	 */
	boolean isSeekable();

	/**
	 * Moves the read position to the given byte offset from the start.
	 */
	void seek(int pos) throws IOException;

	/**
	 * Returns the new count. Each reference, including the creator's first one, needs one matching
	 * release.
	 */
	int addRef();

	/**
	 * Returns the count left; at zero the stream's resources are given back.
	 */
	int release() throws IOException;
}
