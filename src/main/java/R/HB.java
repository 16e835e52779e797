package R;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import Z.BF;

/**
 * Reader of a workbook from a compound document: takes the workbook stream out of the
 * document, decrypts it with the open password when it is encrypted and reads its records
 * (Excel 97 format) into the book.
 */
public class HB {
    /** The book read into. */
    final RI I;
    /** The read settings. */
    final CF Z;
    private H.QI reader;
    private II_2 r;
    private BI.E_2 locale;
    /** Fonts by their index in the file (index 4 does not exist there). */
    private final ArrayList<O.T_2> fonts = new ArrayList<O.T_2>();
    private final HashMap<Integer, BI.GS> valueFormats = new HashMap<Integer, BI.GS>();
    private final ArrayList<KS> formats = new ArrayList<KS>();
    private String[] strings = new String[0];
    /** The drawing group (MSODRAWINGGROUP records), and the images of its blip store once read. */
    private final java.io.ByteArrayOutputStream drawingGroup = new java.io.ByteArrayOutputStream();
    private ArrayList<byte[]> blips;
    /** The text box of the last OBJ, whose text the TXO after it holds. */
    private S.C_2 box;
    /** The anchor of the top group being read; the groups whose containers are open, innermost last; the bytes of drawing read. */
    private int[] groupAnchor;
    private final ArrayList<Group> groups = new ArrayList<Group>();
    private int drawn;
    /** Class ids of a hyperlink, a URL moniker and a file moniker, as the hex digits of their bytes. */
    static final String LINK_ID = "d0c9ea79f9bace118c8200aa004ba90b";
    static final String URL_ID = "e0c9ea79f9bace118c8200aa004ba90b";
    static final String FILE_ID = "0303000000000000c000000000000046";

    HB(RI book, H.QI reader, CF info) {
        I = book;
        Z = info;
        this.reader = reader;
    }

    /**
     * Reads the book; returns the file type read. A document without a workbook stream of this
     * format fails with CellException 45, a missing or wrong open password with 64.
     */
    FF I() throws Exception {
        // The compound document is read whole into memory. A document without a "Workbook" stream
        // fails as not supported.
        byte[] data = stream(readAll(reader), "Workbook");
        if (data == null) {
            X_2.throwNotSupported();
        }
        r = new II_2(I, data);
        // Runs before init and before any record is read, since it decrypts the record bodies in
        // data in place.
        decrypt(data);
        I.init(true);
        locale = I.getGroup().getBasicLocaleInfo(536870912);
        readBook();
        return FF.EXCEL_97_WORKBOOK;
    }

    /**
     * A rectangle, oval, line (OBJ kinds 2, 3, 1) or picture (8) from the last shape container of
     * the drawing before its OBJ: its properties and its anchor. Returns the anchor of a picture
     * OBJ of the old form (no drawing before it; its image is in the IMDATA after it), else null.
     */
    private int[] shape(YH sheet, byte[] d, byte[] obj) throws Exception {
        // The OBJ's first subrecord holds the object kind at byte 4.
        int kind = HI.u16(obj, 4);
        // Old form: with no drawing bytes, the anchor lies in the OBJ itself as 8 values from
        // offset 10, and the flags (anchor[0]) stay 0.
        if (d.length == 0 && kind == 8) {
            int[] anchor = new int[9];
            for (int i = 1; i < 9; i++) {
                anchor[i] = HI.u16(obj, 8 + 2 * i);
            }
            return anchor;
        }
        int[] anchor = null;
        int[] child = null;
        int[] space = null;
        box = null;
        HashMap<Integer, Integer> props = new HashMap<Integer, Integer>();
        // Each drawing record has an 8-byte header with version and instance, then the type at 2
        // and the length at 4. Atoms are skipped by their length, while containers are stepped
        // into.
        for (int p = 0; p + 8 <= d.length;) {
            int type = HI.u16(d, p + 2);
            // A low nibble of 0xF marks a container.
            if ((d[p] & 0xF) == 0xF) {
                // a container (its records follow): the groups that end before it end
                endGroup(sheet, drawn + p);
                // This container type opens a group. Its end is stored as a position in the whole
                // sheet's drawing (drawn + p, plus header and length), so it can be compared
                // across later OBJ records.
                if (type == 0xF003) {
                    groups.add(new Group());
                    groups.get(groups.size() - 1).end = drawn + p + 8 + HI.i32(d, p + 4);
                }
                p += 8;
                continue;
            }
            // A new shape record begins, so the properties and anchors of the shape before it are
            // dropped.
            if (type == 0xF00A) {
                props.clear();
                anchor = null;
                child = null;
            }
            if (type == 0xF009 || type == 0xF00F) { // a group's coordinate space, a child anchor
                int[] v = { HI.i32(d, p + 8), HI.i32(d, p + 12), HI.i32(d, p + 16), HI.i32(d, p + 20) };
                space = type == 0xF009 ? v : space;
                child = type == 0xF00F ? v : child;
            }
            // The property count is the instance, the upper 12 bits of the first u16. Each entry
            // is 6 bytes: a 2-byte id with its top two flag bits masked off, then a 4-byte value.
            for (int i = 0; type == 0xF00B && i < HI.u16(d, p) >> 4; i++) {
                props.put(HI.u16(d, p + 8 + 6 * i) & 0x3FFF, HI.i32(d, p + 10 + 6 * i));
            }
            // Nine u16 values: flags, then column, offset, row and offset of each corner, the
            // order anchor() expects.
            if (type == 0xF010) {
                anchor = new int[9];
                for (int i = 0; i < 9; i++) {
                    anchor[i] = HI.u16(d, p + 8 + 2 * i);
                }
            }
            p += 8 + HI.i32(d, p + 4);
        }
        // Kind 0 is a group's own OBJ. Its child anchor and space go to the innermost open group,
        // and a client anchor, when present, becomes the anchor used for the groups.
        if (kind == 0 && !groups.isEmpty()) {
            Group g = groups.get(groups.size() - 1);
            g.child = child;
            g.space = space;
            groupAnchor = anchor != null ? anchor : groupAnchor;
            return null;
        }
        // A shape inside a group has only a child anchor. It is placed at the group anchor until
        // endGroup sets its child anchor.
        anchor = child != null ? groupAnchor : anchor;
        // Only kinds 1, 2, 3, 6 and 8 make a shape; other kinds and shapes without an anchor are
        // left out.
        if (anchor == null || kind < 1 || kind > 3 && kind != 8 && kind != 6) {
            return null;
        }
        S.JB s = null;
        if (kind == 8) {
            // Property 260 numbers the blip. A missing property gives 0, and 0 or a number outside
            // the store gives no picture.
            byte[] data = blip(props.containsKey(260) ? props.get(260) : 0);
            if (data != null) {
                s = sheet.getDrawingImpl().addPicture(data, anchor(anchor));
            }
        } else {
            // Maps the OBJ kind to the autoshape type: 1 gives 2, 2 gives 0, 3 gives 1, 6 gives 3.
            s = sheet.getDrawingImpl().addAutoShape((short) new int[] { 0, 2, 0, 1, 0, 0, 3 }[kind], anchor(anchor));
            for (int id : new int[] { 385, 448, 459 }) {
                if (props.containsKey(id)) {
                    s.putInt((short) id, props.get(id));
                }
            }
            // Kind 6 keeps the shape as the box whose text the next TXO sets; any other kind
            // clears it.
            box = kind == 6 ? (S.C_2) s : null;
        }
        // Only shapes with a child anchor join a group; the others keep their own anchor.
        if (s != null && child != null && !groups.isEmpty()) {
            groups.get(groups.size() - 1).members.add(s);
            groups.get(groups.size() - 1).childAnchors.add(child);
        }
        return null;
    }

