package R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Writer of the book as an Excel 97 workbook: the records of the globals and of each sheet, in
 * a "Workbook" stream of a compound document. With an open password the record bodies are
 * encrypted with 40-bit RC4.
 */
public class C_2 {
    private final RI book;
    private final H.UI writer;
    private final DF info;
    private CI_2 w;
    private final ArrayList<KS> formats = new ArrayList<KS>();
    private final IdentityHashMap<KS, Integer> formatIndexes = new IdentityHashMap<KS, Integer>();
    private final ArrayList<String> strings = new ArrayList<String>();
    private final HashMap<String, Integer> stringIndexes = new HashMap<String, Integer>();
    /**
     * Text cells counted with repeats; strings.size() counts distinct ones.
     */
    private int stringCount;
    /** The first cluster of 1024 shape ids of each sheet's drawing, and the next free one last. */
    private int[] clusters;
    /** The first picture of each image of the blip store, in its order. */
    private final ArrayList<S.JC> blips = new ArrayList<S.JC>();

    private C_2(RI book, H.UI writer, DF info) {
        this.book = book;
        this.writer = writer;
        this.info = info;
        w = new CI_2(book);
    }

    static C_2 I(RI book, H.UI writer, DF info) {
        return new C_2(book, writer, info);
    }

    /**
     * Writes the workbook; true when it was encrypted with an open password.
     */
    boolean write() throws Exception {
        String password = info.Z().getOpenPassword();
        // An empty password means no encryption.
        boolean encrypted = password != null && password.length() > 0;
        // The whole stream is built first, since the container layout depends on its length.
        byte[] file = compound(stream(encrypted ? password : null));
        writer.write(file, 0, file.length);
        return encrypted;
    }

    /** Lets go of the records written. */
    void close() {
        // Calling write after this fails, because the record writer is gone.
        w = null;
    }

    /** The format index of a cell format; formats not seen before are added. */
    private int formatIndex(KS format) {
        // Keyed by identity, so equal but distinct format objects each get their own XF.
        Integer index = formatIndexes.get(format);
        if (index == null) {
            index = formats.size();
            formats.add(format);
            formatIndexes.put(format, index);
        }
        return index;
    }

    private int fontIndex(O.T_2 font) {
        // A negative find result falls back to font 0.
        return Math.max(book.m_fonts.find(font), 0);
    }

    /** Number formats past the 50 built-in ones get the numbers from 164 on. */
    private int valueFormatIndex(BI.GS format) {
        int i = Math.max(book.m_valFormats.find(format), 0);
        // Index 50 is written as 164, and 51 as 165.
        return i < 50 ? i : i + 114;
    }

    /** Visits the cells that the file format can hold (rows below 65536, columns below 256). */
    private abstract class Cells {
        abstract void cell(YH sheet, int row, int col, CC cell) throws Exception;

        void run(YH sheet) throws Exception {
            for (int row = 0; row < Math.min(sheet.m_rows.getSize(), 65536); row++) {
                GG cells = sheet.getRow(row);
                // A null row is skipped. Its cells are scanned from getCell1 to getCell2, capped
                // at 255.
                for (int col = cells == null ? 0 : cells.getCell1(); cells != null && col <= Math.min(cells.getCell2(), 255); col++) {
                    CC cell = cells.getCell(col);
                    if (cell != null) {
                        cell(sheet, row, col, cell);
                    }
                }
            }
        }
    }

