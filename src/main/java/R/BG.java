package R;

/**
 * Results of a read (or of a write, which sets the file type): the file type, the code page of
 * text input and what was found in the file.
 */
public class BG {
    /** File type code (FF), 11 for a new book. */
    public short B;
    /** Code page of the text that was read. */
    public int Z;
    /** Property entries were read but no module name. */
    public boolean D;
    /** The file read cannot be written back. */
    public boolean J;

    /**
     * The results of a new book: it counts as an Excel 97 workbook.
     */
    public BG(RI book) {
        // Z, D and J keep their Java defaults of 0 and false.
        B = FF.CURRENT_FORMAT.getCode();
    }

    /**
     * Results of a new read or write. With keepType the file type of the previous results stays
     * until the new operation sets its own, so a failed read leaves it unchanged.
     */
    public BG(BG previous, boolean keepType) {
        // Only the file type can carry over; the other fields start at their defaults.
        B = keepType ? previous.B : FF.CURRENT_FORMAT.getCode();
    }

    public short getFileType() {
        return B;
    }
}