    /** A group being read: where its container ends, its child anchor (in a group), its coordinate space and its members. */
    private static class Group {
        int end;
        int[] child;
        int[] space;
        final ArrayList<S.JB> members = new ArrayList<S.JB>();
        final ArrayList<int[]> childAnchors = new ArrayList<int[]>();
    }

    /**
     * Ends the groups whose containers end at or before a place in the drawing, innermost first:
     * puts the shapes read with child anchors into a group with the anchor (or, in the group
     * around it, the child anchor) and the coordinate space read for it.
     */
    private void endGroup(YH sheet, int at) throws Exception {
        // Innermost last: only the last group in the list can end first, and it ends no later than
        // the group around it.
        while (!groups.isEmpty() && groups.get(groups.size() - 1).end <= at) {
            Group grp = groups.remove(groups.size() - 1);
            // A group without shapes makes no group shape.
            if (grp.members.isEmpty()) {
                continue;
            }
            // The members share a new regroup id so that regroupShapes takes exactly them. The id
            // is cleared again below.
            short frid = sheet.getDrawingImpl().addRegroupItem((short) 0);
            for (S.JB s : grp.members) {
                s.setRegroupID(frid);
            }
            S.DZ g = grp.members.get(0).regroupShapes(new S.BZ());
            for (int i = 0; i < grp.members.size(); i++) {
                // Child anchors are set once the group shape exists; childAnchors is in step with
                // members.
                int[] c = grp.childAnchors.get(i);
                grp.members.get(i).setRegroupID(0);
                grp.members.get(i).setChildAnchor(c[0], c[1], c[2], c[3]);
            }
            // A group with members must have had its coordinate space read.
            g.setCoordinateSpace(new O.PZ(grp.space[0], grp.space[1], grp.space[2], grp.space[3]));
            // Every group gets the group anchor. A nested one is also added to its parent with its
            // own child anchor, so the parent sets that anchor when it ends.
            g.setClientAnchorDirect(anchor(groupAnchor));
            if (grp.child != null && !groups.isEmpty()) {
                groups.get(groups.size() - 1).members.add(g);
                groups.get(groups.size() - 1).childAnchors.add(grp.child);
            }
        }
    }

    /** A shape's anchor from its flags and the column, offset, row and offset of its corners. */
    private static QC anchor(int[] v) {
        QC a = new QC();
        // v is flags, col1, dx1, row1, dy1, col2, dx2, row2, dy2. set takes the rows and columns,
        // and the m_n fields take the offsets within the cells.
        a.set(v[3], v[1], v[7], v[5]);
        a.m_nC1 = (short) v[2];
        a.m_nR1 = (short) v[4];
        a.m_nC2 = (short) v[6];
        a.m_nR2 = (short) v[8];
        // Flag bit 0 keeps the shape from moving with the cells, and bit 1 keeps it from sizing
        // with them.
        a.m_bDontMove = (v[0] & 1) != 0;
        a.m_bDontSize = (v[0] & 2) != 0;
        return a;
    }

    /** A BMP file of a DIB (with a BITMAPCOREHEADER or a BITMAPINFOHEADER): the file header before it. */
    private static byte[] bmp(byte[] dib) {
        // A 12-byte header is the core form: the bit count sits at 10 instead of 14, and there is
        // no count of used colours.
        boolean core = HI.i32(dib, 0) == 12;
        int bits = HI.u16(dib, core ? 10 : 14);
        int used = core ? 0 : HI.i32(dib, 32);
        // Without a used count, 8 bits or fewer mean a full table, so 8 bits gives 256 entries.
        int colours = used != 0 ? used : bits <= 8 ? 1 << bits : 0;
        // the pixels follow the header, the colour table and (with BI_BITFIELDS) the three masks
        int offset = 14 + HI.i32(dib, 0) + (core ? 3 : 4) * colours + (!core && HI.i32(dib, 16) == 3 ? 12 : 0);
        byte[] bmp = new byte[14 + dib.length];
        System.arraycopy(dib, 0, bmp, 14, dib.length);
        bmp[0] = 'B';
        bmp[1] = 'M';
        for (int i = 0; i < 4; i++) {
            // The file size goes little-endian at byte 2 and the pixel offset at byte 10; bytes 6
            // to 9 stay zero.
            bmp[2 + i] = (byte) (bmp.length >> 8 * i);
            bmp[10 + i] = (byte) (offset >> 8 * i);
        }
        return bmp;
    }

    /**
     * The image file of a blip of the drawing group's store (numbered from 1): a JPEG, a PNG or a
     * DIB (given a BMP file header) in its BSE; null for other kinds and blips kept elsewhere.
     */
    private byte[] blip(int number) {
        // Built once, on the first request, from the whole drawing group gathered in readBook.
        if (blips == null) {
            blips = new ArrayList<byte[]>();
            byte[] d = drawingGroup.toByteArray();
            for (int p = 0; p + 8 <= d.length;) {
                int type = HI.u16(d, p + 2);
                int len = HI.i32(d, p + 4);
                // These two container types are stepped into. Any other record except a BSE is
                // skipped by its length.
                if (type == 0xF000 || type == 0xF001) {
                    p += 8;
                    continue;
                }
                if (type == 0xF007) {
                    byte[] data = null;
                    // The BSE's fixed part is 36 bytes; a blip record follows only when the BSE is
                    // longer.
                    int at = p + 8 + 36;
                    int blip = len > 36 ? HI.u16(d, at + 2) : 0;
                    if (blip >= 0xF01D && blip <= 0xF01F) {
                        // after one id (two for an odd instance) and a tag byte
                        data = Arrays.copyOfRange(d, at + 8 + 17 + (HI.u16(d, at) >> 4 & 1) * 16, at + 8 + HI.i32(d, at + 4));
                    }
                    // An entry is added for every BSE, null or not, so blip numbers stay in step
                    // with the list.
                    blips.add(blip == 0xF01F ? bmp(data) : data);
                }
                p += 8 + len;
            }
        }
        // Numbers count from 1; 0 and numbers out of range give null.
        return number > 0 && number <= blips.size() ? blips.get(number - 1) : null;
    }

    /** Closes the reader: the stream and what was read from it are let go. */
    void Z() {
        reader = null;
        r = null;
    }

    static byte[] readAll(H.QI in) throws java.io.IOException {
        byte[] b = new byte[65536];
        int n = 0;
        // Reads until read returns 0 or less. The buffer doubles whenever it fills, and the last
        // copy trims it to the n bytes read.
        for (int k; (k = in.read(b, n, b.length - n)) > 0; ) {
            n += k;
            if (n == b.length) {
                b = Arrays.copyOf(b, n * 2);
            }
        }
        return Arrays.copyOf(b, n);
    }

