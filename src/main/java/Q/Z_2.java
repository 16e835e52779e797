package Q;

/**
 * A stream cipher: a key stream that is combined with the data byte by byte and that can be
 * moved to any position of the stream.
 */
public interface Z_2
{
	/**
	 * Sets up the key stream from the first keyLength bytes of key.
	 */
	void init(byte[] key, int keyLength);

	/**
	 * Advances the key stream by size bytes.
	 */
	void cycle(int size);

	/**
	 * Combines len bytes of buf from offset with the key stream at its current position.
	 */
	void encrypt(byte[] buf, int offset, int len);

	/**
	 * Undoes encrypt when run over the same key stream position.
	 */
	void decrypt(byte[] buf, int offset, int len);

	/**
	 * Seeks the key stream by size bytes.
	 */
	void seek(int size);

	/**
	 * Goes back to the start of the key stream.
	 */
	void reset();
}