    /** The workbook stream; with a password its record bodies are encrypted. */
    private byte[] stream(String password) throws Exception {
        // The book's first 21 formats take XF indexes 0 to 20, ahead of every cell format.
        for (int i = 0; i < 21; i++) {
            formatIndex(book.getFormat(i));
        }
        Cells collect = new Cells() {
            void cell(YH sheet, int row, int col, CC cell) {
                formatIndex(cell.m_format);
                // Formula results stay out of the string table; writeCell writes them as STRING or
                // LABEL records.
                if (cell.isText() && !cell.isFormula()) {
                    String text = cell.m_text.toString();
                    // Each distinct text gets the next index, in first-seen order.
                    if (!stringIndexes.containsKey(text)) {
                        stringIndexes.put(text, strings.size());
                        strings.add(text);
                    }
                    stringCount++;
                }
            }
        };
        for (int i = 0; i < book.getSheetCount(); i++) {
            collect.run(book.getSheet(i));
        }
        byte[] base = null;
        // The globals' BOF; each sheet's BOF uses 0x10.
        bof(0x05);
        if (password != null) {
            // FILEPASS: a random salt and verifier, the verifier and its hash encrypted
            java.security.SecureRandom random = new java.security.SecureRandom();
            byte[] salt = new byte[16];
            byte[] verifier = new byte[16];
            random.nextBytes(salt);
            random.nextBytes(verifier);
            // The key base from the password and salt; it keys both the verifier below and the
            // body encryption at the end.
            base = HB.rc4Base(password, salt);
            byte[] hash = HB.digest("MD5", verifier);
            // One key stream runs over the verifier and then the hash, so their order matters.
            Q.RC4 rc4 = HB.key("MD5", base, 0, 16);
            rc4.encrypt(verifier, 0, 16);
            rc4.encrypt(hash, 0, 16);
            w.start(0x2F);
            w.putShort((short) 1);
            w.putShort((short) 1);
            w.putShort((short) 1);
            // Salt, verifier and hash take 16 bytes each, so the body is 6 + 48 = 54 bytes.
            for (byte[] part : new byte[][] { salt, verifier, hash }) {
                for (byte b : part) {
                    w.putByte(b);
                }
            }
            w.write();
        }
        String modify = info.Z().getModifyPassword();
        if (modify != null && modify.length() > 0) {
            // FILESHARING: the hash of the password that allows writing
            BI.T_2 chars = new BI.T_2(modify);
            // The buffer holds two bytes per character; only the length actually converted is
            // hashed.
            byte[] bytes = new byte[modify.length() * 2];
            int length = BI.DB.getTextConverter(book.getGroup()).fromUnicode(bytes, chars, 0, chars.m_nLength);
            w.start(0x5B);
            w.putShort((short) 0);
            w.putShort(UF.encryptPassword(bytes, length, false));
            w.writeString(" ");
            w.write();
        }
        record(0x42, 1200);
        w.start(0x3D); // WINDOW1
        for (int v : new int[] { 0, 0, 0x4000, 0x2000, 0x38, 0, 0, 1, 600 }) {
            w.putShort((short) v);
        }
        w.write();
        record(0x12, book.protectedFlag ? 1 : 0);
        record(0x13, book.passwordHash & 0xffff);
        // The flag is inverted: 1 means full precision, 0 means precision as displayed.
        record(0x0E, book.isPrecisionAsDisplayed() ? 0 : 1);
        w.start(0x92); // PALETTE
        w.putShort((short) 56);
        // Colour indexes 8 to 63, which are the 56 entries of the count.
        for (int i = 8; i < 64; i++) {
            int rgb = book.getPalette().getRGB((byte) i);
            // Swaps red and blue: 0x123456 is written as 0x563412.
            w.putInt(((rgb >> 16) & 0xff) | (rgb & 0xff00) | ((rgb & 0xff) << 16));
        }
        w.write();
        for (int i = 0; i < book.getFontCount(); i++) {
            O.T_2 font = book.getFont(i);
            // Font 4 gets no record; fontIndex still uses the book's numbering.
            if (i == 4 || font == null) {
                continue;
            }
            w.start(0x31);
            w.putShort((short) font.getHeight());
            w.putShort((short) ((font.getBold() ? 1 : 0) | (font.getItalic() ? 2 : 0) | (font.getStrikeout() ? 8 : 0)));
            int color = font.getColor() == null ? 0xff : font.getColor().getIndex() & 0xff;
            // A missing colour, or index 0xff, is written as 0x7fff.
            w.putShort((short) (color == 0xff ? 0x7fff : color));
            w.putShort((short) (font.getBold() ? 700 : 400));
            w.putShort((short) 0);
            w.putByte((byte) (font.getUnderline() ? 1 : 0));
            w.putByte((byte) 0);
            w.putByte((byte) font.getCharSet());
            w.putByte((byte) 0);
            w.putByte((byte) font.getName().length());
            CI_2.putChars(w, font.getName());
            w.write();
        }
        BI.T_2 code = new BI.T_2();
        for (int i = 5; i < book.getValueFormatCount(); i++) {
            // like Excel: the formats of the locale's currency and the ones that are not built in
            if (i <= 8 || (i >= 41 && i <= 44) || i >= 50) {
                book.getValueFormat(i).unparse(book.getGroup(), book.getGroup().getBasicLocaleInfo(1610612736), code);
                w.start(0x41E);
                w.putShort((short) valueFormatIndex(book.getValueFormat(i)));
                w.writeString(code.toString());
                w.write();
            }
        }
        for (int i = 0; i < formats.size(); i++) {
            // The first 21 XFs are written as style formats, all but index 15.
            writeFormat(formats.get(i), i < 21 && i != 15);
        }
        w.start(0x293); // STYLE: Normal
        w.putShort((short) 0x8000);
        w.putByte((byte) 0);
        w.putByte((byte) -1);
        w.write();
        int sheets = book.getSheetCount();
        int[] positions = new int[sheets];
        for (int i = 0; i < sheets; i++) {
            YH sheet = book.getSheet(i);
            // BOUNDSHEET's position field, just past the 4-byte header; it is patched once the
            // sheet's offset is known.
            positions[i] = w.size + 4;
            w.start(0x85);
            // Placeholder for the sheet's stream position.
            w.putInt(0);
            w.putByte((byte) sheet.getHiddenState());
            w.putByte((byte) 0);
            // The length takes one byte, so a name over 255 characters gets a wrong count.
            w.putByte((byte) sheet.getName().length());
            CI_2.putChars(w, sheet.getName());
            w.write();
        }
        w.start(0x1AE); // SUPBOOK of the book itself
        w.putShort((short) sheets);
        w.putShort((short) 0x0401);
        w.write();
        w.start(0x17); // EXTERNSHEET: entry i is sheet i
        w.putShort((short) sheets);
        for (int i = 0; i < sheets; i++) {
            w.putShort((short) 0);
            // First and last sheet are both i, so entry i covers only sheet i, as CI_2's table
            // assumes.
            w.putShort((short) i);
            w.putShort((short) i);
        }
        w.write();
        writeNames();
        // Sets clusters, which writeNotes reads for every sheet, so it must come before the
        // sheets.
        writeDrawingGroup();
        w.start(0xFC); // SST
        // The total number of text cells, then the number of distinct strings.
        w.putInt(stringCount);
        w.putInt(strings.size());
        for (String s : strings) {
            w.putTableString(s);
        }
        w.write();
        record(0x0A, -1);
        for (int i = 0; i < sheets; i++) {
            // The sheet starts here; its offset goes into BOUNDSHEET i, low byte first.
            int at = w.size;
            for (int k = 0; k < 4; k++) {
                w.out[positions[i] + k] = (byte) (at >> (8 * k));
            }
            writeSheet(book.getSheet(i), i);
        }
        byte[] data = java.util.Arrays.copyOf(w.out, w.size);
        if (base != null) {
            // the record bodies after FILEPASS, except the position of a sheet in BOUNDSHEET
            int p = 4 + HI.u16(data, 2);
            // p first skips BOF and FILEPASS, whose bodies stay plain. The walk then follows the
            // 16-bit lengths and stops when no full header remains.
            for (p += 4 + HI.u16(data, p + 2); p + 4 <= data.length; p += 4 + HI.u16(data, p + 2)) {
                int id = HI.u16(data, p);
                if (!HB.isPlain(id)) {
                    HB.crypt("MD5", base, 16, data, p + 4 + (id == 0x85 ? 4 : 0), p + 4 + HI.u16(data, p + 2));
                }
            }
        }
        return data;
    }

    /** A record of no field (value -1) or of one 16-bit field. */
    private void record(int id, int value) {
        w.start(id);
        if (value != -1) {
            w.putShort((short) value);
        }
        w.write();
    }

    private void bof(int type) {
        w.start(0x809);
        w.putShort((short) 0x600);
        w.putShort((short) type);
        w.putShort((short) 0x0DBB);
        w.putShort((short) 0x07CC);
        w.putInt(0x41);
        w.putInt(0x06);
        w.write();
    }

    /**
     * XF. The use flags say which parts a cell format defines itself; for a style format they
     * are inverted.
     */
    private void writeFormat(KS f, boolean style) {
        w.start(0xE0);
        w.putShort((short) fontIndex(f.m_font));
        w.putShort((short) valueFormatIndex(f.m_valueFormat));
        w.putShort((short) ((f.m_bLocked ? 1 : 0) | (f.m_bHidden ? 2 : 0) | (style ? 0xfff4 : 0)));
        // Each field is masked to its width, so an out-of-range value cannot spill into the next
        // field.
        w.putByte((byte) ((f.getHorizontalAlignment() & 7) | (f.m_bWrap ? 8 : 0) | (f.m_eVAlignment & 7) << 4));
        w.putByte((byte) f.m_eOrientation);
        w.putByte((byte) ((f.getIndent() & 15) | (f.m_bShrinkToFit ? 0x10 : 0) | (f.m_eReadingOrder & 3) << 6));
        int used = (f.m_bUseFormat ? 4 : 0) | (f.m_bUseFont ? 8 : 0) | (f.m_bUseAlignmentAndWrap ? 0x10 : 0)
                | (f.m_bUseBorder ? 0x20 : 0) | (f.m_bUsePattern ? 0x40 : 0) | (f.m_bUseLockedAndHidden ? 0x80 : 0);
        // For a style, a set bit means the part is not defined: used 0x0c gives 0xf0. Bits 0 and 1
        // are always clear.
        w.putByte((byte) (style ? ~used & 0xfc : used));
        // Left colour in bits 16-22, right colour in 23-29, the diagonal flags in the top two
        // bits.
        w.putInt((f.m_border.m_nLeftStyle & 15) | (f.m_border.m_nRightStyle & 15) << 4 | (f.m_border.m_nTopStyle & 15) << 8
                | (f.m_border.m_nBottomStyle & 15) << 12 | (f.m_border.m_nLeftColor.getIndex() & 0x7f) << 16
                | (f.m_border.m_nRightColor.getIndex() & 0x7f) << 23 | (f.m_border.m_bDiagonalDown ? 0x40000000 : 0)
                | (f.m_border.m_bDiagonalUp ? 0x80000000 : 0));
        w.putInt((f.m_border.m_nTopColor.getIndex() & 0x7f) | (f.m_border.m_nBottomColor.getIndex() & 0x7f) << 7
                | (f.m_border.m_nDiagonalColor.getIndex() & 0x7f) << 14 | (f.m_border.m_nDiagonalStyle & 15) << 21
                | (f.m_nFillPattern & 0x3f) << 26);
        w.putShort((short) ((f.m_nFGColor.getIndex() & 0x7f) | (f.m_nBGColor.getIndex() & 0x7f) << 7));
        w.write();
    }