    /**
     * The bytes of the sector chain from start: sectors of ss bytes, sector s at (s + skip) * ss
     * in src; size bytes, or the whole chain when size is negative.
     */
    static byte[] chain(byte[] src, int[] table, int start, int ss, int skip, int size) {
        // With a negative size, out starts at one sector and grows by doubling. With a size,
        // exactly size bytes are made, and a shorter chain leaves the rest zero.
        byte[] out = new byte[size < 0 ? ss : size];
        int n = 0;
        // A negative entry ends the chain. The walk is capped at table.length steps, so a cycle in
        // the table cannot loop forever.
        for (int s = start, count = 0; s >= 0 && s < table.length && count++ < table.length && (size < 0 || n < size); s = table[s]) {
            int part = size < 0 ? ss : Math.min(ss, size - n);
            if (n + part > out.length) {
                out = Arrays.copyOf(out, (n + part) * 2);
            }
            // skip is 1 for big sectors, since the header takes the first sector of the file. With
            // 512-byte sectors, sector 3 starts at (3 + 1) * 512 = 2048.
            System.arraycopy(src, (s + skip) * ss, out, n, part);
            n += part;
        }
        return size < 0 ? Arrays.copyOf(out, n) : out;
    }

    static int[] ints(byte[] b) {
        // Trailing bytes that do not make a whole int are ignored.
        int[] v = new int[b.length / 4];
        for (int i = 0; i < v.length; i++) {
            v[i] = HI.i32(b, 4 * i);
        }
        return v;
    }

    /**
     * The stream of the given name in a compound document, null when there is none. Streams
     * below the cutoff size lie in 64-byte sectors of the root entry's mini stream.
     */
    static byte[] stream(byte[] f, String name) {
        // Header fields: the sector shift at 0x1E (9 gives 512 bytes), the FAT sector count at
        // 0x2C, and the first 109 FAT sector numbers from 0x4C.
        int ss = 1 << HI.u16(f, 0x1E);
        int fatCount = HI.i32(f, 0x2C);
        int[] fatSectors = new int[fatCount];
        for (int i = 0; i < fatCount && i < 109; i++) {
            fatSectors[i] = HI.i32(f, 0x4C + 4 * i);
        }
        // further FAT sectors are listed in the DIFAT chain, whose last entry links on
        for (int i = 109, d = HI.i32(f, 0x44); i < fatCount; d = HI.i32(f, (d + 1) * ss + ss - 4)) {
            // Each DIFAT sector holds ss / 4 - 1 entries (127 for 512-byte sectors); its last int
            // names the next DIFAT sector.
            for (int j = 0; j < ss / 4 - 1 && i < fatCount; j++) {
                fatSectors[i++] = HI.i32(f, (d + 1) * ss + 4 * j);
            }
        }
        int[] fat = new int[fatCount * ss / 4];
        for (int i = 0; i < fatCount; i++) {
            for (int j = 0; j < ss / 4; j++) {
                fat[i * ss / 4 + j] = HI.i32(f, (fatSectors[i] + 1) * ss + 4 * j);
            }
        }
        // The directory starts at 0x30. The mini stream is the chain of the first directory entry,
        // the root, and the mini FAT starts at 0x3C.
        byte[] dir = chain(f, fat, HI.i32(f, 0x30), ss, 1, -1);
        byte[] mini = chain(f, fat, HI.i32(dir, 0x74), ss, 1, -1);
        int[] miniFat = ints(chain(f, fat, HI.i32(f, 0x3C), ss, 1, -1));
        for (int e = 0; e + 128 <= dir.length; e += 128) {
            // The name length at 0x40 counts bytes including the terminating zero, hence the 2
            // taken off; at most 64 bytes are used.
            int length = Math.max(HI.u16(dir, e + 0x40) - 2, 0);
            String entry = new String(dir, e, Math.min(length, 64), java.nio.charset.StandardCharsets.UTF_16LE);
            // Type 2 is a stream entry, and names compare without regard to case.
            if (dir[e + 0x42] == 2 && entry.equalsIgnoreCase(name)) {
                int size = HI.i32(dir, e + 0x78);
                int start = HI.i32(dir, e + 0x74);
                // The cutoff size is in the header at 0x38. A stream below it is read from the
                // mini stream with skip 0.
                return size < HI.i32(f, 0x38) ? chain(mini, miniFat, start, 64, 0, size) : chain(f, fat, start, ss, 1, size);
            }
        }
        return null;
    }

    static byte[] digest(String algorithm, byte[]... parts) throws Exception {
        MessageDigest d = MessageDigest.getInstance(algorithm);
        for (byte[] part : parts) {
            d.update(part);
        }
        return d.digest();
    }

    /**
     * The RC4 key of a 1024-byte block of the stream: the hash of the base key and the block
     * number, cut to keyBytes and padded with zeros to at least 16 bytes.
     */
    static Q.RC4 key(String algorithm, byte[] base, int block, int keyBytes) throws Exception {
        // The block number is hashed as 4 little-endian bytes after the base key.
        byte[] k = digest(algorithm, base, new byte[] { (byte) block, (byte) (block >> 8), (byte) (block >> 16), (byte) (block >> 24) });
        // Cut first, then zero-padded: a 5-byte key becomes 16 bytes, and a 16-byte key stays as
        // it is.
        k = Arrays.copyOf(Arrays.copyOf(k, keyBytes), Math.max(16, keyBytes));
        Q.RC4 rc4 = new Q.RC4();
        rc4.init(k, k.length);
        return rc4;
    }

    /**
     * En- or decrypts the bytes from..to of the stream in place; the key stream restarts with a
     * new key at every 1024th byte of the stream.
     */
    static void crypt(String algorithm, byte[] base, int keyBytes, byte[] data, int from, int to) throws Exception {
        while (from < to) {
            // Example: from 1500 uses the key of block 1, skips 476 bytes of its key stream and
            // stops at 2048 or at to.
            Q.RC4 rc4 = key(algorithm, base, from / 1024, keyBytes);
            if (from % 1024 > 0) {
                rc4.cycle(from % 1024);
            }
            int end = Math.min(to, (from / 1024 + 1) * 1024);
            rc4.encrypt(data, from, end);
            from = end;
        }
    }

    /** The base key of the 40-bit RC4 encryption for a password and salt. */
    static byte[] rc4Base(String password, byte[] salt) throws Exception {
        byte[] h0 = digest("MD5", password.getBytes("UTF-16LE"));
        // 16 copies of 5 hash bytes followed by the 16-byte salt: 21 bytes each, 336 in all. The
        // base key is 5 bytes of its MD5.
        byte[] buffer = new byte[16 * 21];
        for (int i = 0; i < 16; i++) {
            System.arraycopy(h0, 0, buffer, i * 21, 5);
            System.arraycopy(salt, 0, buffer, i * 21 + 5, 16);
        }
        return Arrays.copyOf(digest("MD5", buffer), 5);
    }

    /** Whether a record of this type is left unencrypted in an encrypted stream. */
    static boolean isPlain(int id) {
        // These record types pass through decrypt untouched; every other body after FILEPASS is
        // decrypted.
        return id == 0x809 || id == 0x2F || id == 0xE1 || id == 0x138 || (id >= 0x194 && id <= 0x196);
    }

    /**
     * Takes n bytes at the read position of the current record and moves past them.
     */
    private byte[] bytes(int n) {
        byte[] b = Arrays.copyOfRange(r.m_buf_seeJavaDoc, r.B, r.B + n);
        r.B += n;
        return b;
    }

