package K;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class I_2Test {

    private static final byte[] SIGNATURE = {
        (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1, 0, 0
    };

    @Test
    public void acceptsTheCompoundSignatureOnly() {
        assertTrue(I_2.isCompoundDoc(SIGNATURE, 6));
        assertTrue(I_2.isCompoundDoc(SIGNATURE, 10));
        byte[] other = SIGNATURE.clone();
        other[7] = 0;
        assertTrue(I_2.isCompoundDoc(other, 6)); // only the bytes given are compared
        assertFalse(I_2.isCompoundDoc(other, 8));
        other[4] = 0;
        assertFalse(I_2.isCompoundDoc(other, 6));
        assertFalse(I_2.isCompoundDoc("PK\u0003\u0004\u0014\u0000".getBytes(), 6));
        assertFalse(I_2.isCompoundDoc(SIGNATURE, 3)); // too few bytes to tell
        assertFalse(I_2.isCompoundDoc(new byte[] {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0}, 6));
    }
}
