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
        // When wide, two bytes make one character and an odd last byte is dropped, so a length of
        // 5 gives 2 characters.
        int count = wide ? length / 2 : length;
        int hash = 0;
        // The characters are taken from last to first.
        for (int i = count; i-- > 0; ) {
            int ch = wide ? (password[2 * i] & 0xff) | ((password[2 * i + 1] & 0xff) << 8) : password[i] & 0xff;
            // Rotating left within 15 bits moves bit 14 back to bit 0. For example, 0x4000 becomes
            // 0x0001 and 0x0003 becomes 0x0006.
            hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
            hash ^= ch;
        }
        // One more rotation follows the first character, so every character is rotated at least
        // once.
        hash = ((hash >> 14) & 1) | ((hash << 1) & 0x7fff);
        // count is the number of characters, not of bytes.
        return (short) (hash ^ count ^ 0xCE4B);
    }

    /** The XLSX attributes of a modern protection hash, kept in this order; "workbook" prefixes the book's. */
    static String[] hashAttrs(String prefix) {
        String[] a = { "AlgorithmName", "HashValue", "SaltValue", "SpinCount" };
        // With an empty prefix the first letter is lowered, giving "algorithmName". The prefix
        // "workbook" gives "workbookAlgorithmName".
        for (int i = 0; i < a.length; i++)
            a[i] = prefix.isEmpty() ? Character.toLowerCase(a[i].charAt(0)) + a[i].substring(1) : prefix + a[i];
        return a;
    }

    /**
     * Whether password gives the stored hash h (algorithm, base64 hash, base64 salt, spin count):
     * H0 = hash(salt + UTF-16LE password), then H = hash(H + iteration as 4 bytes little-endian)
     * for each iteration. An unknown algorithm matches no password.
     */
    static boolean matches(String[] h, String password) {
        try {
            // Only an unknown algorithm turns into false. A bad base64 string or spin count throws
            // unchecked out of this method.
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(h[0]);
            md.update(java.util.Base64.getDecoder().decode(h[2]));
            // A null password is hashed like an empty one.
            byte[] hash = md.digest((password == null ? "" : password).getBytes(java.nio.charset.StandardCharsets.UTF_16LE));
            // The spin count is h[3]. With 0, only the first digest is compared.
            for (int i = 0, n = Integer.parseInt(h[3]); i < n; i++) {
                md.update(hash);
                // digest resets md, so each round hashes only the previous hash and the counter.
                // For example, round 258 appends the bytes 2, 1, 0, 0.
                hash = md.digest(new byte[] { (byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24) });
            }
            // The hashes are compared as decoded bytes, not as base64 text.
            return java.util.Arrays.equals(hash, java.util.Base64.getDecoder().decode(h[1]));
        } catch (java.security.NoSuchAlgorithmException e) {
            return false;
        }
    }
}