    /**
     * A FILEPASS record after the first BOF means the stream is encrypted: 40-bit RC4 or RC4
     * through CryptoAPI. The password is checked against the stored verifier and the record
     * bodies after FILEPASS are decrypted (the position of a sheet in BOUNDSHEET stays plain).
     */
    private void decrypt(byte[] data) throws Exception {
        // FILEPASS is looked for only in the record right after the first one; p skips that
        // record's 4-byte header and body.
        int p = 4 + HI.u16(data, 2);
        if (p + 4 > data.length || HI.u16(data, p) != 0x2F) {
            return;
        }
        r.next(p);
        String password = Z.getOpenPassword();
        // Only encryption type 1 is read; other types fail as not supported.
        if (r.getShort() != 1) {
            X_2.throwNotSupported();
        }
        // An encrypted stream without an open password fails before any key is made.
        if (password == null) {
            X_2.throwInvalidPassword();
        }
        int major = r.getShort();
        r.getShort();
        String algorithm = "MD5";
        int keyBytes = 16;
        byte[] base;
        // Major version 1 is the 40-bit form, with a 16-byte salt next. Other versions carry a
        // header whose key size in bits is read, where 0 stands for 5 bytes.
        if (major == 1) {
            base = rc4Base(password, bytes(16));
        } else {
            r.getInt();
            int headerSize = r.getInt();
            int header = r.B;
            r.B += 16;
            keyBytes = r.getInt() / 8;
            keyBytes = keyBytes == 0 ? 5 : keyBytes;
            // Jumps past the rest of the header to the 16-byte salt; the SHA-1 of salt and
            // password is the base key.
            r.B = header + headerSize + 4;
            algorithm = "SHA-1";
            base = digest(algorithm, bytes(16), password.getBytes("UTF-16LE"));
        }
        byte[] verifier = bytes(16);
        // The second form has a 4-byte hash size between the verifier and its 20-byte hash.
        r.B += major == 1 ? 0 : 4;
        byte[] hash = bytes(major == 1 ? 16 : 20);
        // Verifier and hash are decrypted in this order with one block-0 key stream, so the hash
        // continues the key stream after the verifier's 16 bytes.
        Q.RC4 rc4 = key(algorithm, base, 0, keyBytes);
        rc4.decrypt(verifier, 0, 16);
        rc4.decrypt(hash, 0, hash.length);
        // A wrong password fails here, before any record is changed.
        if (!Arrays.equals(digest(algorithm, verifier), hash)) {
            X_2.throwInvalidPassword();
        }
        // Headers stay plain and only bodies are decrypted, yet the key stream position is the
        // byte's position in the whole stream.
        for (p += 4 + HI.u16(data, p + 2); p + 4 <= data.length; p += 4 + HI.u16(data, p + 2)) {
            int id = HI.u16(data, p);
            if (!isPlain(id)) {
                // BOUNDSHEET's first 4 bytes, the sheet's stream position, stay plain. A body
                // running past the data is cut at its end.
                crypt(algorithm, base, keyBytes, data, p + 4 + (id == 0x85 ? 4 : 0), Math.min(data.length, p + 4 + HI.u16(data, p + 2)));
            }
        }
    }

    private O.T_2 font(int index) {
        // Index 4 and indexes not read fall back to the book's first font.
        O.T_2 font = index < fonts.size() ? fonts.get(index) : null;
        return font != null ? font : I.getFont(0);
    }

    private BI.GS valueFormat(int index) {
        // Indexes under 50 are the book's built-in formats, as far as the book has them; the
        // others come from FORMAT records. Unknown ones give the default.
        BI.GS format = index < 50 && index < I.getValueFormatCount() ? I.getValueFormat(index) : valueFormats.get(index);
        return format != null ? format : I.getDefaultValueFormat();
    }

    private KS format(int index) {
        return index < formats.size() ? formats.get(index) : I.getDefaultFormat();
    }

    /** FONT: the first four replace the book's default fonts, the others are added. */
    private void readFont() {
        O.T_2 font = new O.T_2(I.getGroup());
        int height = r.getShort();
        int options = r.getShort();
        int color = r.getShort();
        int weight = r.getShort();
        r.getShort();
        int underline = r.getByte();
        int family = r.getByte();
        int charSet = r.getByte() & 0xff;
        r.getByte();
        String name = r.readChars(r.getByte() & 0xff);
        font.setFont(height, weight >= 700, (options & 2) != 0, underline != 0, (options & 8) != 0, (options & 0x10) != 0,
                (options & 0x20) != 0, family, name, charSet);
        // the automatic colour 0x7FFF is the system text colour, 64
        font.setColor(new O.JZ(color == 0x7fff ? 64 : color));
        // File index 4 does not exist, so a null takes its place and file index 5 lands at list
        // index 5.
        if (fonts.size() == 4) {
            fonts.add(null);
        }
        // The first four fonts overwrite the book's fonts 0 to 3, and the list keeps the book's
        // own objects; later fonts go through makeNew.
        if (fonts.size() < 4) {
            I.getFont(fonts.size()).copy(font);
            font = I.getFont(fonts.size());
        } else {
            font = (O.T_2) I.m_fonts.makeNew(font);
        }
        fonts.add(font);
    }

    /**
     * XF: a cell format with its font, number format, protection, alignment, borders and fill.
     * Its use flags tell which parts a cell format defines itself; a style format has them the
     * other way round.
     */
    private KS readFormat() {
        // Starts from a clone of the default format, so anything not set below keeps the default.
        KS f = (KS) I.getDefaultFormat().clone(I.getNullCopyInfo());
        f.m_font = font(r.getShort() & 0xffff);
        f.m_valueFormat = valueFormat(r.getShort() & 0xffff);
        int flags = r.getShort();
        int align = r.getByte();
        int rotation = r.getByte() & 0xff;
        int indent = r.getByte();
        int used = r.getByte() & 0xff;
        int border = r.getInt();
        int border2 = r.getInt();
        int colors = r.getShort();
        f.m_bLocked = (flags & 1) != 0;
        f.m_bHidden = (flags & 2) != 0;
        // align bits 0-2 are horizontal, bit 3 is wrap and bits 4-6 are vertical. indent bits 0-3
        // are the indent, bit 4 is shrink and bits 6-7 are reading order.
        f.setHorizontalAlignment((short) (align & 7));
        f.m_bWrap = (align & 8) != 0;
        f.m_eVAlignment = (short) ((align >> 4) & 7);
        f.m_eOrientation = (short) rotation;
        f.setIndent((short) (indent & 15));
        f.m_bShrinkToFit = (indent & 0x10) != 0;
        f.m_eReadingOrder = (short) ((indent >> 6) & 3);
        f.m_border.m_nLeftStyle = (byte) (border & 15);
        f.m_border.m_nRightStyle = (byte) ((border >> 4) & 15);
        f.m_border.m_nTopStyle = (byte) ((border >> 8) & 15);
        f.m_border.m_nBottomStyle = (byte) ((border >> 12) & 15);
        // Colour indexes are 7 bits: left at bit 16 and right at bit 23. Bits 30 and 31 are the
        // diagonals.
        f.m_border.m_nLeftColor = new O.JZ((border >> 16) & 0x7f);
        f.m_border.m_nRightColor = new O.JZ((border >> 23) & 0x7f);
        f.m_border.m_bDiagonalDown = (border & 0x40000000) != 0;
        f.m_border.m_bDiagonalUp = (border & 0x80000000) != 0;
        // The second word holds top, bottom and diagonal colours, 7 bits each from bit 0, the
        // diagonal style at bit 21 and the fill pattern at bit 26.
        f.m_border.m_nTopColor = new O.JZ(border2 & 0x7f);
        f.m_border.m_nBottomColor = new O.JZ((border2 >> 7) & 0x7f);
        f.m_border.m_nDiagonalColor = new O.JZ((border2 >> 14) & 0x7f);
        f.m_border.m_nDiagonalStyle = (byte) ((border2 >> 21) & 15);
        f.m_nFillPattern = (byte) ((border2 >> 26) & 0x3f);
        f.m_nFGColor = new O.JZ(colors & 0x7f);
        f.m_nBGColor = new O.JZ((colors >> 7) & 0x7f);
        // Bit 2 marks a style format. The != inverts each use bit for it, so a set bit in a style
        // format reads as not used.
        boolean style = (flags & 4) != 0;
        f.m_bUseFormat = ((used & 0x04) != 0) != style;
        f.m_bUseFont = ((used & 0x08) != 0) != style;
        f.m_bUseAlignmentAndWrap = ((used & 0x10) != 0) != style;
        f.m_bUseBorder = ((used & 0x20) != 0) != style;
        f.m_bUsePattern = ((used & 0x40) != 0) != style;
        f.m_bUseLockedAndHidden = ((used & 0x80) != 0) != style;
        return I.newFormat(f);
    }

