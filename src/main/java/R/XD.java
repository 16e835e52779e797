/*
 * A fixed set of three encryption choices, each with a short code, a flag word and a name that
 * toString returns. Under a class lock, the private constructor links each new instance to the one
 * created before it through the static last field. fromCode maps codes back to instances, giving
 * AUTO for 0 and for any unknown code.
 */
package R;

public final class XD {
    /**
     * Encryption chosen automatically.
     */
    public static final XD AUTO = new XD((short)0, 0, "AUTO");

    /**
     * Weak encryption.
     */
    public static final XD WEAK = new XD((short)1, 0, "WEAK");

    /**
     * Excel97 strong encryption.
     */
    public static final XD EXCEL97 = new XD((short)2, 1, "EXCEL97");

    private short code;
    private final int flags;
    private static XD last;
    private final XD previous;
    private final String name;

    private XD(short code, int flags, String name) {
        this.code = code;
        this.flags = flags;
        this.name = name;

        synchronized(XD.class) {
            previous = last;
            last = this;
        }
    }

    /**
     * Only EXCEL97 sets flag bit 1.
     */
    public boolean isStrongEncryption() {
        return (flags & 1) != 0;
    }

    //package private
    short getCode() {
        return code;
    }

    static XD fromCode(short code) {
        switch(code) {
            case 1: return WEAK;
            case 2: return EXCEL97;
            case 0: return AUTO;
        }
        return AUTO;
    }

    @Override
    public String toString() {
        return name;
    }
}
