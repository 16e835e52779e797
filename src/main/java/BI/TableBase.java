package BI;

/**
 * A character weight table, made per locale and kept by the group as a locale object. Two texts
 * compare equal when their characters have the same weights.
 * <p>
 * A subclass describes its table in buildRules: the ranges of characters it covers (weighed
 * without case), pairs of characters of which the first weighs like the second (an accented
 * letter and its base letter, say), and characters that weigh nothing. Characters outside the
 * ranges weigh as themselves.
 */
public abstract class TableBase extends JB implements JF.FeatureClassGroup
{
    /**
     * This is a static field, so the tables of every subclass share this one type.
     */
    private static final int objType = newObjType();

    /** Weight of each character. */
    private final char[] m_weights = new char[0x10000];

    protected TableBase()
    {
        super(objType);
    }

    /**
     * The object type of the weight tables.
     */
    protected static int getObjType()
    {
        return objType;
    }

    /**
     * Describes the table with addRange, addRule and addSpecial.
     */
    protected abstract void buildRules();

    /**
     * Makes the table for the locale.
     */
    public void init(int locale)
    {
        m_lcidFormat = locale;
        m_lcidUI = locale;
        // Each init starts again from identity weights, so rules from an earlier locale do not
        // remain.
        for (int c = 0; c < m_weights.length; c++) {
            m_weights[c] = (char)c;
        }
        buildRules();
    }

    /**
     * Covers the characters first to last: each weighs as its upper case form. equivalents holds
     * pairs of characters, the first weighing like the second.
     */
    protected void addRange(char first, char last, String equivalents)
    {
        // c is an int so the loop ends when last is the highest char; a char counter would wrap to
        // 0 and never stop.
        for (int c = first; c <= last; c++) {
            // The char form of toUpperCase gives one char, using the simple case mapping.
            m_weights[c] = Character.toUpperCase((char)c);
        }
        // The equivalents are applied after the range, so they take the upper-case weight of the
        // second character.
        addRule(equivalents);
    }

    /**
     * rule holds pairs of characters, the first weighing like the second.
     */
    protected void addRule(String rule)
    {
        for (int i = 0; i + 1 < rule.length(); i += 2) {
            // Each pair copies the current weight, so order matters: a later rule for the second
            // character does not carry over. An odd last character is ignored.
            m_weights[rule.charAt(i)] = m_weights[rule.charAt(i + 1)];
        }
    }

    /**
     * The characters of specials weigh nothing: they are skipped when comparing.
     */
    protected void addSpecial(String specials)
    {
        for (int i = 0; i < specials.length(); i++) {
            // The character 0 already weighs 0 from the identity setup, so it is skipped too.
            m_weights[specials.charAt(i)] = 0;
        }
    }

    /**
     * The weight of the character; 0 for one that is skipped.
     */
    public final char getWeight(char c)
    {
        return m_weights[c];
    }
}
