package R;

/**
 * Settings for writing a file (built by ML.I(WD)): code page of text output and the passwords
 * of the workbook. It answers for its own password and encryption settings (Z(),
 * getDocumentEncryption()).
 */
public class DF {
    private final int codePage;
    private final String openPassword;
    private final String modifyPassword;

    /**
     * Either password may be null when none is set.
     */
    DF(int codePage, String openPassword, String modifyPassword) {
        this.codePage = codePage;
        this.openPassword = openPassword;
        this.modifyPassword = modifyPassword;
    }

    /** Code page of text output, 0 for the default. */
    int I() {
        return codePage;
    }

    /** The password settings. */
    DF Z() {
        // The same object holds the password settings, so Z() and getDocumentEncryption() both
        // return it.
        return this;
    }

    /** The password needed to open the written workbook, or null. */
    public String getOpenPassword() {
        return openPassword;
    }

    /** The password needed to modify the written workbook, or null. */
    public String getModifyPassword() {
        return modifyPassword;
    }

    /** The encryption settings. */
    DF getDocumentEncryption() {
        return this;
    }

    /**
     * C_2 encrypts with the 40-bit RC4 scheme of Excel 97, never with a CryptoAPI provider.
     */
    boolean isStrongEncryption() {
        // Always false.
        return false;
    }
}