    /**
     * NAME records of the defined names. A name whose formula the file format cannot hold is
     * written without a formula, so that the others keep their numbers.
     */
    private void writeNames() {
        int count = book.getDefinedNameCount();
        for (int i = 0; i < count; i++) {
            TD name = book.getDefinedName(i);
            int size;
            try {
                // A failure gives size 0, so the name is still written and keeps its number.
                size = w.prepareFormula(name.getFormula(), 0, 0, 0);
            } catch (Exception e) {
                size = 0;
            }
            String text = name.isBuiltIn() ? name.getNameDirect() : name.getName();
            w.start(0x18);
            w.putShort((short) ((name.isHidden() ? 1 : 0) | (name.isBuiltIn() ? 0x20 : 0)));
            w.putByte((byte) 0);
            // The length takes one byte, so at most 255 characters count.
            w.putByte((byte) text.length());
            w.putShort((short) size);
            w.putShort((short) 0);
            // Sheet numbers are written from 1.
            w.putShort((short) (name.getSheetNumber() + 1));
            w.putInt(0);
            CI_2.putChars(w, text);
            // After a failure prepared is empty, and no tokens are written.
            if (size > 0) {
                w.writeFormula();
            }
            w.write();
        }
    }

    private void writeSheet(final YH sheet, int index) throws Exception {
        bof(0x10);
        record(0x0D, book.isAutoRecalc() ? 1 : 0);
        record(0x0C, book.getIterationMax());
        w.start(0x10);
        w.putDouble(book.getIterationMaxChange());
        w.write();
        record(0x11, book.isIterationEnabled() ? 1 : 0);
        IE print = sheet.getPrintInfo();
        record(0x2A, print.isShowRowHeading() ? 1 : 0);
        record(0x2B, print.isShowGridLines() ? 1 : 0);
        w.start(0x225);
        w.putShort((short) 0);
        w.putShort((short) sheet.getDefaultRowHeight());
        w.write();
        record(0x81, 0x04C1 | (print.isFitToPage() ? 0x100 : 0));
        for (int id = 0x14; id <= 0x15; id++) {
            String text = id == 0x14 ? print.getHeader() : print.getFooter();
            w.start(id);
            // A null or empty text leaves the record body empty.
            if (text != null && text.length() > 0) {
                w.writeString(text);
            }
            w.write();
        }
        record(0x83, print.isHCenter() ? 1 : 0);
        record(0x84, print.isVCenter() ? 1 : 0);
        double[] margins = { print.getLeftMargin(), print.getRightMargin(), print.getTopMargin(), print.getBottomMargin() };
        for (int i = 0; i < 4; i++) {
            // 0x26 to 0x29 hold the left, right, top and bottom margins, in that order.
            w.start(0x26 + i);
            w.putDouble(margins[i]);
            w.write();
        }
        w.start(0xA1); // SETUP
        // Inverted bits: 2 is set for portrait and 0x80 when page numbering is not automatic.
        for (int v : new int[] { print.getPaperSize(), print.getScale(), print.getStartPageNumber(), print.getFitWidth(), print.getFitHeight(),
                (print.isLeftToRight() ? 1 : 0) | (print.isLandscape() ? 0 : 2) | (print.isNoColor() ? 8 : 0)
                        | (print.isAutoPageNumbering() ? 0 : 0x80), 600, 600 }) {
            w.putShort((short) v);
        }
        w.putDouble(print.getHeaderMargin());
        w.putDouble(print.getFooterMargin());
        w.putShort((short) 1);
        w.write();
        record(0x12, sheet.G ? 1 : 0);
        record(0x13, sheet.L & 0xffff);
        // COLINFO for runs of columns alike in width, hiding and outline level
        for (int col = 0; col < 256; ) {
            // Every column from 0 to 255 ends up in some COLINFO, default ones included.
            int width = sheet.getColWidth(col);
            boolean hidden = sheet.isColHidden(col);
            int level = sheet.getColOutlineLevel(col);
            int last = col;
            // Extends the run while the next column matches in all three; it stops at 255.
            while (last < 255 && sheet.getColWidth(last + 1) == width && sheet.isColHidden(last + 1) == hidden
                    && sheet.getColOutlineLevel(last + 1) == level) {
                last++;
            }
            w.start(0x7D);
            w.putShort((short) col);
            w.putShort((short) last);
            w.putShort((short) width);
            w.putShort((short) 15);
            // The outline level goes in bits 8-10.
            w.putShort((short) ((hidden ? 1 : 0) | (level & 7) << 8));
            w.putShort((short) 0);
            w.write();
            col = last + 1;
        }
        // Capped at 65536; DIMENSIONS writes it as one past the last row.
        int rows = Math.min(sheet.m_rows.getSize(), 65536);
        // the auto filter comes after the columns, before the dimensions
        if (sheet.hasDataFilter()) {
            sheet.getDataFilter().write(w);
        }
        w.start(0x200); // DIMENSIONS
        w.putInt(0);
        w.putInt(rows);
        w.putShort((short) 0);
        // Columns are always given as 0 to 256, whatever cells exist.
        w.putShort((short) 256);
        w.putShort((short) 0);
        w.write();
        // Goes on past the stored rows to the end of the last special row run, capped at 65536.
        for (int row = 0, end = Math.min(Math.max(rows, infoEnd(sheet.m_rowInfo)), 65536); row < end; row++) {
            boolean hidden = sheet.isRowHidden(row);
            boolean custom = !sheet.isRowHeightAutomatic(row);
            int level = sheet.getRowOutlineLevel(row);
            // A plain row gets no ROW record.
            if (hidden || custom || level != 0) {
                w.start(0x208);
                w.writeRow(row);
                w.putInt(0);
                w.putShort((short) sheet.getRowHeight(row));
                w.putInt(0);
                // Level in bits 0-2, hidden 0x20, custom height 0x40.
                w.putInt((level & 7) | (hidden ? 0x20 : 0) | (custom ? 0x40 : 0) | 0x100 | 15 << 16);
                w.write();
            }
        }
        new Cells() {
            void cell(YH sheet, int row, int col, CC cell) throws Exception {
                writeCell(sheet, row, col, cell);
            }
        }.run(sheet);
        writeNotes(sheet, index);
        // frozen panes as the headless view or the first open view that has them
        SheetView view = sheet.getHeadlessSheetViewInfo();
        // Stops at the first view with frozen rows or columns; null view infos are skipped.
        for (int v = 0; v < book.viewInfoCount() && view.getFixedRows() + view.getFixedCols() == 0; v++) {
            if (book.getViewInfo(v) != null) {
                view = sheet.B(book.getViewInfo(v));
            }
        }
        int frozenRows = view.getFixedRows(), frozenCols = view.getFixedCols();
        boolean frozen = frozenRows > 0 || frozenCols > 0;
        w.start(0x23E); // WINDOW2
        // Only the first sheet gets 0x600; frozen panes add 0x108.
        w.putShort((short) (0xB6 | (index == 0 ? 0x600 : 0) | (frozen ? 0x108 : 0)));
        w.putShort((short) (frozen ? view.getFixedRow1() : 0));
        w.putShort((short) (frozen ? view.getFixedCol1() : 0));
        w.putInt(64);
        w.putInt(0);
        w.putInt(0);
        w.write();
        if (frozen) {
            w.start(0x41); // PANE
            w.putShort((short) frozenCols);
            w.putShort((short) frozenRows);
            // The top-left cell of the scrolling pane: the first shown row or column plus the
            // frozen count.
            w.putShort((short) (view.getFixedRow1() + frozenRows));
            w.putShort((short) (view.getFixedCol1() + frozenCols));
            // 0 when both rows and columns are frozen, 2 for rows only, 1 for columns only.
            w.putShort((short) (frozenRows > 0 ? (frozenCols > 0 ? 0 : 2) : 1));
            w.write();
        }
        ArrayList<int[]> merged = new ArrayList<int[]>();
        for (O.MZ.Iterator it = sheet.getMergedCellsIterator(); it.next(); ) {
            HK area = (HK) it.get();
            // Areas starting outside the grid are dropped; the others are cut to fit it.
            if (area.getRow1() < 65536 && area.getCol1() < 256) {
                merged.add(new int[] { area.getRow1(), Math.min(area.getRow2(), 65535), area.getCol1(), Math.min(area.getCol2(), 255) });
            }
        }
        // 2100 areas take three records, of 1026, 1026 and 48.
        for (int i = 0; i < merged.size(); i += 1026) {
            w.start(0xE5); // MERGEDCELLS, at most 1026 areas a record
            w.putShort((short) Math.min(1026, merged.size() - i));
            for (int j = i; j < Math.min(i + 1026, merged.size()); j++) {
                for (int v : merged.get(j)) {
                    w.putShort((short) v);
                }
            }
            w.write();
        }
        for (int i = 0; i < sheet.getHyperlinkCount(); i++) {
            writeLink(sheet.getHyperlink(i));
        }
        if (sheet.getValidationCount() > 0) {
            w.start(0x1B2); // DVAL
            w.putShort((short) 0);
            w.putInt(0);
            w.putInt(0);
            w.putInt(-1);
            w.putInt(sheet.getValidationCount());
            w.write();
            for (int i = 0; i < sheet.getValidationCount(); i++) {
                sheet.getValidation(i).InfillInternalData(w);
            }
        }
        record(0x0A, -1);
    }

