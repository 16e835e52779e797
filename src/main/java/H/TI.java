package H;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a java.io.OutputStream. The OutputStream belongs to the caller: it is flushed when
 * the last reference is released, but not closed.
 */
public class TI implements UI {

	OutputStream out;
	/**
	 * UI has no addRef, so the creator's single reference is the only one released.
	 */
	protected int refCount = 1;

	public TI(OutputStream out) {
		this.out = out;
	}

	public void write(byte buf[], int off, int len) throws IOException {
		// Passed straight through; any buffering belongs to the OutputStream.
		out.write(buf, off, len);
	}

	public void flush() throws IOException {
		out.flush();
	}

	/**
	 * Flushes the stream when the count reaches zero; later calls drive the count negative.
	 */
	public int release() throws IOException {
		if (--refCount == 0)
			out.flush();
		return refCount;
	}
}
