package R;

/**
 * Hash of sheet and book protection passwords, as the binary workbook stores it.
 */
public class UF {

    /**
     * The 16-bit verifier of the first length bytes of the password: each character is rotated
     * left within 15 bits and XORed in, from the last to the first, and the result is mixed with
     * the length and 0xCE4B. With wide set the bytes are read as little-endian 16-bit characters.
     */
    public static short encryptPassword(byte[] password, int length, boolean wide) {
        int count = wide ? length / 2 : length;
        int hash = 0;
        for (int i = count; i-- > 0; ) {
            int ch = wide ? (password[2 * i] & 0xff) | ((password[2 * i + 1] & 0xff) << 8) : password[i] & 0xff;
            hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
            hash ^= ch;
        }
        hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
        return (short) (hash ^ count ^ 0xCE4B);
    }
}
