package H;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file opened for random access, read from and written to in place.
 */
public class VI implements QI, UI {

	RandomAccessFile file;
	protected int refCount = 1;

	/**
	 * Private, so files are opened only through create.
	 */
	private VI(RandomAccessFile file) {
		this.file = file;
	}

	/**
	 * Opens the file with mode "r" (read only) or "rw". A file opened with "rw" is created if
	 * missing and emptied, since it is written from its start.
	 */
	public static VI create(File f, String mode) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(f, mode);
		// Any mode containing 'w' ("rw", "rws", "rwd") truncates, so the old contents are gone on
		// open.
		if (mode.indexOf('w') >= 0)
			raf.setLength(0);
		return new VI(raf);
	}

	public int read(byte buf[], int off, int len) throws IOException {
		// May return fewer than len bytes, and returns -1 at the end of the file.
		return file.read(buf, off, len);
	}

	public boolean isSeekable() {
		return true;
	}

	public void seek(int pos) throws IOException {
		// A position past the end leaves the length unchanged until something is written there.
		file.seek(pos);
	}

	public void write(byte buf[], int off, int len) throws IOException {
		file.write(buf, off, len);
	}

	/**
	 * RandomAccessFile does not buffer, so the bytes are in the file already.
	 */
	public void flush() {
	}

	public int addRef() {
		return ++refCount;
	}

	/**
	 * Closes the file when the count reaches zero; later calls drive the count negative.
	 */
	public int release() throws IOException {
		if (--refCount == 0)
			file.close();
		return refCount;
	}
}