    /** The comments of a sheet on cells that the file format holds. */
    /** One past the last row or column of a run that is hidden, sized or grouped apart from the default. */
    static int infoEnd(JE info) {
        // 0 when no run is special. The last special run in list order sets the end.
        int end = 0;
        for (FE e = info.I; e != null; e = e.next) {
            if (e.hidden || e.customWidth || e.outlineLevel != 0) {
                end = e.lastRC + 1;
            }
        }
        return end;
    }

    private static ArrayList<S.C_2> notes(YH sheet) {
        ArrayList<S.C_2> notes = new ArrayList<S.C_2>();
        S.II_2 d = sheet.hasDrawing() ? sheet.getDrawingImpl() : null;
        for (int i = 0; d != null && i < d.getShapeCount(); i++) {
            S.JB shape = d.getShapeImpl(i);
            // The column is read unsigned; comments past column 255 are left out.
            if (shape instanceof S.C_2 && ((S.C_2) shape).isComment() && (((S.C_2) shape).getCol() & 0xffff) < 256) {
                notes.add((S.C_2) shape);
            }
        }
        return notes;
    }

    /** The rectangles, ovals, lines and pictures of a sheet that the file format holds. */
    private static ArrayList<S.JB> shapes(YH sheet) {
        ArrayList<S.JB> shapes = new ArrayList<S.JB>();
        S.II_2 d = sheet.hasDrawing() ? sheet.getDrawingImpl() : null;
        for (int i = 0; d != null && i < d.getShapeCount(); i++) {
            S.JB s = d.getShapeImpl(i);
            QC a = (QC) s.getClientAnchorReadOnly();
            // Only the bottom-right corner is checked; a shape that ends outside the grid is left
            // out whole.
            if (plain(s) && a.getCol2() < 256 && a.getRow2() < 65536) {
                add(shapes, s);
            }
        }
        return shapes;
    }

    /** A shape and, for a group, its members (groups with theirs) after it. */
    private static void add(ArrayList<S.JB> shapes, S.JB s) {
        // Depth-first order; writeShapes numbers the shapes by their place in this list.
        shapes.add(s);
        for (int c = 0; s instanceof S.DZ && c < ((S.DZ) s).getShapeCount(); c++) {
            add(shapes, ((S.DZ) s).getShapeImpl(c));
        }
    }

    /** A picture with its image, a rectangle, oval, line or text box, or a group of these. */
    private static boolean plain(S.JB s) {
        for (int c = 0; s instanceof S.DZ && c < ((S.DZ) s).getShapeCount(); c++) {
            if (!plain(((S.DZ) s).getShapeImpl(c))) {
                return false;
            }
        }
        // A group is plain only when every member is. Comments never are, and only autoshape types
        // 0 to 3 count.
        return s instanceof S.DZ || (s instanceof S.JC ? ((S.JC) s).hasImage() : s instanceof S.C_2 && !((S.C_2) s).isComment()
                && s.getAutoShapeType() >= 0 && s.getAutoShapeType() < 4);
    }

    /** The length of a shape's container (a group's: its own shape container with its header). */
    private static int body(S.JB s) {
        // Must match what writeShapes writes. A top-level rectangle is 76 = FSP 16 + OPT 26 +
        // anchor 26 + client data 8. A text box adds an 8-byte client text box, and a child anchor
        // is 2 bytes shorter.
        return (s instanceof S.DZ ? 82 : s instanceof S.JC ? 64 : s.getAutoShapeType() == 3 ? 84 : 76) - (s.isTopLevel() ? 0 : 2);
    }

    /** The length of a group's container (its shape's and its members'), else of a shape's. */
    private static int span(S.JB s) {
        int size = body(s);
        for (int c = 0; s instanceof S.DZ && c < ((S.DZ) s).getShapeCount(); c++) {
            // Adds 8 for the header of each member's container.
            size += 8 + span(((S.DZ) s).getShapeImpl(c));
        }
        return size;
    }

