package R;

import java.util.Arrays;

/**
 * Writer of the records of a binary workbook stream: start() begins a record, the put methods
 * add its fields (least significant byte first) and write() appends it to the stream.
 */
public class KI {
    /** The stream written so far. */
    byte[] out = new byte[4096];
    int size;
    /** The current record. */
    byte[] body = new byte[256];
    int length;
    int id;

    public void start(int id) {
        this.id = id;
        length = 0;
    }

    public void putByte(byte value) {
        // The body doubles when full, so a record of any length fits.
        if (length == body.length) {
            body = Arrays.copyOf(body, length * 2);
        }
        body[length++] = value;
    }

    public void putShort(short value) {
        putByte((byte) value);
        putByte((byte) (value >> 8));
    }

    public void putInt(int value) {
        putShort((short) value);
        putShort((short) (value >> 16));
    }

    public void putDouble(double value) {
        long bits = Double.doubleToLongBits(value);
        putInt((int) bits);
        // Low word first, which keeps the whole value least significant byte first.
        putInt((int) (bits >>> 32));
    }

    /**
     * Appends the record; a body longer than 8224 bytes goes on in CONTINUE records.
     */
    public void write() {
        int done = 0;
        int type = id;
        // A do-while, so an empty record still gets its 4-byte header with length 0.
        do {
            int part = Math.min(length - done, 8224);
            if (size + part + 4 > out.length) {
                out = Arrays.copyOf(out, Math.max(out.length * 2, size + part + 4));
            }
            out[size] = (byte) type;
            out[size + 1] = (byte) (type >> 8);
            out[size + 2] = (byte) part;
            out[size + 3] = (byte) (part >> 8);
            System.arraycopy(body, done, out, size + 4, part);
            size += part + 4;
            done += part;
            // Parts after the first are CONTINUE records (0x3C). A 10000-byte body writes 8224
            // bytes, then 1776 in a second record: 10008 bytes with the headers.
            type = 0x3C;
        } while (done < length);
    }
}
