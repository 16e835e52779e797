package R;

/**
 * The document of a book (RI.getDocument()), from which the write settings are made.
 */
public class WD
{
    private final RI book;

    public WD(RI book)
    {
        this.book = book;
    }

    /**
     * The settings to save the document with: its text is written in the code page it was read
     * in (0 when that was not given).
     */
    public DF getDocumentSaveOptions()
    {
        // readResults.Z is passed as the code page; the other two settings stay null.
        return new DF(book.readResults.Z, null, null);
    }
}
