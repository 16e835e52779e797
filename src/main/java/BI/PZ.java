package BI;

/**
 * Text buffer for formatted values and formula text. It carries one formatting option: whether
 * dates are written with four-digit years (see GS.format).
 */
public class PZ extends T_2
{
    private boolean allYearsYYYY;

    public PZ()
    {
    }

    /**
     * Asks value formats that write into this buffer to write every year with four digits.
     */
    public void setAllYearsYYYY()
    {
        // Nothing clears the option again; it holds for the life of the buffer.
        allYearsYYYY = true;
    }

    public boolean isAllYearsYYYY()
    {
        return allYearsYYYY;
    }

    /**
     * Drops the carriage returns and line feeds from the text.
     */
    public void removeCRLFs()
    {
        int n = 0;
        // Compacts in place: n never passes i, so no unread character is overwritten.
        for (int i = 0; i < m_nLength; i++) {
            char c = m_chars[i];
            if (c != '\r' && c != '\n') {
                m_chars[n++] = c;
            }
        }
        // Slots past the new length keep old characters outside the text.
        m_nLength = n;
    }

    /**
     * The formatted text with its padding: value formats write the spaces that "_x" and
     * alignment codes ask for straight into the buffer, so this is the buffer itself. It is
     * overwritten by the next format into it.
     */
    public T_2 getBufferWithSpaces()
    {
        return this;
    }
}
