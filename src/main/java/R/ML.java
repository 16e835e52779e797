package R;

/**
 * Write options: file type code, code page of text output and the passwords.
 */
public class ML {
    /** File type code (FF). */
    public final short I;
    /** Code page of text output, 0 for the default. */
    public final int Z;
    private final String openPassword;
    private final String modifyPassword;

    public ML(short fileType) {
        // Default code page, no passwords and encryption kind 0.
        this(fileType, 0, null, null, (short) 0);
    }

    /**
     * The encryption kind is accepted for the callers' sake; the Excel 97 writer has one kind,
     * RC4 (see DF.isStrongEncryption).
     */
    public ML(short fileType, int codePage, String openPassword, String modifyPassword, short encryption) {
        // The encryption kind is not stored; the writer's encryption comes from the passwords
        // alone.
        I = fileType;
        Z = codePage;
        this.openPassword = openPassword;
        this.modifyPassword = modifyPassword;
    }

    /** The file type, null for an unknown code. */
    FF I() {
        return FF.forCode(I);
    }

    DF I(WD document) {
        // The writer settings are built from the code page and the passwords only.
        return new DF(Z, openPassword, modifyPassword);
    }
}