    /** The number of a picture's image in the blip store (from 1), 0 when it is not there. */
    private int blip(S.JC pic) {
        for (int i = 0; i < blips.size(); i++) {
            // The same image object means the same blip; objects are compared by reference.
            if (blips.get(i).getImageObj() == pic.getImageObj()) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The bytes of an image as the blip store holds them: a BMP file without its file header. */
    private static byte[] blipData(S.JC pic) {
        byte[] data = pic.getImage();
        // Data starting with 'B' is taken as a BMP, and its 14-byte file header is dropped.
        return data[0] == 'B' ? java.util.Arrays.copyOfRange(data, 14, data.length) : data;
    }

    /**
     * The blip store of the drawing group: a BSE for each image with its blip (a JPEG, a DIB or
     * else a PNG) in it, and the number of pictures that show it.
     */
    private void writeBlips(int store, ArrayList<Integer> refs) {
        escher(0xF | blips.size() << 4, 0xF001, store);
        for (int i = 0; i < blips.size(); i++) {
            byte[] data = blipData(blips.get(i));
            byte first = blips.get(i).getImage()[0];
            // A first byte of 0xFF gives type 5, 'B' gives 7, anything else gives 6.
            int type = first == (byte) 0xFF ? 5 : first == 'B' ? 7 : 6;
            // the MD5 of the image file, as its id
            String guid = blips.get(i).getImageObj().getPrimaryGUID();
            byte[] uid = new byte[16];
            for (int k = 0; k < 16; k++) {
                // The GUID must start with 32 hex digits, or parseInt fails.
                uid[k] = (byte) Integer.parseInt(guid.substring(2 * k, 2 * k + 2), 16);
            }
            // BSE body: 36 bytes of fields, then the blip with its 8-byte header, 17 bytes of uid
            // and tag, and the data.
            escher(2 | type << 4, 0xF007, 36 + 25 + data.length);
            w.putShort((short) (type | type << 8));
            for (byte b : uid) {
                w.putByte(b);
            }
            w.putShort((short) 0xFF);
            w.putInt(25 + data.length);
            // How many pictures show this image.
            w.putInt(refs.get(i));
            w.putInt(0);
            w.putInt(0);
            escher(new int[] { 0x46A, 0x6E0, 0x7A8 }[type - 5] << 4, 0xF018 + type, 17 + data.length);
            for (byte b : uid) {
                w.putByte(b);
            }
            w.putByte((byte) 0xFF);
            for (byte b : data) {
                w.putByte(b);
            }
        }
    }

    /**
     * The plain shapes and pictures of a sheet (ids from id + 1): each a shape container with its
     * type, fill and line colour and line width or its image, and its anchor, then its OBJ. The
     * first goes on in the open MSODRAWING record.
     */
    private void writeShapes(ArrayList<S.JB> shapes, int id) {
        for (int k = 0; k < shapes.size(); k++) {
            S.JB s = shapes.get(k);
            boolean pic = s instanceof S.JC;
            boolean group = s instanceof S.DZ;
            boolean box = !pic && !group && s.getAutoShapeType() == 3;
            QC a = (QC) s.getClientAnchorReadOnly();
            if (k > 0) {
                // Each shape after the first opens its own MSODRAWING record.
                w.start(0xEC);
            }
            if (group) {
                // a group container around the group's shape (its coordinate space) and its children
                escher(0xF, 0xF003, span(s));
                escher(0xF, 0xF004, body(s) - 8);
                escher(1, 0xF009, 16);
                O.PZ cs = ((S.DZ) s).getCoordinateSpaceReadOnly();
                for (int v : new int[] { cs.left, cs.top, cs.right, cs.bottom }) {
                    w.putInt(v);
                }
                escher(2, 0xF00A, 8);
                // Shape ids follow the list order, starting at id + 1.
                w.putInt(id + 1 + k);
                w.putInt(s.isTopLevel() ? 0x201 : 0x203);
            } else {
                // Autoshape types index the table below, so only types 0 to 3 may come here, which
                // plain() ensures.
                escher(0xF, 0xF004, body(s));
                // a picture frame, or a rectangle, an ellipse, a line or a text box (in a group: a child)
                escher(2 | (pic ? 75 : new int[] { 1, 3, 20, 202 }[s.getAutoShapeType()]) << 4, 0xF00A, 8);
                w.putInt(id + 1 + k);
                w.putInt(s.isTopLevel() ? 0xA00 : 0xA02);
                // The instance holds the property count, 1 or 3, and each property takes 6 bytes.
                escher(3 | (pic ? 1 : 3) << 4, 0xF00B, pic ? 6 : 18);
                if (pic) {
                    w.putShort((short) 0x4104); // the blip's number
                    w.putInt(blip((S.JC) s));
                }
                for (int p : pic ? new int[0] : new int[] { 385, 448, 459 }) {
                    w.putShort((short) p);
                    w.putInt(s.getInt((short) p));
                }
            }
            if (!s.isTopLevel()) {
                escher(0, 0xF00F, 16); // the child anchor in the group's coordinate space
                O.PZ c = s.getChildAnchorReadOnly();
                for (int v : new int[] { c.left, c.top, c.right, c.bottom }) {
                    w.putInt(v);
                }
            } else {
                escher(0, 0xF010, 18);
                // Column and offset, then row and offset, for the top-left and then the
                // bottom-right corner.
                for (int v : new int[] { (a.m_bDontMove ? 1 : 0) | (a.m_bDontSize ? 2 : 0), a.getCol1(), a.m_nC1, a.getRow1(), a.m_nR1,
                        a.getCol2(), a.m_nC2, a.getRow2(), a.m_nR2 }) {
                    w.putShort((short) v);
                }
            }
            escher(0, 0xF011, 0);
            w.write();
            // OBJ: ftCmo with the kind (0 a group, 8 a picture, else 2, 3, 1 or 6) and id, a picture's ftCf and ftPioGrbit, ftEnd
            w.start(0x5D);
            // Object id k + 1 numbers the sheet's shapes from 1; the comments go on after m.
            for (int v : new int[] { 0x15, 0x12, group ? 0 : pic ? 8 : new int[] { 2, 3, 1, 6 }[s.getAutoShapeType()], k + 1, 0x6011, 0, 0,
                    0, 0, 0, 0 }) {
                w.putShort((short) v);
            }
            for (int v : pic ? new int[] { 7, 2, 0xFFFF, 8, 2, 1 } : new int[0]) {
                w.putShort((short) v);
            }
            w.putInt(0);
            w.write();
            // Only a text box gets a client text box and a TXO after its OBJ.
            if (box) {
                // the text box's client text box, then its text
                w.start(0xEC);
                escher(0, 0xF00D, 0);
                w.write();
                writeText(((S.C_2) s).getText() == null ? "" : ((S.C_2) s).getText());
            }
        }
    }

    /** TXO: a box's text, its characters in CONTINUE records. */
    private void writeText(String text) {
        w.start(0x1B6);
        // The text length, then 16 bytes of formatting runs when there is text.
        for (int v : new int[] { 0x212, 0, 0, 0, 0, text.length(), text.length() > 0 ? 16 : 0, 0, 0 }) {
            w.putShort((short) v);
        }
        w.write();
        if (text.length() > 0) {
            // the characters, with a new flag byte in each CONTINUE record, then the two runs
            w.start(0x3C);
            w.putByte((byte) 1);
            for (int i = 0; i < text.length(); i++) {
                // A CONTINUE body holds the flag and at most 4111 characters: 1 + 2 × 4111 = 8223
                // ≤ 8224.
                if (w.length + 2 > 8224) {
                    w.write();
                    w.start(0x3C);
                    w.putByte((byte) 1);
                }
                w.putShort((short) text.charAt(i));
            }
            w.write();
            w.start(0x3C);
            // Two 8-byte runs: one from 0, and the closing one at the text length.
            for (int v : new int[] { 0, 0, 0, 0, text.length(), 0, 0, 0 }) {
                w.putShort((short) v);
            }
            w.write();
        }
    }

    /** The header of an OfficeArt record: version and instance, type and the length of its body. */
    private void escher(int versionAndInstance, int type, int length) {
        w.putShort((short) versionAndInstance);
        w.putShort((short) type);
        w.putInt(length);
    }

    /**
     * MSODRAWINGGROUP: the drawing group of the sheets' shapes and comment boxes, with the blip
     * store of the pictures' images. A sheet's shapes (its group shape, its plain shapes and
     * pictures, then a box for each comment) have the ids from 1024 times its first cluster on.
     */
    private void writeDrawingGroup() {
        int sheets = book.getSheetCount();
        int[] counts = new int[sheets];
        clusters = new int[sheets + 1];
        // Cluster 0 is never used, so the first sheet with shapes starts at id 1024.
        clusters[0] = 1;
        int shapes = 0;
        int drawings = 0;
        int maxId = 0;
        ArrayList<Integer> refs = new ArrayList<Integer>();
        for (int i = 0; i < sheets; i++) {
            ArrayList<S.JB> others = shapes(book.getSheet(i));
            for (S.JB s : others) {
                // The first picture of an image adds that image to the store with no references
                // yet.
                if (s instanceof S.JC && blip((S.JC) s) == 0) {
                    blips.add((S.JC) s);
                    refs.add(0);
                }
                if (s instanceof S.JC) {
                    refs.set(blip((S.JC) s) - 1, refs.get(blip((S.JC) s) - 1) + 1);
                }
            }
            // Comments count as shapes too, since each gets a text box.
            int n = counts[i] = notes(book.getSheet(i)).size() + others.size();
            // n shapes plus the group shape need n / 1024 + 1 clusters; 1500 shapes take 2.
            clusters[i + 1] = clusters[i] + (n > 0 ? n / 1024 + 1 : 0);
            // Each drawing's group shape is counted too.
            shapes += n > 0 ? n + 1 : 0;
            drawings += n > 0 ? 1 : 0;
            // One past the last id used by the last sheet that has shapes.
            maxId = n > 0 ? clusters[i] * 1024 + n + 1 : maxId;
        }
        if (drawings == 0) {
            // Without any shape or comment no group is written, and writeNotes returns early for
            // every sheet.
            return;
        }
        // The number of clusters used, not counting cluster 0.
        int idcl = clusters[sheets] - 1;
        int store = 0;
        for (S.JC b : blips) {
            // Per image: BSE header 8, its fields 36, blip header 8, uid and tag 17, and the data.
            store += 8 + 36 + 8 + 17 + blipData(b).length;
        }
        w.start(0xEB);
        // DGG: 24 bytes with its header, plus 8 per cluster, then the store with its header, then
        // the 24-byte split colours.
        escher(0xF, 0xF000, 24 + 8 * idcl + (store > 0 ? 8 + store : 0) + 24);
        escher(0, 0xF006, 16 + 8 * idcl);
        w.putInt(maxId);
        // Written as the clusters used plus one.
        w.putInt(idcl + 1);
        w.putInt(shapes);
        w.putInt(drawings);
        for (int i = 0; i < sheets; i++) {
            // each cluster: the drawing and how many of its ids are used
            for (int c = clusters[i]; c < clusters[i + 1]; c++) {
                w.putInt(i + 1);
                // The last cluster of a sheet holds the rest: 1500 shapes use 1024 ids, then 477
                // (1501 ids in all).
                w.putInt(Math.min(1024, counts[i] + 1 - (c - clusters[i]) * 1024));
            }
        }
        if (store > 0) {
            writeBlips(store, refs);
        }
        escher(4 << 4, 0xF11E, 16); // the split menu colours
        for (int v : new int[] { 0x0800000D, 0x0800000C, 0x08000017, 0x100000F7 }) {
            w.putInt(v);
        }
        w.write();
    }

    /**
     * The drawing of a sheet (MSODRAWING records): its plain shapes and pictures (writeShapes),
     * then the comments, with a text box for each, its
     * OBJ and TXO (the text in CONTINUE records), then a NOTE for each. The boxes are hidden.
     */
    private void writeNotes(YH sheet, int index) {
        ArrayList<S.C_2> notes = notes(sheet);
        int n = notes.size();
        ArrayList<S.JB> shapes = shapes(sheet);
        int m = shapes.size();
        int size = 0;
        for (S.JB s : shapes) {
            size += 8 + body(s);
        }
        if (n + m == 0) {
            return;
        }
        // The sheet's group shape takes the first id; its shapes and then its comments follow.
        int id = clusters[index] * 1024;
        // a box: its shape, properties, anchor, client data and client text box
        int box = 16 + 20 + 26 + 8 + 8;
        // Each box is FSP 16 + OPT 20 + anchor 26 + client data 8 + client text box 8 = 78 bytes.
        w.start(0xEC);
        // DG 16, the group container's header 8, and the group shape's own container 48, followed
        // by the boxes and the shapes.
        escher(0xF, 0xF002, 16 + 8 + 48 + n * (8 + box) + size);
        escher((index + 1) << 4, 0xF008, 8);
        // The count includes the group shape, and the last id is id + n + m.
        w.putInt(n + m + 1);
        w.putInt(id + n + m);
        escher(0xF, 0xF003, 48 + n * (8 + box) + size);
        // Group coordinates 24 + FSP 16.
        escher(0xF, 0xF004, 40);
        escher(1, 0xF009, 16);
        for (int i = 0; i < 4; i++) {
            w.putInt(0);
        }
        escher(2, 0xF00A, 8);
        w.putInt(id);
        w.putInt(5); // the group shape of the sheet
        writeShapes(shapes, id);
        for (int k = 0; k < n; k++) {
            S.C_2 note = notes.get(k);
            int row = note.getRow() & 0xffff;
            int col = note.getCol() & 0xffff;
            // The first comment goes on in the open record when there are no shapes.
            if (k + m > 0) {
                w.start(0xEC);
            }
            escher(0xF, 0xF004, box);
            escher(2 | 202 << 4, 0xF00A, 8); // a text box
            w.putInt(id + 1 + m + k);
            w.putInt(0xA00);
            escher(3 | 2 << 4, 0xF00B, 12);
            w.putShort((short) 0x181); // filled in the tool tip colour
            w.putInt(0x08000050);
            w.putShort((short) 0x3BF); // hidden
            w.putInt(0x20002);
            // Cut to column 255 and row 65535, so a comment near the edge gets a narrower box.
            escher(0, 0xF010, 18);
            // right of the cell, two columns wide and four rows high
            for (int v : new int[] { 3, Math.min(col + 1, 255), 0, row, 0, Math.min(col + 3, 255), 0, Math.min(row + 4, 65535), 0 }) {
                w.putShort((short) v);
            }
            escher(0, 0xF011, 0);
            w.write();
            w.start(0x5D); // OBJ: ftCmo of a comment with its id, ftNts, ftEnd
            // The object id m + k + 1 matches the NOTE written below.
            for (int v : new int[] { 0x15, 0x12, 0x19, m + k + 1, 0x4011, 0, 0, 0, 0, 0, 0, 0x0D, 0x16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }) {
                w.putShort((short) v);
            }
            w.write();
            w.start(0xEC);
            escher(0, 0xF00D, 0);
            w.write();
            writeText(note.getText() == null ? "" : note.getText());
        }
        for (int k = 0; k < n; k++) {
            w.start(0x1C);
            // The NOTE finds its box by the object id m + k + 1.
            w.writeRow(notes.get(k).getRow());
            w.writeCol(notes.get(k).getCol());
            w.putShort((short) 0);
            w.putShort((short) (m + k + 1));
            w.writeString(notes.get(k).getAuthor() == null ? "" : notes.get(k).getAuthor());
            w.putByte((byte) 0);
            w.write();
        }
    }

    /**
     * HLINK: the range and a place in the book (type 2), or a URL (types 0, 1 and 5) or a file
     * name (3 and 4, with the place after '#' apart) as a moniker; HLINKTOOLTIP after it.
     */
    private void writeLink(U.E_2 link) {
        HK b = link.getBounds();
        // A link starting outside the grid is skipped; the rest of it is cut to fit the grid.
        if (b.getRow1() > 65535 || b.getCol1() > 255) {
            return;
        }
        int[] range = { b.getRow1(), Math.min(b.getRow2(), 65535), b.getCol1(), Math.min(b.getCol2(), 255) };
        int type = link.getType();
        String target = type == 2 ? null : link.getLinkString();
        String place = type == 2 ? link.getLinkString() : null;
        boolean file = type == 3 || type == 4;
        // For a file link, the text after '#' becomes the place and the part before it the target.
        if (file && target.indexOf('#') >= 0) {
            place = target.substring(target.indexOf('#') + 1);
            target = target.substring(0, target.indexOf('#'));
        }
        w.start(0x1B8);
        for (int v : range) {
            w.putShort((short) v);
        }
        putHex(HB.LINK_ID);
        w.putInt(2);
        // flags: a moniker, an absolute target, a place
        w.putInt((target != null ? 1 : 0) | (type == 0 || type == 3 || type == 5 ? 2 : 0) | (place != null ? 8 : 0));
        if (file) {
            // the path in 8-bit characters, fixed fields, then the path in UTF-16
            putHex(HB.FILE_ID);
            w.putShort((short) 0);
            // The length counts the terminating zero byte.
            w.putInt(target.length() + 1);
            for (int i = 0; i < target.length(); i++) {
                // Only the low byte of each character goes into the 8-bit path.
                w.putByte((byte) target.charAt(i));
            }
            w.putByte((byte) 0);
            w.putShort((short) 0xFFFF);
            w.putShort((short) 0xDEAD);
            for (int i = 0; i < 5; i++) {
                w.putInt(0);
            }
            // The bytes that follow: the 4-byte length, the 2-byte key, then the UTF-16 path.
            w.putInt(6 + 2 * target.length());
            w.putInt(2 * target.length());
            w.putShort((short) 3);
            putUnicode(target, false);
        } else if (target != null) {
            putHex(HB.URL_ID);
            // The URL's length in bytes, counting its 2-byte terminator.
            w.putInt(2 * target.length() + 2);
            putUnicode(target, true);
        }
        if (place != null) {
            // The place's length in characters, counting its terminator.
            w.putInt(place.length() + 1);
            putUnicode(place, true);
        }
        w.write();
        String tip = link.getToolTipString();
        if (tip != null) {
            w.start(0x800);
            w.putShort((short) 0x800);
            for (int v : range) {
                w.putShort((short) v);
            }
            putUnicode(tip, true);
            w.write();
        }
    }

    /** A class id, given as the hex digits of its bytes. */
    private void putHex(String id) {
        // The id must hold at least 32 hex digits, which make 16 bytes.
        for (int i = 0; i < 32; i += 2) {
            w.putByte((byte) Integer.parseInt(id.substring(i, i + 2), 16));
        }
    }

    private void putUnicode(String text, boolean terminated) {
        for (int i = 0; i < text.length(); i++) {
            w.putShort((short) text.charAt(i));
        }
        if (terminated) {
            w.putShort((short) 0);
        }
    }

    /**
     * A cell: a formula with its last value (and a STRING record after a text result), or a
     * value. A formula that the file format cannot hold is written as its value.
     */
    private void writeCell(YH sheet, int row, int col, CC cell) throws Exception {
        int format = formatIndex(cell.m_format);
        if (cell.isFormula()) {
            // a cell of an array formula refers to the first cell, which the ARRAY record follows
            PZ formula = cell.getFormula();
            boolean array = formula != null && formula.isArrayFormula();
            // An array formula is encoded at its first cell.
            int row1 = array ? formula.getArrayRow1() : row;
            int col1 = array ? formula.getArrayCol1() : col;
            int size;
            try {
                // -1, like a size of 0 for a null formula, makes the cell be written as its value.
                size = w.prepareFormula(array ? sheet.getCell(row1, col1).getFormula() : formula, row1, col1, 0);
            } catch (Exception e) {
                size = -1;
            }
            if (size > 0) {
                w.start(0x06);
                w.writeRow(row);
                w.writeCol(col);
                w.putShort((short) format);
                byte[] value = new byte[8];
                cell.getExcelValue(value, 0);
                // An empty result puts 3 in byte 0 instead of what getExcelValue gave.
                value[0] = cell.isEmpty() ? 3 : value[0];
                for (byte b : value) {
                    w.putByte(b);
                }
                w.putShort((short) 2);
                w.putInt(0);
                if (array) {
                    // Each cell of the array holds a 5-byte reference to the first cell instead of
                    // tokens.
                    w.putShort((short) 5);
                    w.putByte((byte) 1);
                    w.writeRow(row1);
                    w.writeCol(col1);
                } else {
                    w.putShort((short) size);
                    w.writeFormula();
                }
                w.write();
                // Only the first cell is followed by the ARRAY record that carries the tokens.
                if (array && row == row1 && col == col1) {
                    w.start(0x221);
                    w.writeRow(row1);
                    w.writeRow(Math.min(formula.getArrayRow2(), 65535));
                    // Columns take one byte here, up to 255.
                    w.putByte((byte) col1);
                    w.putByte((byte) Math.min(formula.getArrayCol2(), 255));
                    w.putShort((short) 0);
                    w.putInt(0);
                    w.putShort((short) size);
                    w.writeFormula();
                    w.write();
                }
                // A text result needs its STRING record right after the formula.
                if (cell.isText()) {
                    w.start(0x207);
                    w.writeString(cell.m_text.toString());
                    w.write();
                }
                return;
            }
        }
        if (cell.isText() && !stringIndexes.containsKey(cell.m_text.toString())) {
            // a formula's text result written as a value is not in the string table
            w.start(0x204);
            w.writeRow(row);
            w.writeCol(col);
            w.putShort((short) format);
            w.writeString(cell.m_text.toString());
            w.write();
            return;
        }
        // Any other cell is a blank (0x201) that carries only its format.
        w.start(cell.isNumber() ? 0x203 : cell.isText() ? 0xFD : cell.isLogical() || cell.isError() ? 0x205 : 0x201);
        w.writeRow(row);
        w.writeCol(col);
        w.putShort((short) format);
        if (cell.isNumber()) {
            w.putDouble(cell.m_nNumber);
        } else if (cell.isText()) {
            w.putInt(stringIndexes.get(cell.m_text.toString()));
        } else if (cell.isLogical() || cell.isError()) {
            // The error code or 0/1 for a logical, then 1 if it is an error.
            w.putByte((byte) (cell.isError() ? cell.getExcelError() : cell.m_nNumber != 0 ? 1 : 0));
            w.putByte((byte) (cell.isError() ? 1 : 0));
        }
        w.write();
    }

    /**
     * The compound document holding the stream as "Workbook": the stream (or, below 4096 bytes,
     * the mini stream with it), the mini sector table, the directory, the sector table and the
     * DIFAT sectors that list its sectors past the 109th, in 512-byte sectors.
     */
    static byte[] compound(byte[] data) throws Exception {
        int n = data.length;
        // Below 4096 bytes the stream goes in the mini stream, in 64-byte mini sectors.
        boolean small = n < 4096;
        int miniSectors = (n + 63) / 64;
        // 3000 bytes take 47 mini sectors, which is 3008 bytes in 6 sectors.
        int dataSectors = small ? (miniSectors * 64 + 511) / 512 : (n + 511) / 512;
        int miniFat = small ? 1 : 0;
        int fatSectors = 1;
        int difatSectors = 0;
        // Grow the sector table until its 128 entries per sector cover every sector, its own and
        // the DIFAT's included. For example, 110 table sectors need one DIFAT sector.
        while (dataSectors + miniFat + 1 + fatSectors + difatSectors > fatSectors * 128) {
            fatSectors++;
            // the header lists 109 sectors of the sector table, each DIFAT sector 127 more
            difatSectors = (fatSectors - 109 + 126) / 127;
        }
        // Sector order: data, mini table, directory, sector table, DIFAT.
        int dir = dataSectors + miniFat;
        int fat = dir + 1;
        int difat = fat + fatSectors;
        // One more sector for the header at offset 0.
        byte[] f = new byte[512 * (difat + difatSectors + 1)];
        System.arraycopy(new byte[] { (byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1 }, 0, f, 0, 8);
        int[] header = { 0x18, 0x3E, 0x1A, 3, 0x1C, 0xFFFE, 0x1E, 9, 0x20, 6 };
        for (int i = 0; i < header.length; i += 2) {
            put16(f, header[i], header[i + 1]);
        }
        put32(f, 0x2C, fatSectors);
        put32(f, 0x30, dir);
        // The same 4096 cutoff that decides small.
        put32(f, 0x38, 4096);
        // -2 ends a chain, and is used here when there is no mini table.
        put32(f, 0x3C, small ? dataSectors : -2);
        put32(f, 0x40, miniFat);
        put32(f, 0x44, difatSectors > 0 ? difat : -2);
        put32(f, 0x48, difatSectors);
        for (int i = 0; i < 109; i++) {
            // The header lists the first 109 table sectors; -1 marks a free entry.
            put32(f, 0x4C + 4 * i, i < fatSectors ? fat + i : -1);
        }
        for (int k = 0; k < difatSectors * 128; k++) {
            // entries 109 on, the last of each DIFAT sector links to the next one
            int i = 109 + k - k / 128;
            // i skips each link slot, so entry k holds table sector i.
            put32(f, 512 * (difat + 1) + 4 * k, k % 128 == 127 ? (k < difatSectors * 128 - 1 ? difat + k / 128 + 1 : -2)
                    : i < fatSectors ? fat + i : -1);
        }
        // Sector 0 starts right after the 512-byte header.
        System.arraycopy(data, 0, f, 512, n);
        // the sector table: the chains of the data, the mini table, the directory, then itself
        int t = 512 * (fat + 1);
        for (int s = 0; s < fatSectors * 128; s++) {
            // Data sectors chain to the next one. The last data sector, the mini table and the
            // directory end chains (-2); table sectors are -3, DIFAT sectors -4, the rest free.
            put32(f, t + 4 * s, s < dataSectors - 1 ? s + 1 : s < dir + 1 ? -2 : s < difat ? -3 : s < difat + difatSectors ? -4 : -1);
        }
        if (small) {
            for (int s = 0; s < 128; s++) {
                // A small stream takes at most 64 mini sectors, so one mini table sector of 128
                // entries is enough.
                put32(f, 512 * (dataSectors + 1) + 4 * s, s < miniSectors - 1 ? s + 1 : s == miniSectors - 1 ? -2 : -1);
            }
        }
        int d = 512 * (dir + 1);
        for (int e = 0; e < 4; e++) {
            // Every entry of the directory sector starts with no left, right or child link.
            put32(f, d + 128 * e + 0x44, -1);
            put32(f, d + 128 * e + 0x48, -1);
            put32(f, d + 128 * e + 0x4C, -1);
        }
        String[] names = { "Root Entry", "Workbook" };
        for (int e = 0; e < 2; e++) {
            for (int i = 0; i < names[e].length(); i++) {
                put16(f, d + 128 * e + 2 * i, names[e].charAt(i));
            }
            put16(f, d + 128 * e + 0x40, 2 * names[e].length() + 2);
            // The root entry is type 5 and the stream type 2.
            f[d + 128 * e + 0x42] = (byte) (e == 0 ? 5 : 2);
            f[d + 128 * e + 0x43] = 1;
        }
        // The root's child is entry 1, the Workbook stream.
        put32(f, d + 0x4C, 1);
        // The root starts the mini stream at sector 0, or has -2 when there is none.
        put32(f, d + 0x74, small ? 0 : -2);
        put32(f, d + 0x78, small ? miniSectors * 64 : 0);
        // The stream starts at sector 0, or at mini sector 0 when it is small.
        put32(f, d + 128 + 0x74, 0);
        put32(f, d + 128 + 0x78, n);
        return f;
    }

    private static void put16(byte[] b, int i, int v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    private static void put32(byte[] b, int i, int v) {
        put16(b, i, v);
        put16(b, i + 2, v >> 16);
    }
}
