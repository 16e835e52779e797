package R;

import java.util.Properties;

/**
 * Settings for reading a file: code page of text input, the password that opens an encrypted
 * workbook and the handler of recoverable file errors. R/CG builds it.
 */
public class CF {
    /**
     * 0 until setCodePage is called. Each setter returns this, so the calls can be chained.
     */
    private int codePage;
    private String openPassword;
    private BI.XD recoverable;

    public CF setCodePage(int codePage) {
        this.codePage = codePage;
        return this;
    }

    public int getCodePage() {
        return codePage;
    }

    public CF setOpenPassword(String password) {
        openPassword = password;
        return this;
    }

    /**
     * Package-private, so only this package reads the open password.
     */
    String getOpenPassword() {
        return openPassword;
    }

    public CF setRecoverableFileException(BI.XD handler) {
        recoverable = handler;
        return this;
    }

    public BI.XD getRecoverableFileException() {
        return recoverable;
    }

    /**
     * Name of the code module to read along with the book; none unless a subclass supplies one.
     */
    String Z() {
        return null;
    }

    /**
     * Property entries to read along with the book; none unless a subclass supplies them.
     */
    protected Properties C() {
        return null;
    }

    /**
     * Told the old password when a password is changed.
     */
    static abstract class Password {
        /**
         * Receives the password that was in effect before the change.
         */
        abstract void I(String oldPassword);
    }
}
