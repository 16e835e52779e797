package H;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a java.io.InputStream. It cannot seek; readers that need to go back wrap it in a D_2.
 * The InputStream belongs to the caller and is not closed here.
 */
public class OI implements QI {

	InputStream in;
	protected int refCount = 1;

	public OI(InputStream in) {
		this.in = in;
	}

	/**
	 * Keeps reading until len bytes have arrived or the stream ends, so a short count means the
	 * end was reached.
	 */
	public int read(byte buf[], int off, int len) throws IOException {
		int total = 0;
		while (total < len) {
			// A single read may return fewer bytes than asked, so the loop keeps going.
			int n = in.read(buf, off + total, len - total);
			if (n < 0)
				break;
			total += n;
		}
		// -1 only when bytes were asked for and none came. A len of 0 returns 0.
		return (total == 0 && len > 0) ? -1 : total;
	}

	public boolean isSeekable() {
		return false;
	}

	public void seek(int pos) throws IOException {
		throw new IOException("stream cannot seek");
	}

	public int addRef() {
		return ++refCount;
	}

	public int release() {
		// Only counts references. The InputStream stays open for its owner.
		return --refCount;
	}
}
