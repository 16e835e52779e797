package BI;

/**
 * Parse weights of characters, as a string parser (XJ) sees them: the weight of a character is
 * its weight in the group's weight table (letters of the covered ranges weigh as their upper
 * case form, so "a1" and "A1" parse alike). A character that the table skips weighs as itself.
 * Weights are the character codes of the weighed characters, so callers compare them with
 * character constants.
 */
public class MS
{
    private final WeightTable m_table;

    public MS(WeightTable table)
    {
        m_table = table;
    }

    public short getParseWeight(char c)
    {
        // Without a table, upper-casing gives the weight, so case never changes a parse.
        char w = m_table != null ? m_table.getWeight(c) : Character.toUpperCase(c);
        // A zero weight means the table skips the character, so the character itself stands as its
        // weight.
        return (short)(w != 0 ? w : c);
    }

    public boolean isLetter(short weight)
    {
        // Weights are character codes, so casting back to char restores the character.
        return Character.isLetter((char)weight);
    }

    public boolean isLetterOrDigit(short weight)
    {
        return Character.isLetterOrDigit((char)weight);
    }

    /**
     * Whether the weight is that of a combining mark (accents and other marks that attach to the
     * character before them).
     */
    public boolean isCombiningChar(short weight)
    {
        int type = Character.getType((char)weight);
        return type == Character.NON_SPACING_MARK || type == Character.COMBINING_SPACING_MARK
            || type == Character.ENCLOSING_MARK;
    }
}