    /** The globals, then the sheets; protection is set last, as it would refuse the changes. */
    private void readBook() throws Exception {
        // Collected while the globals are read, and applied only once the sheets exist.
        ArrayList<Integer> offsets = new ArrayList<Integer>();
        ArrayList<String> sheetNames = new ArrayList<String>();
        ArrayList<Integer> hidden = new ArrayList<Integer>();
        ArrayList<Integer> nameRecords = new ArrayList<Integer>();
        ArrayList<Boolean> internal = new ArrayList<Boolean>();
        boolean bookProtected = false;
        int[] xti = new int[0];
        short bookPassword = 0;
        r.next(0);
        // The globals end at the first EOF (0x0A). Each sheet is reached later by its BOUNDSHEET
        // offset.
        while (r.next() && r.id != 0x0A) {
            switch (r.id) {
                case 0x85: // BOUNDSHEET
                    offsets.add(r.getInt());
                    // Hidden state is in the low 2 bits, where 0 is visible.
                    hidden.add(r.getByte() & 3);
                    r.getByte();
                    sheetNames.add(r.readChars(r.getByte() & 0xff));
                    break;
                case 0x31:
                    readFont();
                    break;
                case 0x41E: { // FORMAT
                    int index = r.getShort() & 0xffff;
                    BI.GS format = new BI.GS(0, false);
                    format.parse(I.getGroup(), new BI.T_2(r.readString()), null, I.getGroup().getBasicLocaleInfo(1610612736));
                    valueFormats.put(index, (BI.GS) I.m_valFormats.makeNew(format));
                    break;
                }
                case 0xE0:
                    formats.add(readFormat());
                    break;
                case 0xFC: // SST
                    r.getInt();
                    // The first int is the total count. strings holds the unique ones in order,
                    // which LABELSST indexes.
                    strings = new String[r.getInt()];
                    for (int i = 0; i < strings.length; i++) {
                        strings[i] = r.readString();
                    }
                    break;
                case 0x1AE: // SUPBOOK: the book itself or another one
                    r.getShort();
                    // 0x0401 marks the book's own SUPBOOK. internal follows SUPBOOK order, as
                    // EXTERNSHEET refers to it.
                    internal.add(r.getShort() == 0x0401);
                    break;
                case 0x17: { // EXTERNSHEET
                    xti = new int[r.getShort() & 0xffff];
                    for (int i = 0; i < xti.length; i++) {
                        int book = r.getShort();
                        int sheet = r.getShort();
                        r.getShort();
                        // References to other books or to unknown SUPBOOKs become -1, then null in
                        // m_externSheets.
                        xti[i] = book < internal.size() && internal.get(book) ? sheet : -1;
                    }
                    break;
                }
                case 0x18:
                    // Only the position is kept, because names are read after the sheets exist.
                    nameRecords.add(r.at);
                    break;
                case 0x12:
                    bookProtected = r.getShort() != 0;
                    break;
                case 0x13:
                    bookPassword = r.getShort();
                    break;
                case 0x0E:
                    // A value of 0 means precision as displayed.
                    I.setPrecisionAsDisplayed(r.getShort() == 0);
                    break;
                case 0xEB:
                    // The drawing group may span several records. They are joined here and parsed
                    // only when a picture asks for a blip.
                    drawingGroup.write(r.m_buf_seeJavaDoc, 0, r.m_nRecordLength_seeJavaDoc);
                    break;
                case 0x92: // PALETTE: colours 8 and on
                    // At most 56 colours, indexes 8 to 63; r.B++ skips the fourth byte of each
                    // entry.
                    for (int i = 0, n = r.getShort(); i < n && i < 56; i++, r.B++) {
                        I.getPalette().setRGB(8 + i, r.getByte() & 0xff, r.getByte() & 0xff, r.getByte() & 0xff);
                    }
                    break;
            }
        }
        // A stream without BOUNDSHEET records holds no sheets and fails as not supported.
        if (offsets.isEmpty()) {
            X_2.throwNotSupported();
        }
        I.setNumSheets(offsets.size());
        for (int sheet : xti) {
            // Must follow setNumSheets, since it takes the sheets by index.
            r.tables.m_externSheets.add(sheet >= 0 && sheet < offsets.size() ? I.getSheet(sheet) : null);
        }
        // temporary names first, so that a name equal to another sheet's present name does not clash
        for (int i = 0; i < offsets.size(); i++) {
            I.getSheet(i).setName("~" + i + "~");
        }
        for (int i = 0; i < offsets.size(); i++) {
            I.getSheet(i).setName(sheetNames.get(i));
        }
        // Names come after the sheets are made and named, since their formulas refer to sheets.
        // They come before the sheets are read, since cell formulas refer to names.
        readNames(nameRecords);
        for (int i = 0; i < offsets.size(); i++) {
            readSheet(I.getSheet(i), offsets.get(i));
        }
        for (int i = 0; i < offsets.size(); i++) {
            // Hidden states are set once all sheets have been read.
            if (hidden.get(i) != 0) {
                I.getSheet(i).setHiddenState((short) (int) hidden.get(i));
            }
        }
        I.protectedFlag = bookProtected;
        I.passwordHash = bookPassword;
    }

