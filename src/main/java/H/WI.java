package H;

import BI.DB;
import BI.IS;
import BI.T_2;

import java.io.IOException;

public class WI extends NI {

	/*
	 * An instance can be dynamically reused depending on the behavior
	 * of another function in the engine. To support this, instance variables
	 * are cleared when set is called.
	 */
	QI source;
	IS converter;
	T_2 charBuffer;
	byte byteBuffer[];
	int position;
	protected int refCount = 1;

	public WI() {
		byteBuffer = new byte[1024];
		charBuffer = new T_2();
	}

	/**
	 * Returns buffered chars first; otherwise refills from source, returning 0 at end of stream,
	 * on a read error, or when a chunk decodes to no chars.
	 */
	public char getNextChar() {
		if (position < charBuffer.m_nLength)
			return charBuffer.m_chars[position++];

		// Read until some bytes arrive; end of stream or a read error yields 0
		int nBytesRead = 0;
		// Loops because a read of zero bytes is not end of stream; only a negative count or an
		// exception ends input.
		while (true) {
			try {
				nBytesRead = source.read(byteBuffer, 0, byteBuffer.length);
			} catch (Exception ex) {
				return 0;
			}
			if (nBytesRead < 0)
				return 0;
			if (nBytesRead > 0)
				break;
		}

		converter.continueToUnicode(charBuffer, byteBuffer, 0, nBytesRead);
		position = 0;

		if (position >= charBuffer.m_nLength)
			return 0;

		return charBuffer.m_chars[position++];
	}

	/**
	 * Rewinds to the start and drops any decoded chars and the converter's state, so the next
	 * getNextChar refills from offset 0.
	 */
	public void restart() throws Exception {
		source.seek(0);
		converter.reset();
		charBuffer.m_nLength = 0;
		position = 0;
	}

	/**
	 * Releases the previous source, then holds a reference to a seekable stream or wraps a
	 * non-seekable one so restart can seek.
	 */
	public void set(QI inStream, short nEncodingID) throws Exception {
		if (source != null)
			source.release();

		converter = DB.getTextConverter(nEncodingID);

		if (inStream.isSeekable()) {
			source = inStream;
			inStream.addRef();
		}
		else {
			source = new D_2(inStream);
		}

		restart();
	}

	public int addRef() {
		return ++refCount;
	}

	/**
	 * Releases the source only when the count reaches zero; later calls drive the count negative.
	 */
	public int release() throws IOException {
		if (--refCount == 0) {
			if (source != null) {
				source.release();
				source = null;
			}
		}
		return refCount;
	}
}
