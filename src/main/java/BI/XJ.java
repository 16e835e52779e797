package BI;

/**
 * String parser: a text buffer with a read position (m_nNext) and the parse weight of each
 * character (m_weights, see MS). The clip methods read a token at the position and move past it
 * when they succeed; when they fail the position is left where it was. Parsers are lent by the
 * group (CC.getStringParser) and given back with CC.release.
 */
public class XJ extends T_2
{
    /**
     * Shared empty array, so a parser holds no buffer until its first text is weighed.
     */
    private static final short[] NO_WEIGHTS = new short[0];

    /** Position of the next character to read. */
    public int m_nNext;
    /** Parse weight of each character of the text. */
    public short[] m_weights = NO_WEIGHTS;
    /** Weights of the group, used to weigh the characters. */
    public MS m_wt;
    /** Value read by the last successful clipInt / clipIntWithoutSign. */
    public int m_nInt;
    /** Value read by the last successful clipDouble. */
    public double m_nDouble;

    public XJ(CC group)
    {
        m_wt = new MS(WeightTable.getWeightTable(group));
    }

    /**
     * Weighs the text and puts the position at its start.
     */
    private void weigh()
    {
        // The array only grows, to at least 16 slots. Slots past m_nLength keep stale weights and
        // are read only below m_nLength here.
        if (m_weights.length < m_nLength) {
            m_weights = new short[Math.max(m_nLength, 16)];
        }
        for (int i = 0; i < m_nLength; i++) {
            m_weights[i] = m_wt.getParseWeight(m_chars[i]);
        }
        // Every init starts reading from the first character.
        m_nNext = 0;
    }

    @Override
    public void init(String text)
    {
        super.init(text);
        weigh();
    }

    @Override
    public void init(T_2 text)
    {
        super.init(text);
        weigh();
    }

    /**
     * Takes the characters chars[offset..offset+length) as the text.
     */
    public void init(char[] chars, int offset, int length)
    {
        // chars[offset..offset+length) must lie inside the array.
        clear();
        for (int i = 0; i < length; i++) {
            append(chars[offset + i]);
        }
        weigh();
    }

    public void restart()
    {
        m_nNext = 0;
    }

    public boolean atEnd()
    {
        return m_nNext >= m_nLength;
    }

    public int getNrCharsLeft()
    {
        return m_nLength - m_nNext;
    }

    public char getChar(int index)
    {
        return m_chars[index];
    }

    /**
     * The weight of the next character, moving past it; 0 at the end of the text.
     */
    public short getNextWeight()
    {
        return atEnd() ? 0 : m_weights[m_nNext++];
    }

    /**
     * The weight of the next character, without moving; 0 at the end of the text.
     */
    public short getNextWeightWithoutAdvance()
    {
        return atEnd() ? 0 : m_weights[m_nNext];
    }

