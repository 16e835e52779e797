/*
 * Checks that KI splits a record longer than 8224 data bytes into the record and a CONTINUE
 * record, each with a four-byte header.
 */
package R;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KITest {

    @Test
    public void longRecordGoesOnInContinueRecords() {
        KI w = new KI();
        w.start(0xFC);
        for (int i = 0; i < 10000; i++) {
            w.putByte((byte) i);
        }
        w.write();
        // 8224 bytes in the record itself, the rest in a CONTINUE (0x3C) record
        assertEquals(10000 + 8, w.size);
        assertEquals(0xFC, (w.out[0] & 0xff) | (w.out[1] & 0xff) << 8);
        assertEquals(8224, (w.out[2] & 0xff) | (w.out[3] & 0xff) << 8);
        // Offset 8228 is the first record's 4 header bytes plus 8224 data bytes. The CONTINUE's
        // data starts at 8232 with input byte 8224.
        assertEquals(0x3C, w.out[8228] & 0xff);
        assertEquals(10000 - 8224, (w.out[8230] & 0xff) | (w.out[8231] & 0xff) << 8);
        assertEquals((byte) 8224, w.out[8232]);
    }
}
