package R;

/**
 * Reader of the records of a binary workbook stream. next() loads one record, with the CONTINUE
 * records that follow it, into the record buffer; the get methods read its fields from the read
 * position B on, least significant byte first.
 */
public class HI extends X_2 {
    /** The whole (decrypted) workbook stream. */
    final byte[] data;
    /** Offset of the next record header in data. */
    int next;
    /** Type and stream offset of the current record. */
    int id;
    int at;
    /** Read position in the current record. */
    public int B;
    /** Offsets in the record where its CONTINUE records begin (text there restarts with a flag byte). */
    int[] breaks = new int[8];
    int breakCount;

    HI(RI book, byte[] data) {
        super(book, false);
        this.data = data;
    }

    /**
     * Joins two bytes least significant first, so the bytes 0x34, 0x12 read as 0x1234.
     */
    static int u16(byte[] b, int i) {
        return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
    }

    static int i32(byte[] b, int i) {
        return u16(b, i) | (u16(b, i + 2) << 16);
    }

    /**
     * Loads the record at the given stream offset and its CONTINUE records; false past the end.
     */
    boolean next(int offset) {
        next = offset;
        return next();
    }

    boolean next() {
        // A record needs its whole 4-byte header (type and length) before it can be read.
        if (next + 4 > data.length) {
            return false;
        }
        id = u16(data, next);
        at = next;
        int length = 0;
        breakCount = 0;
        do {
            // The length is clamped to the bytes left, so a cut-off last record loads short
            // instead of reading past data.
            int part = Math.min(u16(data, next + 2), data.length - next - 4);
            // The first part adds no break; each later part records the offset where its bytes
            // begin.
            if (length > 0) {
                if (breakCount == breaks.length) {
                    breaks = java.util.Arrays.copyOf(breaks, breakCount * 2);
                }
                breaks[breakCount++] = length;
            }
            if (length + part > m_buf_seeJavaDoc.length) {
                // Grows to at least double, and copies only the bytes already filled.
                byte[] grown = new byte[Math.max(length + part, m_buf_seeJavaDoc.length * 2)];
                System.arraycopy(m_buf_seeJavaDoc, 0, grown, 0, length);
                m_buf_seeJavaDoc = grown;
            }
            System.arraycopy(data, next + 4, m_buf_seeJavaDoc, length, part);
            length += part;
            next += 4 + part;
        } while (next + 4 <= data.length && u16(data, next) == 0x3C);
        m_nRecordLength_seeJavaDoc = length;
        B = 0;
        return true;
    }

    public byte getByte() {
        return m_buf_seeJavaDoc[B++];
    }

    public short getShort() {
        B += 2;
        return (short) u16(m_buf_seeJavaDoc, B - 2);
    }

    public int getInt() {
        B += 4;
        return i32(m_buf_seeJavaDoc, B - 4);
    }

    public double getDouble() {
        // The low word is masked so that its sign bit cannot spread into the high word.
        long low = getInt() & 0xffffffffL;
        return Double.longBitsToDouble(low | ((long) getInt() << 32));
    }
}