    /**
     * The position of the first character at or after the read position that has the weight,
     * or -1 when there is none. The read position does not move.
     */
    public int findChar(short weight)
    {
        for (int i = m_nNext; i < m_nLength; i++) {
            if (m_weights[i] == weight) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves past the next character when it has the weight.
     */
    public boolean clipChar(short weight)
    {
        if (!atEnd() && m_weights[m_nNext] == weight) {
            m_nNext++;
            return true;
        }
        return false;
    }

    private int digitAt(int index)
    {
        // -1 past the end stops the digit loops. Character.digit also takes non-ASCII decimal
        // digits, which clipDouble writes back as ASCII.
        return index < m_nLength ? Character.digit(m_chars[index], 10) : -1;
    }

    /**
     * Reads a whole number with an optional sign into m_nInt.
     */
    public boolean clipInt()
    {
        int start = m_nNext;
        boolean negative = false;
        if (clipChar((short)'-')) {
            negative = true;
        } else {
            clipChar((short)'+');
        }
        long value = 0;
        int i = m_nNext;
        for (int d; (d = digitAt(i)) >= 0; i++) {
            value = value * 10 + d;
            // 2147483648 is let through so that "-2147483648" fits. Stopping early keeps the long
            // from overflowing on long digit runs.
            if (value > (long)Integer.MAX_VALUE + 1) {
                m_nNext = start;
                return false;
            }
        }
        if (negative) {
            value = -value;
        }
        // No digit after the sign fails and gives the sign back, so "-" alone reads nothing. A
        // positive 2147483648 is refused here.
        if (i == m_nNext || value > Integer.MAX_VALUE) {
            m_nNext = start;
            return false;
        }
        m_nInt = (int)value;
        m_nNext = i;
        return true;
    }

    /**
     * Reads a whole number without sign, from min to max, into m_nInt.
     */
    public boolean clipIntWithoutSign(int min, int max)
    {
        // No sign is taken, and m_nNext moves only on success. With min 1 and max 12, "007" reads
        // 7 and "13" fails.
        long value = 0;
        int i = m_nNext;
        for (int d; (d = digitAt(i)) >= 0; i++) {
            value = value * 10 + d;
            if (value > max) {
                return false;
            }
        }
        if (i == m_nNext || value < min) {
            return false;
        }
        m_nInt = (int)value;
        m_nNext = i;
        return true;
    }

    /**
     * Reads a number into m_nDouble: an optional sign, digits that may be grouped by the
     * thousands separator (groups of three), an optional decimal part after the decimal
     * separator and an optional exponent (E, an optional sign, digits).
     */
    public boolean clipDouble(char thousandsSeparator, char decimalSeparator)
    {
        // number gathers an ASCII form that Double.parseDouble reads, whatever separators the text
        // uses.
        int start = m_nNext;
        StringBuilder number = new StringBuilder();
        if (clipChar((short)'-')) {
            number.append('-');
        } else {
            clipChar((short)'+');
        }
        int i = m_nNext;
        int digits = 0;
        // With ',' as separator, "1,234,567" reads 1234567, while "1,23" stops at the comma and
        // reads 1.
        for (;;) {
            int d = digitAt(i);
            if (d >= 0) {
                number.append((char)('0' + d));
                digits++;
                i++;
            } else if (digits > 0 && i < m_nLength && m_chars[i] == thousandsSeparator
                && thousandsSeparator != decimalSeparator
                && digitAt(i + 1) >= 0 && digitAt(i + 2) >= 0 && digitAt(i + 3) >= 0
                && digitAt(i + 4) < 0) {
                // a separator is only taken before a group of exactly three digits
                i++;
            } else {
                break;
            }
        }
        // "5." reads 5 and ".5" reads 0.5. A decimal separator with no digit on either side is not
        // taken.
        if (i < m_nLength && m_chars[i] == decimalSeparator) {
            int j = i + 1;
            StringBuilder fraction = new StringBuilder();
            for (int d; (d = digitAt(j)) >= 0; j++) {
                fraction.append((char)('0' + d));
            }
            if (digits > 0 || fraction.length() > 0) {
                number.append('.').append(fraction);
                digits += fraction.length();
                i = j;
            }
        }
        // With no digit at all, the sign and separators are given back too.
        if (digits == 0) {
            m_nNext = start;
            return false;
        }
        // The marker is matched by weight, so any character the weight table weighs as 'E' counts.
        if (i < m_nLength && (m_weights[i] == 'E')) {
            int j = i + 1;
            StringBuilder exponent = new StringBuilder("E");
            if (j < m_nLength && (m_chars[j] == '+' || m_chars[j] == '-')) {
                exponent.append(m_chars[j]);
                j++;
            }
            int expDigits = 0;
            for (int d; (d = digitAt(j)) >= 0; j++) {
                exponent.append((char)('0' + d));
                expDigits++;
            }
            // An E without digits is left unread: "2E" reads 2 and stops at the E.
            if (expDigits > 0) {
                number.append(exponent);
                i = j;
            }
        }
        double value = Double.parseDouble(number.toString());
        // An overflow such as "1E999" gives infinity and fails. An underflow to 0 is accepted.
        if (Double.isInfinite(value)) {
            m_nNext = start;
            return false;
        }
        m_nDouble = value;
        m_nNext = i;
        return true;
    }

    /**
     * Whether the rest of this text (from the read position) weighs the same as the rest of the
     * other one, which ignores case. A null parser equals nothing.
     */
    public boolean equalsSafeIgnoreCase(XJ other)
    {
        // Weights are compared, not characters, so the equality the weight table defines decides.
        // Neither read position moves, and two parsers at their ends are equal.
        if (other == null || getNrCharsLeft() != other.getNrCharsLeft()) {
            return false;
        }
        for (int i = m_nNext, j = other.m_nNext; i < m_nLength; i++, j++) {
            if (m_weights[i] != other.m_weights[j]) {
                return false;
            }
        }
        return true;
    }
}
