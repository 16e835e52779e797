/*
 * Checks a seekable in-memory stream: writes that run past its first buffer, seeks past the end
 * that zero-fill the gap, and reads back. It also checks the wrapper form, which first replays a
 * head already read from a source and then reads on from that source. The wrapper holds a
 * reference on the source and lets it go once the source reaches its end.
 */
package H;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.junit.Test;

public class D_2Test {

    private static byte[] bytes(int from, int count) {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++)
            b[i] = (byte) (from + i);
        return b;
    }

    /** Gives its bytes one at a time, like a slow network stream. */
    private static InputStream trickle(byte[] data) {
        // Caps every bulk read at one byte, so any caller that needs a full count has to loop.
        return new ByteArrayInputStream(data) {
            public int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 1));
            }
        };
    }

    @Test
    public void memoryStreamReadsBackWhatWasWrittenAndSeeks() throws IOException {
        D_2 s = new D_2();
        s.write(bytes(0, 300), 0, 300); // past the first buffer
        s.seek(10);
        s.write(new byte[] {-1, -2}, 0, 2);
        s.seek(305);
        s.write(new byte[] {7}, 0, 1); // the gap is zero filled
        byte[] all = s.toByteArray();
        // Bytes 0 to 299 are followed by a five-byte gap and then the 7 at 305, which makes 306
        // bytes in all.
        assertEquals(306, all.length);
        // Offsets 10 and 11 were overwritten with -1 and -2; offset 12 keeps its first value.
        assertEquals(-2, all[11]);
        assertEquals(12, all[12]);
        assertArrayEquals(new byte[5], java.util.Arrays.copyOfRange(all, 300, 305));
        s.seek(298);
        byte[] buf = new byte[20];
        // Only 8 bytes lie between 298 and the end at 306, although 20 were asked for.
        assertEquals(8, s.read(buf, 0, 20));
        assertEquals((byte) 299, buf[1]);
        // buf[7] holds offset 305, the byte written after the gap.
        assertEquals(7, buf[7]);
        assertEquals(-1, s.read(buf, 0, 20));
        try {
            s.seek(-1);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void wrapperReplaysTheHeadThenTheRestOfTheSource() throws IOException {
        byte[] data = bytes(1, 600);
        OI source = new OI(trickle(data));
        byte[] head = new byte[256];
        assertEquals(6, source.read(head, 0, 6)); // reads on until the count is complete
        D_2 s = new D_2(head, 6, source);
        source.release(); // the wrapper holds its own reference
        byte[] buf = new byte[600];
        assertEquals(600, s.read(buf, 0, 600));
        assertArrayEquals(data, buf);
        s.seek(0);
        assertEquals(3, s.read(buf, 0, 3));
        assertEquals(1, buf[0]);
        // An empty source gives -1, the end of the stream, rather than 0.
        assertEquals(-1, new OI(trickle(new byte[0])).read(buf, 0, 4));

        OI other = new OI(new ByteArrayInputStream(data));
        D_2 lazy = new D_2(other);
        // The wrapper takes its own reference, so the count is 2 while the test's reference is
        // still held.
        assertEquals(2, other.refCount);
        lazy.seek(500); // seeking pulls the source up to there
        // Only 100 of the 600 bytes lie beyond offset 500.
        assertEquals(100, lazy.read(buf, 0, 200));
        assertEquals(data[500], buf[0]);
        assertEquals(1, other.refCount); // released at its end
        assertEquals(0, lazy.release());
    }
}
