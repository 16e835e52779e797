package Q;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

//====================================================================================
/**
	RC4 encryption / decryption.
**/
public class RC4 extends AD implements Z_2, Cloneable
{
	private int iIndex____;
	private int jIndex;
	private byte[] state = new byte[256];
	private byte[] key;
	private int keyLength;

	public RC4() {}

	//------------------------------------------------------------------------------
	@Override
	public MB newInstance(EI holder) { return new RC4(); }

	@Override
	public void copy(II_2 srcBase, EI holder)
	{
		RC4 src = ((RC4)srcBase);
		iIndex____ = src.iIndex____;
		jIndex = src.jIndex;
		System.arraycopy(src.state, 0, state, 0, state.length);
		key = new byte[src.key.length];
		System.arraycopy(src.key, 0, key, 0, key.length);
		keyLength = src.keyLength;
	}

	//------------------------------------------------------------------------------
	/**
		Initializes the state from the key.
		@param key key bytes.
		@param keyLength number of key bytes to use.
	**/
	public void init(byte[] key, int keyLength)
	{
		this.key = key;
		this.keyLength = keyLength;
		for (iIndex____ = 0; iIndex____<256; iIndex____++)
			state[iIndex____] = (byte)iIndex____;
		jIndex=0;
		for (iIndex____=0; iIndex____<256; iIndex____++)
		{
			jIndex = (jIndex + state[iIndex____] + key[iIndex____%keyLength]) & 0xFF;
			byte temp = state[iIndex____];
			state[iIndex____] = state[jIndex];
			state[jIndex] = temp;
		}
		jIndex=0;
		iIndex____=0;
	}

	//------------------------------------------------------------------------------
	/**
		Advance the stream.
		Used to recreate a stream at a certain point.
		@param size number of bytes to skip; must be > 0.
	**/
	public void cycle(int size)
	{
		for (int i=0; i<size; i++)
		{
			iIndex____ = (iIndex____+1) & 0xFF;
			jIndex = (jIndex + state[iIndex____]) & 0xFF;
			byte temp = state[iIndex____];
			state[iIndex____] = state[jIndex];
			state[jIndex] = temp;
		}
	}

	//------------------------------------------------------------------------------
	/**
		Encrypts bytes.
		Encryption occurs in-place. The buffer will be altered.
			@param buf buffer with plain text in the specified
			offsets when calling this method, and will contain
			cipher text in all bytes thereafter.
			@param offset encryption start offset.
			@param len encryption length, including offset.
	**/
	public void encrypt(byte[] buf, int offset, int len)
	{
		for(int index=offset; index<len; index++)
		{
			iIndex____ = (iIndex____+1) & 0xFF;
			jIndex = (jIndex + state[iIndex____]) & 0xFF;
			byte temp = state[iIndex____];
			state[iIndex____] = state[jIndex];
			state[jIndex] = temp;
			int key = state[(state[iIndex____]+state[jIndex]) & 0xFF];
			buf[index] ^= key;
		}
	}

	//------------------------------------------------------------------------------
	/**
		Decrypts bytes.
		Decryption occurs in-place. The buffer will be altered.
			@param buf buffer with cipher text in the specified
			offsets when calling this method, and will contain
			plain text in all bytes thereafter.
			@param offset decryption start offset.
			@param len decryption length, including offset.
	**/
	public void decrypt(byte[] buf, int offset, int len)
	{
		encrypt(buf, offset, len);
	}

	//------------------------------------------------------------------------------
	/**
		Seek the stream. Does nothing.
		@param size number of bytes to skip.
	**/
	public void seek(int size)
	{
	}

	//------------------------------------------------------------------------------
	/**
		Reset the stream by re-initializing it with the stored key.
	**/
	public void reset()
	{
		this.init(key, keyLength);
	}

}