    /**
     * NAME records. Their names are known first, as formulas name each other; a name whose
     * formula the book cannot hold is left out. Built-in names are stored as the one character of
     * their code.
     */
    private void readNames(ArrayList<Integer> records) throws Exception {
        // Every name is known before any formula is parsed, as a formula may name a later one.
        String[] names = r.tables.m_names = new String[records.size()];
        int[] sheets = new int[records.size()];
        int[] sizes = new int[records.size()];
        boolean[] builtIn = new boolean[records.size()];
        int[] positions = new int[records.size()];
        for (int i = 0; i < names.length; i++) {
            r.next(records.get(i));
            // Flag 0x20 marks a built-in name, stored as one character code.
            builtIn[i] = (r.getShort() & 0x20) != 0;
            r.getByte();
            int length = r.getByte() & 0xff;
            sizes[i] = r.getShort() & 0xffff;
            r.getShort();
            // The sheet index counts from 1; 0 is a book-level name and gives a null sheet.
            sheets[i] = r.getShort() & 0xffff;
            r.B += 4;
            names[i] = r.readChars(length);
            // The formula starts right after the name.
            positions[i] = r.B;
        }
        for (int i = 0; i < names.length; i++) {
            r.next(records.get(i));
            YH sheet = sheets[i] > 0 && sheets[i] <= I.getSheetCount() ? I.getSheet(sheets[i] - 1) : null;
            try {
                String formula = r.formula(sheet, positions[i], sizes[i], 0, 0);
                // An empty name throws here and, caught below, is left out.
                char code = names[i].charAt(0);
                if (!builtIn[i]) {
                    I.setDefinedName(sheet, sheet, 0, 0, names[i], formula, locale);
                } else if (sheet != null && (code == 3 || code == 5 || code == 13)) {
                    // the filter's extract, criteria and database ranges, set as the filter sets them
                    sheet.setDefinedNameForFilter(code, formula);
                } else if (code < 14) {
                    // the print area and titles and the other built-in names
                    I.setDefinedName(sheet, sheet, 0, 0, TD.builtinName(code), formula, locale);
                }
            } catch (Exception e) {
                // kept out of the book
            }
        }
    }

    private CC cell(YH sheet, int row, int col, int xf) {
        CC cell = sheet.newCell(row, col, false, false, true);
        cell.setFormat(format(xf));
        return cell;
    }

    public static double rk(int rk) {
        // With bit 1 set, a 30-bit integer whose arithmetic shift keeps the sign; otherwise the
        // upper 30 bits of a double with the low 32 bits zero. Bit 0 divides by 100: 1203 has both
        // bits set and gives 300 / 100 = 3.0.
        double d = (rk & 2) != 0 ? rk >> 2 : Double.longBitsToDouble((long) (rk & 0xfffffffc) << 32);
        return (rk & 1) != 0 ? d / 100 : d;
    }

    /**
     * A formula cell. Where the book cannot hold the formula, the cell keeps the value last
     * calculated (the 8 bytes at value; none when value is negative).
     */
    private void formula(YH sheet, int row, int col, int xf, int at, int size, int value) {
        try {
            sheet.setFormula(row, col, r.formula(sheet, at, size, row, col), locale);
            sheet.getCell(row, col).setFormat(format(xf));
        } catch (Exception e) {
            // The cell is made even without a value, so it keeps its format.
            CC cell = cell(sheet, row, col, xf);
            byte[] b = r.m_buf_seeJavaDoc;
            if (value < 0) {
                return;
            }
            r.B = value;
            // A value whose last two bytes are not both 0xFF is a double. Otherwise byte 0 is the
            // kind: 1 a boolean and 2 an error, with the value in byte 2. Other kinds leave the
            // cell empty.
            if (b[value + 6] != -1 || b[value + 7] != -1) {
                cell.setValue(r.getDouble());
            } else if (b[value] == 1) {
                cell.setValue(b[value + 2] != 0);
            } else if (b[value] == 2) {
                cell.setError(BF.error(b[value + 2] & 0xff));
            }
        }
    }

    /** A string of count UTF-16 characters, cut at the first zero. */
    private String unicode(int count) throws Exception {
        String text = new String(bytes(2 * count), "UTF-16LE");
        return text.indexOf(0) >= 0 ? text.substring(0, text.indexOf(0)) : text;
    }

    /**
     * HLINK, with the HLINKTOOLTIP after it: a URL (a mail address when it begins with "mailto:")
     * or a file name, with a place in it after '#', or a place in the book alone. Links of other
     * monikers are left out.
     */
    private void readLink(YH sheet) throws Exception {
        int row1 = r.getShort() & 0xffff;
        int row2 = r.getShort() & 0xffff;
        int col1 = r.getShort() & 0xffff;
        int col2 = r.getShort() & 0xffff;
        // Skips 20 bytes to the flags.
        r.B += 20;
        int flags = r.getInt();
        boolean absolute = (flags & 2) != 0;
        if ((flags & 0x14) != 0) {
            unicode(r.getInt()); // the display name
        }
        if ((flags & 0x80) != 0) {
            unicode(r.getInt()); // the target frame
        }
        String target = null;
        int type = 2;
        // Both 0x100 and 0x1 set means the moniker is given as a string, read as a path.
        if ((flags & 0x101) == 0x101) {
            // the moniker as a string: a UNC path
            target = unicode(r.getInt());
            type = absolute ? 3 : 4;
        } else if ((flags & 1) != 0) {
            // The 16 class id bytes as 32 hex digits, the form of the constants.
            String id = String.format("%032x", new java.math.BigInteger(1, bytes(16)));
            if (id.equals(URL_ID)) {
                // The URL length is in bytes, hence halved.
                target = unicode(r.getInt() / 2);
                type = target.startsWith("mailto:") ? 5 : absolute ? 0 : 1;
            } else if (id.equals(FILE_ID)) {
                // up counts parent levels, each put before the path as "..\".
                int up = r.getShort();
                // An 8-bit path, cut at its first zero.
                target = new String(bytes(r.getInt()), "ISO-8859-1");
                target = target.indexOf(0) >= 0 ? target.substring(0, target.indexOf(0)) : target;
                r.B += 24;
                // A nonzero size means a UTF-16 path follows, and it replaces the 8-bit one.
                if (r.getInt() > 0) {
                    int size = r.getInt();
                    r.B += 2;
                    target = unicode(size / 2);
                }
                while (up-- > 0) {
                    target = "..\\" + target;
                }
                type = absolute ? 3 : 4;
            } else {
                // Another moniker: no link is added.
                return;
            }
        }
        String place = (flags & 8) != 0 ? unicode(r.getInt()) : null;
        String tip = null;
        // Only a HLINKTOOLTIP right after this record is read, and it is consumed here. Its text
        // starts at byte 10 and runs to the end of the record.
        if (r.next + 4 <= r.data.length && HI.u16(r.data, r.next) == 0x800 && r.next()) {
            r.B = 10;
            tip = unicode((r.m_nRecordLength_seeJavaDoc - 10) / 2);
        }
        // Target and place are joined with '#', and either alone is used as it is. An empty link
        // adds nothing.
        String link = target == null ? place : place == null ? target : target + "#" + place;
        if (link != null && link.length() > 0) {
            sheet.addHyperlink(row1, col1, row2, col2, link, type, tip);
        }
    }

