package K;

/**
 * Tells file formats by their first bytes.
 */
public class I_2
{
	// The signature that starts every compound (OLE2 structured storage) document.
	private static final byte[] COMPOUND_SIGNATURE = {
		(byte)0xD0, (byte)0xCF, (byte)0x11, (byte)0xE0, (byte)0xA1, (byte)0xB1, (byte)0x1A, (byte)0xE1
	};

	private I_2()
	{
	}

	/**
	 * True when the first n bytes of data match the start of the compound document signature.
	 * At least 4 bytes are needed; up to all 8 signature bytes are compared.
	 */
	public static boolean isCompoundDoc(byte[] data, int n)
	{
		if (n < 4 || data.length < n)
			return false;
		int count = Math.min(n, COMPOUND_SIGNATURE.length);
		for (int i = 0; i < count; i++)
		{
			if (data[i] != COMPOUND_SIGNATURE[i])
				return false;
		}
		return true;
	}
}
