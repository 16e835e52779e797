package BI;

/**
 * A cell value: empty, a number, a text, a logical or an error.
 * <p>
 * m_eType is 0 empty, 1 number, 2 text, 3 logical, 4 error. m_nNumber holds the number, 1 or 0
 * for a logical, and the error code for an error; m_text holds the text. Error codes are
 * 1 #NULL!, 2 #DIV/0!, 3 #VALUE!, 4 #REF!, 5 #NAME?, 6 #NUM!, 7 #N/A.
 * <p>
 * A text buffer is never edited in place once set, so copies of a value share it.
 */
public class AS extends AD
{
    private static final String[] ERROR_TEXTS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?",
        "#NUM!", "#N/A" };
    /** The codes of the errors in the binary file format, by error code - 1. */
    private static final byte[] EXCEL_ERRORS = { 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };

    public short m_eType;
    public double m_nNumber;
    public T_2 m_text;

    public AS()
    {
    }

    public AS(AS src, EI ei)
    {
        super(src, ei);
        // The text buffer is shared with src, as in copy(AS).
        copy(src);
    }

    public MB newInstance(EI ei)
    {
        return new AS(this, ei);
    }

    public void copy(II_2 src, EI ei)
    {
        copy((AS)src);
    }

    /**
     * Takes over the value of the source; the text buffer is shared.
     */
    public void copy(AS src)
    {
        m_eType = src.m_eType;
        m_nNumber = src.m_nNumber;
        m_text = src.m_text;
    }

    /**
     * Makes a copy of this value in the context.
     */
    protected II_2 D(EI ei)
    {
        AS dst = (AS)newInstance(ei);
        dst.copy(this, ei);
        return dst;
    }

    public void clear()
    {
        setEmpty();
    }

    public void setEmpty()
    {
        setValueDirect((short)0, null, 0);
    }

    public void setZero()
    {
        setValue(0.0);
    }

    public void setValue(double number)
    {
        setValueDirect((short)1, null, number);
    }

    public void setValue(boolean value)
    {
        // The logical is stored as 1 or 0 in m_nNumber.
        setValueDirect((short)3, null, value ? 1 : 0);
    }

    /**
     * Makes the value a text, copied from the buffer; from a parser, its text from the read
     * position on.
     */
    public void setValue(T_2 text)
    {
        T_2 copy;
        // A parser at read position 2 of a five-character text gives a value of the last three
        // characters.
        if (text instanceof XJ && ((XJ)text).m_nNext > 0) {
            copy = text.substring(((XJ)text).m_nNext);
        } else {
            copy = new T_2(text);
        }
        setValueDirect((short)2, copy, 0);
    }

    /**
     * Makes the value a text; null makes it empty.
     */
    public void setText(String text)
    {
        if (text == null) {
            setEmpty();
        } else {
            setValueDirect((short)2, new T_2(text), 0);
        }
    }

    /**
     * Makes the value a text held in the given buffer; null makes it empty.
     */
    public void setCharBuffer(T_2 text)
    {
        if (text == null) {
            setEmpty();
        } else {
            // The buffer is kept, not copied, so the caller must not edit it afterwards.
            setValueDirect((short)2, text, 0);
        }
    }

    /**
     * Makes the value an error with the given code (1 to 7).
     */
    public void setError(short code)
    {
        // code is not checked here; getCharBuffer and getExcelError show codes outside 1 to 7 as
        // #N/A.
        setValueDirect((short)4, null, code);
    }

    public void setType(short type)
    {
        // Only the type changes; number and text stay, so the caller must make them match it.
        m_eType = type;
    }

    protected void setValueDirect(short type, T_2 text, double number)
    {
        m_eType = type;
        // Every setter except setType comes here, so a value that is not text drops its text
        // reference.
        m_text = text;
        m_nNumber = number;
    }

    public boolean isEmpty()
    {
        return m_eType == 0;
    }

    public boolean isNumber()
    {
        return m_eType == 1;
    }

    public boolean isText()
    {
        return m_eType == 2;
    }

    public boolean isLogical()
    {
        return m_eType == 3;
    }

    public boolean isError()
    {
        return m_eType == 4;
    }

    /**
     * Whether there is a value: anything but empty.
     */
    public boolean isValue()
    {
        return m_eType != 0;
    }

    /**
     * Whether the value has to outlive a replacement of its holder (a cell replaced when it is
     * formatted keeps the old object aside): any value but empty. An empty cell carries nothing
     * that its replacement does not take over.
     */
    public boolean I()
    {
        return m_eType != 0;
    }

    /**
     * The code of the error in the binary file format (for example 0x07 for #DIV/0!).
     */
    public int getExcelError()
    {
        // The cast truncates, e.g. a stored 2.9 reads as code 2.
        int code = (int)m_nNumber;
        return code >= 1 && code <= EXCEL_ERRORS.length ? EXCEL_ERRORS[code - 1] : EXCEL_ERRORS[6];
    }

    /**
     * Writes the number as 8 bytes of an IEEE double, least significant byte first.
     */
    public void getBytesFromDouble(byte[] bytes, int offset)
    {
        long bits = Double.doubleToLongBits(m_nNumber);
        for (int i = 0; i < 8; i++) {
            // Byte i takes bits 8*i to 8*i+7, e.g. 1.0 gives six zero bytes, then 0xF0 and 0x3F.
            bytes[offset + i] = (byte)(bits >>> (8 * i));
        }
    }

    /**
     * The value as text: the text itself, a number in general form with the group's decimal
     * separator, TRUE or FALSE, the error text; empty for an empty value.
     */
    public T_2 getCharBuffer(CC group)
    {
        switch (m_eType) {
        case 2:
            // The stored buffer itself is returned, not a copy.
            return m_text;
        case 1: {
            T_2 buf = new T_2();
            group.append(m_nNumber, buf, group.getBasicLocaleInfo().m_ctDecimalSeparator);
            return buf;
        }
        case 3:
            // Any non-zero number counts as TRUE.
            return new T_2(m_nNumber != 0 ? "TRUE" : "FALSE");
        case 4:
            // Codes outside 1 to 7 show as #N/A, see errorText.
            return new T_2(errorText((int)m_nNumber));
        default:
            return new T_2();
        }
    }

    /**
     * Writes the value as text into the buffer (see getCharBuffer), replacing its content.
     */
    public void getText(T_2 out, CC group)
    {
        out.clear();
        if (m_eType != 0) {
            out.append(getCharBuffer(group));
        }
    }

    /**
     * The value format that shows this value; a plain value has none. Cells return their own.
     */
    public GS getValueFormat()
    {
        return null;
    }

    /**
     * Writes the value as shown through its value format (general form without one) into the
     * buffer, replacing its content.
     */
    public void getFormattedText(PZ out, CC group)
    {
        GS format = getValueFormat();
        if (format != null) {
            format.format(group, this, out);
        } else {
            getText(out, group);
        }
    }

    /**
     * The value as a number: a logical counts 1 or 0, a text counts as the number it reads as;
     * anything else is 0.
     */
    public double getNumber(CC group)
    {
        switch (m_eType) {
        case 1:
        case 3:
            return m_nNumber;
        case 2: {
            // The text is parsed into a scratch value so that this one is unchanged; null skips
            // format detection.
            AS number = new AS();
            // A text that reads as a logical or an error gives 0, e.g. "TRUE" gives 0 and "12"
            // gives 12.
            if (m_text != null && number.stringToNumber(group, m_text, null) && number.isNumber()) {
                return number.m_nNumber;
            }
            return 0;
        }
        default:
            return 0;
        }
    }

    /**
     * The value as a logical: a non-zero number, TRUE, or a text that reads as either.
     */
    public boolean getLogical(CC group)
    {
        switch (m_eType) {
        case 1:
        case 3:
            return m_nNumber != 0;
        case 2: {
            AS value = new AS();
            // Here logicals count too: "TRUE" gives true, "0" and "abc" give false.
            if (m_text != null && value.stringToNumber(group, m_text, null)
                && (value.isNumber() || value.isLogical())) {
                return value.m_nNumber != 0;
            }
            return false;
        }
        default:
            return false;
        }
    }

    static String errorText(int code)
    {
        // Codes outside 1 to 7 map to index 6, #N/A.
        return ERROR_TEXTS[code >= 1 && code <= ERROR_TEXTS.length ? code - 1 : 6];
    }

    /**
     * Orders two values as a comparison in a formula does: numbers before texts before logicals
     * before errors; texts ignore case. An empty value counts as 0, as an empty text or as FALSE,
     * depending on the other value. Returns -1, 0 or 1.
     */
    public int compare(AS other)
    {
        int type = m_eType;
        int otherType = other.m_eType;
        if (type == 0) {
            // An empty side takes the other side's type, e.g. empty against text compares "" with
            // the text; two empty values compare as the numbers 0 and 0.
            type = otherType == 0 ? 1 : otherType;
        }
        if (otherType == 0) {
            otherType = type;
        }
        if (type != otherType) {
            // The type codes give the order: number 1, text 2, logical 3, error 4.
            return type < otherType ? -1 : 1;
        }
        if (type == 2) {
            String a = m_eType == 0 || m_text == null ? "" : m_text.toString();
            String b = other.m_eType == 0 || other.m_text == null ? "" : other.m_text.toString();
            int c = a.compareToIgnoreCase(b);
            return c < 0 ? -1 : c > 0 ? 1 : 0;
        }
        // An empty side counts as 0, e.g. empty against FALSE gives 0 and empty against -1 gives
        // 1.
        double a = m_eType == 0 ? 0 : m_nNumber;
        double b = other.m_eType == 0 ? 0 : other.m_nNumber;
        return a < b ? -1 : a > b ? 1 : 0;
    }

    /**
     * Orders two values for sorting: by type (numbers, texts, logicals, errors), then by value;
     * texts are compared with the group's collation when useCollation is set, otherwise by
     * character code, and letter case decides last unless ignoreCase is set. Returns a negative,
     * zero or positive number.
     */
    public int compare(CC group, AS other, boolean ignoreCase, boolean useCollation)
    {
        // The passes run in a fixed order: types decide before values, and values before letter
        // case.
        for (int pass = 0; pass < 3; pass++) {
            int res = multiPassCompare(pass, group, other, ignoreCase, useCollation);
            if (res != 0) {
                return res;
            }
        }
        return 0;
    }

    /**
     * One level of compare(group, other, ignoreCase, useCollation): pass 0 the types, pass 1 the
     * values with texts ignoring case, pass 2 the letter case of texts. Sorting by several keys
     * runs each pass over all keys before the next pass.
     */
    public int multiPassCompare(int pass, CC group, AS other, boolean ignoreCase, boolean useCollation)
    {
        // Empty ranks 5, after errors, whereas compare(AS) lets it take the other value's type.
        int type = sortRank(m_eType);
        int otherType = sortRank(other.m_eType);
        if (pass == 0) {
            return type - otherType;
        }
        if (type != otherType) {
            // Types that differ were already told apart in pass 0, so later passes report them
            // equal.
            return 0;
        }
        if (m_eType == 2) {
            // With ignoreCase set, letter case never decides.
            if (pass == 2 && ignoreCase) {
                return 0;
            }
            boolean caseOnly = pass == 2;
            if (useCollation) {
                OJ comparator = group.getStringComparator();
                // Both texts must be non-null here; the last argument is true in pass 1 and false
                // in pass 2.
                return comparator.compare(m_text.m_chars, m_text.m_nLength, other.m_text.m_chars,
                    other.m_text.m_nLength, !caseOnly);
            }
            String a = m_text.toString();
            String b = other.m_text.toString();
            // Pass 2 compares character codes, e.g. "A" sorts before "a".
            return caseOnly ? a.compareTo(b) : a.compareToIgnoreCase(b);
        }
        if (pass == 2) {
            return 0;
        }
        // Logicals compare as 1 and 0, errors by their code.
        return m_nNumber < other.m_nNumber ? -1 : m_nNumber > other.m_nNumber ? 1 : 0;
    }

    /**
     * Sort order of the value types: numbers, texts, logicals, errors, empty.
     */
    private static int sortRank(short type)
    {
        return type == 0 ? 5 : type;
    }

    /**
     * Converts typed text into a value: a number (with the group's decimal and thousands
     * separators, a sign or parentheses, an exponent, a trailing %, a currency sign), a date or
     * time, TRUE or FALSE, or an error text. When formatIndex is given and the text implies a
     * built-in value format (#,##0 3/4, currency 5/7, 0% 9/10, 0.00E+00 11, dates and times
     * 14 to 22), formatIndex[0] receives its index. Returns false, leaving the value unchanged,
     * when the text is none of these.
     */
    public boolean stringToNumber(CC group, T_2 text, short[] formatIndex)
    {
        // Parser text is read from its read position, clamped to the length.
        int start = text instanceof XJ ? Math.min(((XJ)text).m_nNext, text.m_nLength) : 0;
        // Surrounding whitespace is ignored.
        String s = new String(text.m_chars, start, text.m_nLength - start).trim();
        if (s.isEmpty()) {
            return false;
        }
        // Case does not matter: "true" also becomes TRUE.
        if (s.equalsIgnoreCase("TRUE") || s.equalsIgnoreCase("FALSE")) {
            setValue(s.equalsIgnoreCase("TRUE"));
            return true;
        }
        for (int i = 0; i < ERROR_TEXTS.length; i++) {
            if (s.equalsIgnoreCase(ERROR_TEXTS[i])) {
                setError((short)(i + 1));
                return true;
            }
        }
        E_2 info = group.getBasicLocaleInfo();
        // Number comes before date, so text that reads as both becomes a plain number.
        NumberText n = NumberText.parse(s, info.m_ctDecimalSeparator, info.m_ctThousandsSeparator);
        if (n != null) {
            setValue(n.value);
            // formatIndex stays untouched when no format is implied, so callers must preset it.
            if (formatIndex != null && n.format >= 0) {
                formatIndex[0] = (short)n.format;
            }
            return true;
        }
        CZ date = new CZ();
        char[] chars = s.toCharArray();
        if (date.parse(chars, 0, chars.length, formatIndex, group.getExtendedLocaleInfo())) {
            setValue(date.m_nNumber);
            return true;
        }
        return false;
    }

    /**
     * A number read from text, with the built-in value format its writing implies (-1 for none).
     */
    static final class NumberText
    {
        double value;
        int format = -1;

        /**
         * Reads the whole text as a number or returns null.
         */
        static NumberText parse(String s, char decimal, char thousands)
        {
            int i = 0, end = s.length();
            boolean negative = false, parens = false, bracketed = false, percent = false, currency = false;
            // leading sign, parenthesis and currency sign, in any order
            for (boolean more = true; more && i < end; ) {
                char c = s.charAt(i);
                // Only one sign, and never together with a parenthesis, so "(-5)" and "-(5)" are
                // no numbers.
                if ((c == '-' || c == '+') && !negative && !parens) {
                    negative = c == '-';
                    i++;
                } else if (c == '(' && !parens && !negative) {
                    // bracketed remembers the '(' after the closing ')' clears parens.
                    parens = bracketed = true;
                    i++;
                } else if (isCurrency(c) && !currency) {
                    currency = true;
                    i++;
                } else if (c == ' ' && i > 0) {
                    // Spaces are skipped only after the first mark, e.g. "$ 5".
                    i++;
                } else {
                    more = false;
                }
            }
            // trailing parenthesis, percent and currency sign
            for (boolean more = true; more && end > i; ) {
                char c = s.charAt(end - 1);
                if (c == ')' && parens) {
                    parens = false;
                    end--;
                } else if (c == '%' && !percent) {
                    percent = true;
                    end--;
                } else if (isCurrency(c) && !currency) {
                    currency = true;
                    end--;
                } else if (c == ' ') {
                    end--;
                } else {
                    more = false;
                }
            }
            // An unmatched '(' or nothing between the marks is no number, e.g. "(5" or "$".
            if (parens || i >= end) {
                return null;
            }
            StringBuilder digits = new StringBuilder();
            boolean grouped = false, exponent = false, any = false;
            int decimals = -1;
            int groupLength = -1;
            for (; i < end; i++) {
                char c = s.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits.append(c);
                    any = true;
                    if (decimals >= 0) {
                        decimals++;
                    } else if (groupLength >= 0) {
                        groupLength++;
                    }
                } else if (c == thousands && decimals < 0 && any && thousands != decimal) {
                    // every group after a thousands separator has three digits
                    if (groupLength >= 0 && groupLength != 3) {
                        return null;
                    }
                    grouped = true;
                    // groupLength restarts for each group; the digits before the first separator
                    // are not counted.
                    groupLength = 0;
                } else if (c == decimal && decimals < 0) {
                    if (groupLength >= 0 && groupLength != 3) {
                        return null;
                    }
                    groupLength = -1;
                    // The decimal separator becomes '.' for parseDouble, whatever the locale's
                    // character.
                    digits.append('.');
                    decimals = 0;
                } else if ((c == 'e' || c == 'E') && any && i + 1 < end) {
                    if (groupLength >= 0 && groupLength != 3) {
                        return null;
                    }
                    // An optional sign, then only digits to the end, e.g. "1.5E-3" reads as
                    // 0.0015.
                    int j = i + 1;
                    if (s.charAt(j) == '+' || s.charAt(j) == '-') {
                        j++;
                    }
                    if (j == end) {
                        return null;
                    }
                    for (int k = j; k < end; k++) {
                        if (s.charAt(k) < '0' || s.charAt(k) > '9') {
                            return null;
                        }
                    }
                    digits.append('E').append(s, i + 1, end);
                    exponent = true;
                    groupLength = -1;
                    // Setting i to end ends the loop, since the exponent was taken whole.
                    i = end;
                } else {
                    return null;
                }
            }
            // A short last group fails, e.g. with ',' as separator "12,34"; "1,234" reads as 1234
            // with format 3.
            if (!any || (groupLength >= 0 && groupLength != 3)) {
                return null;
            }
            NumberText n = new NumberText();
            try {
                n.value = Double.parseDouble(digits.toString());
            } catch (NumberFormatException e) {
                return null;
            }
            // Overflow such as "1E999" parses to infinity and is rejected.
            if (Double.isInfinite(n.value)) {
                return null;
            }
            // Sign and parentheses never occur together, so the value is negated at most once.
            if (negative || bracketed) {
                n.value = -n.value;
            }
            boolean fraction = decimals > 0;
            // Percent wins over currency, currency over exponent, exponent over grouping, e.g.
            // "$1,000" gets format 5.
            if (percent) {
                // E.g. "12.5%" gives 0.125 with format 10, and "50%" gives 0.5 with format 9.
                n.value /= 100;
                n.format = fraction ? 10 : 9;
            } else if (currency) {
                n.format = fraction ? 7 : 5;
            } else if (exponent) {
                n.format = 11;
            } else if (grouped) {
                n.format = fraction ? 4 : 3;
            }
            return n;
        }

        static boolean isCurrency(char c)
        {
            // Any Unicode currency symbol counts, e.g. '$' or '€'.
            return Character.getType(c) == Character.CURRENCY_SYMBOL;
        }
    }
}