    private void readSheet(YH sheet, int offset) throws Exception {
        r.next(offset);
        // The BOF's version; the substream type follows, where 0x10 is a worksheet.
        r.getShort();
        if (r.getShort() != 0x10) {
            return; // a chart or macro sheet stays empty
        }
        IE print = sheet.getPrintInfo();
        BI.CC group = I.getGroup();
        // cells of shared formulas (row, col, format, first cell) and where the formulas are
        ArrayList<int[]> shared = new ArrayList<int[]>();
        HashMap<Integer, Integer> sharedRecords = new HashMap<Integer, Integer>();
        boolean sheetProtected = false;
        boolean frozen = false;
        int[] topLeft = null;
        // the texts of the comment boxes by object id, and the id of the last comment box
        HashMap<Integer, String> notes = new HashMap<Integer, String>();
        int note = -1;
        // the MSODRAWING records since the last OBJ, and the anchor of an OBJ of the old form
        java.io.ByteArrayOutputStream drawing = new java.io.ByteArrayOutputStream();
        int[] picture = null;
        short password = 0;
        while (r.next() && r.id != 0x0A) {
            int id = r.id;
            // An embedded chart is skipped up to its own EOF, so that EOF does not end the sheet.
            if (id == 0x809) {
                // an embedded chart: its records up to its EOF
                while (r.next() && r.id != 0x0A) {
                }
                continue;
            }
            // These cell records all begin with row and column.
            if (id == 0x203 || id == 0x27E || id == 0xBD || id == 0xFD || id == 0x204 || id == 0x205 || id == 0x201 || id == 0xBE || id == 0x06) {
                int row = r.getShort() & 0xffff;
                int col = r.getShort() & 0xffff;
                if (id == 0xBD || id == 0xBE) {
                    // MULRK, MULBLANK: formats (and RK values) of successive columns
                    for (int end = r.m_nRecordLength_seeJavaDoc - 2; r.B < end; col++) {
                        CC cell = cell(sheet, row, col, r.getShort() & 0xffff);
                        if (id == 0xBD) {
                            cell.setValue(rk(r.getInt()));
                        }
                    }
                    continue;
                }
                int xf = r.getShort() & 0xffff;
                if (id == 0x06) {
                    // The formula size sits at 20, after row, column, format, the 8-byte value,
                    // flags and 4 more bytes; the tokens start at 22.
                    int size = HI.u16(r.m_buf_seeJavaDoc, 20);
                    // A 5-byte formula whose first token is 1 points to the first cell of its
                    // shared or array formula. The 4 bytes at 23 are that cell's row and column,
                    // the key of sharedRecords.
                    if (size >= 5 && r.m_buf_seeJavaDoc[22] == 1) {
                        // part of a shared or array formula, given with its first cell; a cell that
                        // an array formula already filled is kept
                        CC filled = sheet.getCell(row, col);
                        if (filled != null) {
                            filled.setFormat(format(xf));
                        } else {
                            cell(sheet, row, col, xf);
                        }
                        // Resolved after the sheet is read, since SHRFMLA and ARRAY come after the
                        // first FORMULA that uses them.
                        shared.add(new int[] { row, col, xf, HI.i32(r.m_buf_seeJavaDoc, 23) });
                    } else {
                        // The value at 6 is the cached result, kept if the formula fails.
                        formula(sheet, row, col, xf, 22, size, 6);
                    }
                    continue;
                }
                CC cell = cell(sheet, row, col, xf);
                if (id == 0x203) {
                    cell.setValue(r.getDouble());
                } else if (id == 0x27E) {
                    cell.setValue(rk(r.getInt()));
                } else if (id == 0xFD) {
                    int index = r.getInt();
                    // An index out of range gives an empty text.
                    cell.setValue(new BI.T_2(index >= 0 && index < strings.length ? strings[index] : ""));
                } else if (id == 0x204) {
                    cell.setValue(new BI.T_2(r.readString()));
                } else if (id == 0x205) {
                    int v = r.getByte() & 0xff;
                    // The second byte tells an error from a boolean.
                    if (r.getByte() != 0) {
                        cell.setError(BF.error(v));
                    } else {
                        cell.setValue(v != 0);
                    }
                }
                continue;
            }
            switch (id) {
                case 0x4BC: // SHRFMLA
                    // The key is first row | first column << 16, the form of the FORMULA
                    // reference. Row 5, column 2 gives 131077.
                    sharedRecords.put(HI.u16(r.m_buf_seeJavaDoc, 0) | (r.m_buf_seeJavaDoc[4] & 0xff) << 16, r.at);
                    break;
                case 0x221: { // ARRAY
                    int row1 = r.getShort() & 0xffff;
                    int row2 = r.getShort() & 0xffff;
                    int col1 = r.getByte() & 0xff;
                    int col2 = r.getByte() & 0xff;
                    // -1 marks an array's first cell, so the loop at the end skips its cells,
                    // which setArrayFormula fills.
                    sharedRecords.put(row1 | col1 << 16, -1);
                    try {
                        // The formula starts at 14, with its size at 12.
                        BI.XJ parser = group.getStringParser(r.formula(sheet, 14, HI.u16(r.m_buf_seeJavaDoc, 12), row1, col1));
                        sheet.setArrayFormula(row1, col1, row2, col2, parser, locale);
                        group.release(parser);
                    } catch (Exception e) {
                        // the cells keep their formats only
                    }
                    break;
                }
                case 0xE5: // MERGEDCELLS
                    for (int n = r.getShort() & 0xffff; n-- > 0; ) {
                        int row1 = r.getShort() & 0xffff;
                        int row2 = r.getShort() & 0xffff;
                        int col1 = r.getShort() & 0xffff;
                        sheet.mergeCellsDirect(row1, col1, row2, r.getShort() & 0xffff, false);
                    }
                    break;
                case 0x208: { // ROW
                    int row = r.getShort() & 0xffff;
                    r.B += 4;
                    // The top bit is not part of the height.
                    int height = r.getShort() & 0x7fff;
                    r.B += 4;
                    int flags = r.getShort();
                    // 0x40 means a custom height and 0x20 hidden. The outline level is in bits
                    // 0-2, with 0x10 meaning collapsed.
                    if ((flags & 0x40) != 0) {
                        sheet.setRowHeight(row, height, 0, false, false);
                    }
                    if ((flags & 0x20) != 0) {
                        sheet.setRowHiddenDirect(row, row, true);
                    }
                    if ((flags & 7) != 0) {
                        sheet.setRowOutlineLevel(row, row, flags & 7, (flags & 0x10) != 0);
                    }
                    break;
                }
                case 0x7D: { // COLINFO
                    int col1 = r.getShort() & 0xffff;
                    // Capped at column 255, the last of the 256 columns in this format.
                    int col2 = Math.min(r.getShort() & 0xffff, 255);
                    int width = r.getShort() & 0xffff;
                    r.getShort();
                    int flags = r.getShort();
                    for (int c = col1; c <= col2; c++) {
                        sheet.setColWidth(c, width, 0, false);
                    }
                    if ((flags & 1) != 0) {
                        sheet.setColHidden(col1, col2, true);
                    }
                    // The outline level is in bits 8-10, with 0x1000 meaning collapsed.
                    if ((flags & 0x700) != 0) {
                        sheet.setColOutlineLevel(col1, col2, (flags >> 8) & 7, (flags & 0x1000) != 0);
                    }
                    break;
                }
                case 0x55:
                    sheet.setDefaultColWidth(r.getShort());
                    break;
                case 0x225:
                    r.getShort();
                    sheet.setDefaultRowHeight(r.getShort());
                    break;
                case 0x14:
                case 0x15:
                    if (r.m_nRecordLength_seeJavaDoc > 0) {
                        if (id == 0x14) {
                            print.setHeader(r.readString());
                        } else {
                            print.setFooter(r.readString());
                        }
                    }
                    break;
                case 0x26:
                    print.setLeftMargin(r.getDouble());
                    break;
                case 0x27:
                    print.setRightMargin(r.getDouble());
                    break;
                case 0x28:
                    print.setTopMargin(r.getDouble());
                    break;
                case 0x29:
                    print.setBottomMargin(r.getDouble());
                    break;
                case 0xA1: { // SETUP
                    short paper = r.getShort();
                    int scale = r.getShort();
                    int start = r.getShort();
                    int fitWidth = r.getShort();
                    int fitHeight = r.getShort();
                    int flags = r.getShort();
                    r.B += 4;
                    print.setHeaderMargin(r.getDouble());
                    print.setFooterMargin(r.getDouble());
                    // Bit 2 set means paper, scale, orientation and colour are not valid, so those
                    // are left as they are.
                    if ((flags & 4) == 0) {
                        // the printer settings are valid
                        print.setPaperSize(paper);
                        print.setScale(scale);
                        // Bit 1 set means portrait.
                        print.setLandscape((flags & 2) == 0);
                        print.setNoColor((flags & 8) != 0);
                    }
                    print.setLeftToRight((flags & 1) != 0);
                    print.setFitWidth(fitWidth);
                    print.setFitHeight(fitHeight);
                    // Bit 7 clear means automatic numbering; the start number is set either way.
                    print.setAutoPageNumbering((flags & 0x80) == 0);
                    print.setStartPageNumber(start);
                    break;
                }
                case 0x83:
                    print.setHCenter(r.getShort() != 0);
                    break;
                case 0x84:
                    print.setVCenter(r.getShort() != 0);
                    break;
                case 0x2B:
                    print.setShowGridLines(r.getShort() != 0);
                    break;
                case 0x2A: {
                    // One flag sets both headings.
                    boolean headings = r.getShort() != 0;
                    print.setShowRowHeading(headings);
                    print.setShowColHeading(headings);
                    break;
                }
                case 0x81:
                    print.setFitToPage((r.getShort() & 0x100) != 0);
                    break;
                case 0x12:
                    sheetProtected = r.getShort() != 0;
                    break;
                case 0x13:
                    password = r.getShort();
                    break;
                case 0x23E: // WINDOW2: frozen flag, top row and left column
                    // topLeft comes from this record and PANE uses it, so WINDOW2 has to come
                    // first.
                    frozen = (r.getShort() & 8) != 0;
                    topLeft = new int[] { r.getShort() & 0xffff, r.getShort() & 0xffff };
                    break;
                case 0x41: // PANE: frozen columns and rows
                    // PANE is read only for frozen panes; split panes are ignored.
                    if (frozen) {
                        int cols = r.getShort() & 0xffff;
                        int rows = r.getShort() & 0xffff;
                        // the headless view's info and those of the views already open
                        for (int v = -1; v < I.viewInfoCount(); v++) {
                            FZ open = v < 0 ? null : I.getViewInfo(v);
                            SheetView view = v < 0 ? sheet.getHeadlessSheetViewInfo() : open != null ? sheet.B(open) : null;
                            if (view != null) {
                                view.setFixedRow1(topLeft[0]);
                                view.setFixedRows(rows);
                                view.setFixedCol1(topLeft[1]);
                                view.setFixedCols(cols);
                                // The frozen split lies that many rows and columns beyond the
                                // top-left cell.
                                view.setFrozen(topLeft[0] + rows, topLeft[1] + cols, false);
                            }
                        }
                    }
                    break;
                case 0x9D: // AUTOFILTERINFO: the number of filter columns
                    sheet.getDataFilter().createAutoFilters(r.getShort());
                    break;
                case 0x9E:
                    sheet.getDataFilter().read(r);
                    break;
                case 0x1B8:
                    readLink(sheet);
                    break;
                case 0x5D: // OBJ: its first part (ftCmo) gives the kind (0x19 a comment) and the id
                    // A comment's OBJ keeps its object id for the TXO and NOTE after it. Any other
                    // OBJ takes the drawing since the last OBJ as its shape.
                    note = HI.u16(r.m_buf_seeJavaDoc, 4) == 0x19 ? HI.u16(r.m_buf_seeJavaDoc, 6) : -1;
                    picture = note < 0 ? shape(sheet, drawing.toByteArray(), r.m_buf_seeJavaDoc) : null;
                    // drawn counts the drawing bytes before the current buffer, so group ends stay
                    // absolute across OBJ records. It must grow only after shape has used it.
                    drawn += drawing.size();
                    drawing.reset();
                    break;
                case 0x7F: // IMDATA: the bitmap (a DIB) of the picture of the OBJ before it
                    // Only format 9 is read, and the DIB starts at byte 8.
                    if (picture != null && HI.u16(r.m_buf_seeJavaDoc, 0) == 9) {
                        sheet.getDrawingImpl().addPicture(bmp(Arrays.copyOfRange(r.m_buf_seeJavaDoc, 8, r.m_nRecordLength_seeJavaDoc)),
                                anchor(picture));
                    }
                    break;
                case 0xEC:
                    drawing.write(r.m_buf_seeJavaDoc, 0, r.m_nRecordLength_seeJavaDoc);
                    break;
                case 0x1B6: // TXO: the text of the box is in the CONTINUE record after it
                    // A comment's TXO goes to notes and a text box's TXO to the box; other TXOs
                    // are ignored.
                    if (note >= 0 && r.breakCount > 0) {
                        r.B = r.breaks[0];
                        notes.put(note, r.readChars(HI.u16(r.m_buf_seeJavaDoc, 10)));
                    } else if (box != null && r.breakCount > 0) {
                        r.B = r.breaks[0];
                        box.m_ct.setText(r.readChars(HI.u16(r.m_buf_seeJavaDoc, 10)));
                    }
                    break;
                case 0x1C: { // NOTE: the cell, the box's object id and the author
                    int row = r.getShort();
                    int col = r.getShort();
                    r.getShort();
                    // A box id without TXO text gives an empty comment.
                    String text = notes.get(r.getShort() & 0xffff);
                    // The anchor is left empty; the comment is placed by row and column.
                    S.C_2 comment = (S.C_2) sheet.getDrawingImpl().addAutoShape((short) 4, new QC());
                    comment.setRow((short) row);
                    comment.setCol((short) col);
                    comment.m_ct.setText(text != null ? text : "");
                    comment.setAuthor(r.readString());
                    break;
                }
                case 0x1BE: { // DV
                    LD validation = new LD(sheet);
                    validation.ParseStructure(r);
                    sheet.addValidation(validation);
                    break;
                }
                case 0x0D:
                    I.setAutoRecalc(r.getShort() != 0);
                    break;
                case 0x11:
                    I.setIterationEnabled(r.getShort() != 0);
                    break;
                case 0x0C:
                    I.setIterationMax(r.getShort());
                    break;
                case 0x10:
                    I.setIterationMaxChange(r.getDouble());
                    break;
            }
        }
        // Closes any groups still open at the end of the drawing.
        endGroup(sheet, Integer.MAX_VALUE);
        for (int[] cell : shared) {
            Integer at = sharedRecords.get(cell[3]);
            // Null means no SHRFMLA was read, and -1 marks an array's first cell; both are
            // skipped.
            if (at != null && at >= 0) {
                r.next(at);
                // The shared formula starts at 10 with its size at 8. There is no cached value
                // (-1).
                formula(sheet, cell[0], cell[1], cell[2], 10, HI.u16(r.m_buf_seeJavaDoc, 8), -1);
            }
        }
        // Set last so protection does not refuse the changes above; the password is kept only when
        // the sheet is protected.
        sheet.G = sheetProtected;
        sheet.L = sheetProtected ? password : 0;
    }
}
