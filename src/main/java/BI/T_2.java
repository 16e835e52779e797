package BI;

/**
 * Mutable text buffer. The characters are m_chars[0..m_nLength); the array may be longer than
 * the text. Callers read both fields directly, so the array is only replaced when it must grow.
 */
public class T_2
{
    private static final char[] NO_CHARS = new char[0];

    public char[] m_chars;
    public int m_nLength;

    public T_2()
    {
        // All empty buffers share one zero-length array. Any append replaces it first, so it is
        // never written.
        m_chars = NO_CHARS;
    }

    /**
     * An empty buffer with room for capacity characters.
     */
    public T_2(int capacity)
    {
        // A zero or negative capacity gives the shared empty array instead of a
        // NegativeArraySizeException.
        m_chars = capacity > 0 ? new char[capacity] : NO_CHARS;
    }

    public T_2(String text)
    {
        this();
        init(text);
    }

    public T_2(T_2 text)
    {
        this();
        init(text);
    }

    /**
     * Makes room for at least capacity characters, keeping the text.
     */
    private void ensureCapacity(int capacity)
    {
        if (capacity > m_chars.length) {
            // The array at least doubles plus 16, so appending one character at a time stays cheap
            // on average. A length of 0 asked for 1 gives 16; 16 asked for 17 gives 48.
            int size = Math.max(capacity, m_chars.length * 2 + 16);
            char[] chars = new char[size];
            // Only the used part is copied over.
            System.arraycopy(m_chars, 0, chars, 0, m_nLength);
            m_chars = chars;
        }
    }

    /**
     * Replaces the text with the string; null gives an empty text.
     */
    public void init(String text)
    {
        // The length is reset before appending, so the current array is reused when it is large
        // enough.
        m_nLength = 0;
        append(text);
    }

    /**
     * Replaces the text with a copy of the other buffer's text; null gives an empty text. The
     * text of a parser (XJ) is the part it has not read yet, so that a prefix it clipped (the
     * apostrophe of a text entry) is not taken.
     */
    public void init(T_2 text)
    {
        // Initialising from itself would reset the length first and lose the text.
        if (text == this) {
            return;
        }
        m_nLength = 0;
        if (text == null) {
            return;
        }
        // min keeps start inside the text when m_nNext runs past its end, which gives an empty
        // copy.
        int start = text instanceof XJ ? Math.min(((XJ)text).m_nNext, text.m_nLength) : 0;
        int n = text.m_nLength - start;
        // The length is already 0, so growing copies none of the old characters.
        ensureCapacity(n);
        System.arraycopy(text.m_chars, start, m_chars, 0, n);
        m_nLength = n;
    }

    public void copy(T_2 text)
    {
        init(text);
    }

    /**
     * Makes room for count more characters, so that appending them does not reallocate.
     */
    public void fastGrowSize(int count)
    {
        ensureCapacity(m_nLength + count);
    }

    public void clear()
    {
        m_nLength = 0;
    }

    public boolean isEmpty()
    {
        return m_nLength == 0;
    }

    public int getLength()
    {
        return m_nLength;
    }

    public int length()
    {
        return m_nLength;
    }

    public char charAt(int index)
    {
        if (index < 0 || index >= m_nLength) {
            throw new StringIndexOutOfBoundsException(index);
        }
        return m_chars[index];
    }

    public void append(char c)
    {
        ensureCapacity(m_nLength + 1);
        m_chars[m_nLength++] = c;
    }

    public void append(String text)
    {
        if (text == null) {
            return;
        }
        int n = text.length();
        ensureCapacity(m_nLength + n);
        text.getChars(0, n, m_chars, m_nLength);
        m_nLength += n;
    }

    public void append(T_2 text)
    {
        if (text == null) {
            return;
        }
        int n = text.m_nLength;
        ensureCapacity(m_nLength + n);
        // text may be this buffer: its characters are read before the length changes
        System.arraycopy(text.m_chars, 0, m_chars, m_nLength, n);
        m_nLength += n;
    }

    /**
     * Appends the number in decimal digits, with a leading '-' when negative.
     */
    public void append(int number)
    {
        append(Integer.toString(number));
    }

    /**
     * Appends the logical value as TRUE or FALSE.
     */
    public void append(boolean value, CC group)
    {
        // The group is not used; the words are always TRUE and FALSE.
        append(value ? "TRUE" : "FALSE");
    }

    /**
     * Inserts the character before position index (index m_nLength appends it).
     */
    public void insert(char c, int index)
    {
        if (index < 0 || index > m_nLength) {
            throw new StringIndexOutOfBoundsException(index);
        }
        ensureCapacity(m_nLength + 1);
        // The tail moves up one place only after room is made, so the last character is not lost.
        System.arraycopy(m_chars, index, m_chars, index + 1, m_nLength - index);
        m_chars[index] = c;
        m_nLength++;
    }

    public void deleteLastChar()
    {
        if (m_nLength > 0) {
            m_nLength--;
        }
    }

    /**
     * The position of the first c at or after start, or -1 when there is none.
     */
    public int findChar(int start, char c)
    {
        // A negative start is treated as 0.
        for (int i = Math.max(start, 0); i < m_nLength; i++) {
            if (m_chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new buffer holding the text from position start to the end.
     */
    public T_2 substring(int start)
    {
        if (start < 0 || start > m_nLength) {
            throw new StringIndexOutOfBoundsException(start);
        }
        // start == m_nLength gives an empty buffer.
        T_2 result = new T_2(m_nLength - start);
        System.arraycopy(m_chars, start, result.m_chars, 0, m_nLength - start);
        result.m_nLength = m_nLength - start;
        return result;
    }

    /**
     * Orders this text against the other one by the group's string comparator (plain character
     * order without a group). A null text sorts first. Negative, 0 or positive.
     */
    public int compare(CC group, T_2 other, boolean ignoreCase)
    {
        if (other == null) {
            // An empty text equals a null one; any other text sorts after it.
            return m_nLength == 0 ? 0 : 1;
        }
        if (group != null) {
            // The raw arrays go with their lengths, because the arrays can be longer than the
            // texts.
            return group.getStringComparator().compare(m_chars, m_nLength, other.m_chars,
                other.m_nLength, ignoreCase);
        }
        String a = toString();
        String b = other.toString();
        // compareTo orders by UTF-16 code units, not by locale.
        return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
    }

    @Override
    public String toString()
    {
        return new String(m_chars, 0, m_nLength);
    }
}
