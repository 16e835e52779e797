/*
 * Checks the protection password hash against fixed values for three passwords, and that it tells
 * upper case from lower case.
 */
package R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class UFTest {

    private static short hash(String password) {
        // Bytes and length come from the same string; for these ASCII passwords the byte count
        // equals the character count.
        return UF.encryptPassword(password.getBytes(), password.length(), false);
    }

    @Test
    public void protectionPasswordHashesAsTheFileFormatStoresIt() {
        // values of an independent implementation of the format's password hash
        assertEquals((short) 0x83AF, hash("password"));
        assertEquals((short) 0xCC1A, hash("abc"));
        assertEquals((short) 0x9668, hash("Secret123"));
        assertNotEquals(hash("Secret123"), hash("secret123"));
    }
}
