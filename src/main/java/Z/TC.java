package Z;

/**
 * One token of a parsed formula. The tokens of a formula form a list in evaluation (postfix)
 * order; m_eToken holds the kind with the token codes of the binary file format (3 add ... 31
 * number, 0x22 function, 0x23 name, 0x24 cell reference, 0x25 area; the class bits 0x40/0x60 of
 * operand tokens are ignored by the engine).
 */
public class TC implements Cloneable
{
    public int m_eToken;
    public TC m_next;
    /** Number, logical (1/0), error code (1 to 7) or function number. */
    public double m_num;
    /** Argument count of a function. */
    public int m_argc;
    /** Text of a defined name or of a function the engine does not know. */
    public String m_name;
    /** Array constant (BI.AS[][]) or the defined name (R.TD) a name token stands for. */
    public Object m_data;

    public TC()
    {
    }

    public TC(int token)
    {
        m_eToken = token;
    }

    /** The kind of the token, with the operand class bits of codes 0x40 to 0x7F taken off. */
    public final int kind()
    {
        // Codes below 0x20 carry no class bits and pass through unchanged. For example, 0x44 and
        // 0x64 both give 0x24.
        return m_eToken < 0x20 ? m_eToken : (m_eToken & 0x1F) | 0x20;
    }

    /** A copy of this token alone, not linked to the next one. */
    public TC copyToken()
    {
        try {
            // Object.clone copies fields shallowly, so the copy shares m_name and m_data (an array
            // constant or name) with the original.
            TC t = (TC)clone();
            // Unlinked so the copy does not carry the rest of the formula's token list with it.
            t.m_next = null;
            return t;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since TC implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
