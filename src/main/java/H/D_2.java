package H;

import java.io.IOException;
import java.util.Arrays;

/**
 * A seekable stream over a byte buffer in memory. It is written to and read back, or it is read
 * from an array. Given a source stream, it keeps the bytes read from that source, so a stream
 * that cannot seek can be read again from the start; bytes already taken from the source (a file
 * header, for example) can be handed in first and are replayed before the rest.
 */
public class D_2 implements QI, UI {

	/**
	 * Only data[0..length-1] holds stream bytes. Any bytes beyond length are left over.
	 */
	byte data[];
	int length;
	int position;
	// The rest of the input, read on demand; null once it is at its end or there is none.
	QI source;
	protected int refCount = 1;

	public D_2() {
		data = new byte[256];
	}

	/**
	 * Reads the given bytes. The array is copied.
	 */
	public D_2(byte bytes[]) {
		// Copied, so later changes to the caller's array do not show here.
		data = bytes.clone();
		length = bytes.length;
	}

	/**
	 * Reads from the source, keeping a reference to it until this stream is released.
	 */
	public D_2(QI source) {
		this(new byte[0], 0, source);
	}

	/**
	 * Replays the first nBytes of head, then continues with the source.
	 */
	public D_2(byte head[], int nBytes, QI source) {
		// At least 256 bytes, with room to grow. For example, nBytes 10 gives a 256-byte buffer
		// with length 10.
		data = Arrays.copyOf(head, Math.max(nBytes, 256));
		length = nBytes;
		this.source = source;
		// This stream's own reference, given back in fill when the source ends, or in release.
		source.addRef();
	}

	/**
	 * Pulls bytes from the source until the buffer holds upTo bytes, the source ends, or a read
	 * gives no bytes.
	 */
	private void fill(int upTo) throws IOException {
		while (source != null && length < upTo) {
			// Grown before the read so the source writes straight into data at length.
			ensureCapacity(upTo);
			int n = source.read(data, length, upTo - length);
			if (n < 0) {
				// source is cleared before release, so a release that throws still leaves no ended
				// source behind.
				QI done = source;
				source = null;
				done.release();
			}
			else if (n == 0) {
				// A zero-byte read stops the loop instead of spinning, and read then returns 0
				// rather than -1.
				break;
			}
			else {
				length += n;
			}
		}
	}

	private void ensureCapacity(int size) {
		if (size > data.length)
			data = Arrays.copyOf(data, Math.max(size, data.length * 2));
	}

	public int read(byte buf[], int off, int len) throws IOException {
		if (len <= 0)
			return 0;
		fill(position + len);
		int n = Math.min(len, length - position);
		if (n <= 0)
			return (source == null) ? -1 : 0;
		System.arraycopy(data, position, buf, off, n);
		position += n;
		return n;
	}

	public boolean isSeekable() {
		return true;
	}

	/**
	 * A position past the end is allowed: reads there return -1 and a write fills the gap with
	 * zeros.
	 */
	public void seek(int pos) throws IOException {
		if (pos < 0)
			throw new IOException("negative seek position " + pos);
		// Filling to pos keeps source bytes in order, so a later read at pos sees them.
		fill(pos);
		position = pos;
	}

	/**
	 * Writes at the current position, overwriting or growing the buffer.
	 */
	public void write(byte buf[], int off, int len) throws IOException {
		// Source bytes under the written range are taken in first, so they cannot later land
		// on top of the new ones.
		fill(position + len);
		ensureCapacity(position + len);
		// Zeroes the gap after a seek past the end. Bytes there may be left over, such as head
		// bytes past nBytes.
		if (position > length)
			Arrays.fill(data, length, position, (byte) 0);
		System.arraycopy(buf, off, data, position, len);
		position += len;
		if (position > length)
			length = position;
	}

	/**
	 * The bytes are in memory already; there is nothing to pass on.
	 */
	public void flush() {
	}

	/**
	 * A copy of the bytes held so far.
	 */
	public byte[] toByteArray() {
		return Arrays.copyOf(data, length);
	}

	public int addRef() {
		return ++refCount;
	}

	/**
	 * At zero the source is released and the buffer dropped.
	 */
	public int release() throws IOException {
		if (--refCount == 0) {
			data = new byte[0];
			length = 0;
			position = 0;
			if (source != null) {
				QI done = source;
				source = null;
				done.release();
			}
		}
		return refCount;
	}
}
