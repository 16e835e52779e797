package R;

import java.util.Properties;

/**
 * Holds load settings (code page, open password, recover-file handler)
 * and builds the matching CF.
 */
public class CG implements XB {
    private int codePage;
    private String password;
    private String openPassword;
    private boolean enabled;
 
    private Properties recoverableProperties;
    private BI.XD recoverHandler;
    
    /**
     * Creates settings with code page 0.
     */
    public CG() {
        // Code page defaults to 0.
        this( 0 );
    }
    /**
     * Constructor which enables easy setting of document open password.
     */
    public CG( String openPassword ) {
        // Delegates to this(), so the code page stays 0.
        this();
        this.openPassword = openPassword;
    }

    /**
     * Constructor which sets the code page.
     * @param codePage Codepage.
     */
    public CG( int codePage ) {
        this.codePage = codePage;
    }

    CF newCF() {
        // The returned CF reads enabled, password and recoverable properties from this object at
        // each call, so later changes show through. Code page, open password and handler are taken
        // when it is built.
        return new CF() {
            boolean I() {
                return CG.this.enabled;
            }
            String Z() {
                return CG.this.password;
            }
            protected Properties C() {
                return CG.this.recoverableProperties;
            }
        }.setCodePage( this.codePage )
        .setOpenPassword( this.openPassword )
        .setRecoverableFileException( this.recoverHandler );
    }
}
