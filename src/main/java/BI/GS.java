/*
 * Holds a value format code and turns numbers, text, booleans and errors into display text through
 * it. parse maps the locale's separators to '.' and ',', splits the code at ';' into at most four
 * Sections, tokenizes each with Section.parse and classifies its tokens with Section.resolve; only
 * when all succeed are the canonical code and the sections stored together. format and
 * setPrecisionAsDisplayed pick the section for a number with select and write or round through it,
 * and unparse maps the separators back. Until a parse succeeds m_sections is null and numbers use
 * general form; copies made by sharedCopy share the same sections array.
 */
package BI;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * A value (number) format, kept in the book's pool of formats. Its code is the usual format
 * code, stored with '.' as decimal point and ',' as thousands separator: up to four sections
 * "positive;negative;zero;text", each made of digit placeholders (0 # ?), decimal point,
 * thousands separator or scaling commas, %, exponents (E+ E-), fractions (# ?/?), date and time
 * fields (y m d h s, AM/PM, [h] [m] [s]), the text placeholder @, literals ("text", \c, and
 * characters such as $ - + ( ) : space), "_x" (a space as wide as x), "*x" (fill) and bracketed
 * colours and conditions ([Red], [>=100]). "General" shows numbers in general form.
 * <p>
 * getType() tells the kind of the format: 1 text, 2 general, 3 number, 4 currency, 5 percent,
 * 6 scientific, 7 fraction, 8 date (with or without time), 9 not defined yet (no code parsed),
 * 10 time.
 */
public class GS extends YF
{
    /**
     * Kind codes kept in Section.type and returned by getType; GENERAL also covers sections of
     * literals only, and UNDEFINED is only returned while no code has been parsed.
     */
    private static final short TYPE_TEXT = 1;
    private static final short TYPE_GENERAL = 2;
    private static final short TYPE_NUMBER = 3;
    private static final short TYPE_CURRENCY = 4;
    private static final short TYPE_PERCENT = 5;
    private static final short TYPE_SCIENTIFIC = 6;
    private static final short TYPE_FRACTION = 7;
    private static final short TYPE_DATE = 8;
    private static final short TYPE_UNDEFINED = 9;
    private static final short TYPE_TIME = 10;

    /**
     * Weekday names starting from Sunday; formatDate indexes them with (serial + 6) % 7 for dddd
     * and takes the first three letters for ddd.
     */
    private static final String[] DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
        "Friday", "Saturday" };

    /** Code of the format among the built-in formats of the file format. */
    public int m_nIndexCode;
    /**
     * Takes part in compare and equals alongside the code, and is copied by sharedCopy.
     */
    public boolean m_bHidden;
    /** A number format of the locale's currency formats: counts as currency. */
    public boolean m_bAssumeCurrencyType;

    /** The code with '.' and ',' separators, null before parse. */
    private String m_code;
    /**
     * The parsed sections in code order, one to four of them, or null until a parse succeeds.
     * Section 0 decides getType and isTime, and select picks among the first three for numbers.
     */
    private Section[] m_sections;

    /**
     * Leaves code and sections null, so getType answers 9, unparse writes General and numbers show
     * in general form until parse succeeds.
     */
    public GS(int indexCode, boolean hidden)
    {
        m_nIndexCode = indexCode;
        m_bHidden = hidden;
    }

    protected void sharedCopy(II_2 src, EI ei)
    {
        // Takes every field of the source; the cast throws ClassCastException when the source is
        // no GS.
        GS o = (GS)src;
        m_nIndexCode = o.m_nIndexCode;
        m_bHidden = o.m_bHidden;
        m_bAssumeCurrencyType = o.m_bAssumeCurrencyType;
        m_code = o.m_code;
        // sections are not changed after parse, so they can be shared
        m_sections = o.m_sections;
    }

    /**
     * 0 when the other format has the same code and flags, otherwise non-zero.
     */
    public int compare(II_2 other)
    {
        // Any other kind of object counts as different, with 1.
        if (!(other instanceof GS)) {
            return 1;
        }
        GS o = (GS)other;
        // Before parse the code is null: two formats then match only when both codes are null and
        // the hidden flags agree, and a null code never matches a parsed one.
        if (m_code == null || o.m_code == null) {
            return m_code == o.m_code && m_bHidden == o.m_bHidden ? 0 : 1;
        }
        // Codes are canonical, so the same format entered with different locale separators
        // compares equal. A different code gives the string order, negative or positive; equal
        // codes fall back to 0 or 1 on the flags.
        int c = m_code.compareTo(o.m_code);
        if (c != 0) {
            return c;
        }
        return m_bHidden == o.m_bHidden && m_bAssumeCurrencyType == o.m_bAssumeCurrencyType ? 0 : 1;
    }

    public boolean equals(Object other)
    {
        // Agrees with compare, and hashCode hashes the code alone, so equal formats, which always
        // have equal codes, get equal hashes.
        return other instanceof GS && compare((GS)other) == 0;
    }

    public int hashCode()
    {
        return m_code == null ? 0 : m_code.hashCode();
    }

    public boolean isHidden()
    {
        return m_bHidden;
    }

    public short getType()
    {
        if (m_sections == null) {
            return TYPE_UNDEFINED;
        }
        // Only the first section decides the kind: "0;[Red]0%" is a number format, 3. A flagged
        // number section reports currency, so "#,##0.00" with m_bAssumeCurrencyType gives 4.
        short type = m_sections[0].type;
        if (m_bAssumeCurrencyType && type == TYPE_NUMBER) {
            return TYPE_CURRENCY;
        }
        return type;
    }

    public boolean isDateOrTime()
    {
        // True for 8 and 10; a format that mixes a date with hours, such as "d/m/yy h:mm", is type
        // 8 and counts too.
        short type = getType();
        return type == TYPE_DATE || type == TYPE_TIME;
    }

    /**
     * Whether the format shows a time of day (hours, minutes, seconds or AM/PM).
     */
    public boolean isTime()
    {
        // False before parse; unlike getType, a date with hours such as "yy-mm-dd hh:mm" answers
        // true here.
        return m_sections != null && m_sections[0].hasTime;
    }

    /**
     * Reads the code from the buffer, written with the decimal and thousands separators of
     * info. Returns false, keeping the previous code, when the code is not understood; then
     * errorPos[0] (if given) receives the position of the offending character.
     */
    public boolean parse(CC group, T_2 code, int[] errorPos, E_2 info)
    {
        // The text is converted to the canonical separators first: with ',' as decimal and '.' as
        // thousands separator, "#.##0,00" becomes "#,##0.00".
        String text = code.toString();
        String canonical = mapSeparators(text, info.m_ctDecimalSeparator, info.m_ctThousandsSeparator, '.', ',');
        ArrayList<Section> sections = new ArrayList<Section>();
        // pos is shared with Section.parse, which leaves it at the ';' ending each section, at the
        // end of the code, or at the error.
        int[] pos = new int[1];
        // Each round parses one section. An empty code gives one general section, and a code
        // ending in ';' gives an empty last section: "0;" yields two sections, the second empty.
        while (true) {
            Section s = Section.parse(canonical, pos);
            // A fifth section is parsed before it is rejected, so errorPos then points past it, at
            // its ';' or the end of the code.
            if (s == null || sections.size() == 4) {
                if (errorPos != null) {
                    errorPos[0] = pos[0];
                }
                return false;
            }
            sections.add(s);
            if (pos[0] >= canonical.length()) {
                break;
            }
            // skip the ';'
            pos[0]++;
        }
        // Code and sections are replaced together and only here, so a failed parse leaves the
        // previous format working unchanged.
        m_code = canonical;
        m_sections = sections.toArray(new Section[sections.size()]);
        return true;
    }

    /**
     * Writes the code into the buffer (replacing its content) with the decimal and thousands
     * separators of info.
     */
    public void unparse(CC group, E_2 info, T_2 out)
    {
        // The buffer is cleared even when nothing was parsed, and a null code is written as
        // General.
        out.clear();
        String code = m_code == null ? "General" : m_code;
        // Reverses the mapping of parse: canonical '.' and ',' become the locale's decimal and
        // thousands separators, outside quotes, brackets and escapes.
        out.append(mapSeparators(code, '.', ',', info.m_ctDecimalSeparator, info.m_ctThousandsSeparator));
    }

    /**
     * Writes the value as shown through this format into the buffer, replacing its content.
     * Two-digit years are written with four digits when the buffer asks for it
     * (PZ.setAllYearsYYYY).
     */
    public void format(CC group, AS value, PZ out)
    {
        // The separators come from the group's locale, not from the buffer. The value's type picks
        // the path: 1 number, 2 text, 3 boolean, 4 error; any other type writes nothing and leaves
        // the buffer empty.
        out.clear();
        E_2 info = group.getBasicLocaleInfo();
        char decimal = info.m_ctDecimalSeparator;
        char thousands = info.m_ctThousandsSeparator;
        StringBuilder sb = new StringBuilder();
        switch (value.m_eType) {
        case 1:
            formatNumber(value.m_nNumber, decimal, thousands, out.isAllYearsYYYY(), sb);
            break;
        case 2:
            formatText(value.m_text == null ? "" : value.m_text.toString(), sb);
            break;
        case 3:
            // Any non-zero number counts as TRUE; booleans ignore the format.
            sb.append(value.m_nNumber != 0 ? "TRUE" : "FALSE");
            break;
        case 4:
            // Errors also ignore the format and are written as the text AS.errorText gives for
            // their code.
            sb.append(AS.errorText((int)value.m_nNumber));
            break;
        default:
            break;
        }
        out.append(sb.toString());
    }

    /**
     * Rounds the number of the value to the precision this format shows.
     */
    public void setPrecisionAsDisplayed(CC group, AS value)
    {
        // Only numbers are rounded; text, booleans and errors are left as they are.
        if (!value.isNumber()) {
            return;
        }
        double v = value.m_nNumber;
        if (m_sections == null) {
            // Without parsed sections the number is rounded to what general form shows, e.g. 1/3
            // becomes 0.333333333.
            value.m_nNumber = roundGeneral(v);
            return;
        }
        int[] index = new int[1];
        Section s = select(v, index);
        // No section matched the conditions, so the number is left as it is.
        if (s == null) {
            return;
        }
        switch (s.type) {
        case TYPE_GENERAL:
            value.m_nNumber = roundGeneral(v);
            break;
        case TYPE_NUMBER:
        case TYPE_CURRENCY:
        case TYPE_PERCENT: {
            // Rounds in the shown scale: for "0.0%" and 0.1234, scaled is 12.34, rounded 12.3 and
            // the stored value 0.123. BigDecimal(double) keeps the exact binary value, so a
            // decimal tie such as 2.675, stored slightly below, rounds down.
            double scaled = s.scale(v);
            double rounded = new BigDecimal(scaled).setScale(s.fracDigits, RoundingMode.HALF_UP).doubleValue();
            value.m_nNumber = s.unscale(rounded);
            break;
        }
        case TYPE_SCIENTIFIC: {
            // Zero is kept as it is. For "0.00E+00" and 12345, exponentOf gives 4, the mantissa
            // 1.2345 rounds to 1.23 and the value becomes 12300.
            if (v != 0) {
                int exp = s.exponentOf(Math.abs(v));
                BigDecimal m = new BigDecimal(v).movePointLeft(exp).setScale(s.fracDigits, RoundingMode.HALF_UP);
                value.m_nNumber = m.movePointRight(exp).doubleValue();
            }
            break;
        }
        case TYPE_FRACTION: {
            // The fraction is worked out on the absolute value and the sign put back: "# ?/?"
            // turns 2.3 into 2 2/7, stored as 2.2857142857...
            long[] f = s.fraction(Math.abs(v));
            double r = f[0] + (f[2] == 0 ? 0 : (double)f[1] / f[2]);
            value.m_nNumber = v < 0 ? -r : r;
            break;
        }
        default:
            break;
        }
    }

    /**
     * The section that shows the number, or null. index[0] receives its index.
     */
    private Section select(double v, int[] index)
    {
        // Conditions count only in the first three sections; the fourth is for text.
        int n = m_sections.length;
        boolean conditions = false;
        for (int i = 0; i < n && i < 3; i++) {
            if (m_sections[i].condOp != null) {
                conditions = true;
            }
        }
        if (conditions) {
            // With any condition present, sections are tried in order and the first whose
            // condition holds, or that has none, wins; reaching a text section stops the search.
            // Under "[>=100]0.0;[<0]-0;0", 250 takes the first section, -3 the second and 5 the
            // third.
            for (int i = 0; i < n && i < 3; i++) {
                Section s = m_sections[i];
                if (s.type == TYPE_TEXT) {
                    break;
                }
                if (s.condOp == null || s.matches(v)) {
                    index[0] = i;
                    return s;
                }
            }
            // No section fits, e.g. 50 under "[>=100]0;[<0]0": formatNumber then writes '#' and
            // setPrecisionAsDisplayed leaves the number unrounded.
            return null;
        }
        // Without conditions the sign decides: negatives go to the second section and zero to the
        // third when those exist and are not text sections, otherwise the first is used. With
        // "0;(0);\"zero\"", -5 takes index 1 and 0 takes index 2; with "0;(0)", 0 takes index 0.
        int i = 0;
        if (v < 0 && n >= 2 && m_sections[1].type != TYPE_TEXT) {
            i = 1;
        } else if (v == 0 && n >= 3 && m_sections[2].type != TYPE_TEXT) {
            i = 2;
        }
        if (m_sections[i].type == TYPE_TEXT) {
            i = 0;
        }
        index[0] = i;
        return m_sections[i];
    }

    private void formatNumber(double v, char decimal, char thousands, boolean yyyy, StringBuilder sb)
    {
        if (m_sections == null) {
            sb.append(general(v, decimal));
            return;
        }
        int[] index = new int[1];
        Section s = select(v, index);
        if (s == null) {
            // No section matched a condition: the number shows as a single '#'.
            sb.append('#');
            return;
        }
        // A negative number in its own section shows without sign; the section writes it.
        boolean negative = v < 0;
        // Index 1 without a condition is the negatives section, which writes any sign itself from
        // its literals: "0;(0)" shows -5 as (5).
        boolean ownSection = index[0] == 1 && s.condOp == null;
        double abs = Math.abs(v);
        if (s.type == TYPE_TEXT) {
            // a number in a text format shows in general form
            sb.append(general(v, decimal));
            return;
        }
        // Dates and times skip the sign logic; a number CZ.isValidDate rejects is shown as eight
        // '#' instead.
        if (s.type == TYPE_DATE || s.type == TYPE_TIME) {
            if (!s.formatDate(v, yyyy, decimal, sb)) {
                sb.setLength(0);
                sb.append("########");
            }
            return;
        }
        // A negative number outside its own section gets a '-' unless the shown digits round to
        // zero: with "0.0", -0.06 shows -0.1 but -0.04 shows 0.0.
        if (negative && !ownSection && s.condOp == null && s.showsNumber()) {
            // the sign is dropped when the number rounds to zero
            if (!s.roundsToZero(abs)) {
                sb.append('-');
            }
        } else if (negative && s.condOp != null && s.showsNumber()) {
            sb.append('-');
        }
        // The section writes the absolute value; the sign, if any, is already in place.
        s.formatNumber(abs, decimal, thousands, sb);
    }

    private void formatText(String text, StringBuilder sb)
    {
        // The text section is the fourth one, otherwise a last section of text type, otherwise a
        // single section that holds @ but has another type; with none, the text shows as it is.
        Section s = null;
        if (m_sections != null) {
            if (m_sections.length >= 4) {
                s = m_sections[3];
            } else if (m_sections[m_sections.length - 1].type == TYPE_TEXT) {
                s = m_sections[m_sections.length - 1];
            } else if (m_sections.length == 1 && m_sections[0].hasAt) {
                s = m_sections[0];
            }
        }
        if (s == null) {
            sb.append(text);
            return;
        }
        // Only @ and literal tokens write; digit placeholders and other tokens add nothing, so
        // "\"Item: \"@" shows abc as Item: abc.
        for (Token t : s.tokens) {
            if (t.kind == Token.AT) {
                sb.append(text);
            } else if (t.kind == Token.LIT) {
                sb.append(t.text);
            }
        }
    }

    /**
     * A number in general form: up to 11 characters, with up to 10 significant digits, in
     * scientific form when it is too large or too small.
     */
    static String general(double v, char decimal)
    {
        // Zero is written as 0 on its own, with no decimal point.
        if (v == 0) {
            return "0";
        }
        // NaN and infinities have no general form and show as #NUM!.
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return "#NUM!";
        }
        double abs = Math.abs(v);
        String sign = v < 0 ? "-" : "";
        // Plain form is tried for 1e-9 <= |v| < 1e11: the number gets 10 minus its integer digit
        // count decimals (below 1 counts as one integer digit), so 1/3 gives 0.333333333 and
        // 0.00123456789 gives 0.001234568.
        if (abs < 1e11 && abs >= 1e-9) {
            BigDecimal b = new BigDecimal(abs);
            int intDigits = abs < 1 ? 1 : b.toBigInteger().toString().length();
            int decimals = Math.max(0, 10 - intDigits);
            BigDecimal r = b.setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros();
            // Rounding can carry the number past 11 integer digits: 99999999999.6 rounds to
            // 100000000000, so it falls through to scientific form.
            if (r.signum() != 0 && r.precision() - r.scale() <= 11) {
                // stripTrailingZeros can leave a negative scale, as for 1000; the scale is set
                // back to 0 before the text is written.
                String plain = r.scale() < 0 ? r.setScale(0).toPlainString() : r.toPlainString();
                // The length counts the decimal point too, so 12345678901, 11 characters, is
                // written plain.
                if (plain.length() <= 11) {
                    return sign + plain.replace('.', decimal);
                }
            }
        }
        // scientific with up to 5 decimals
        int exp = (int)Math.floor(Math.log10(abs));
        // Five mantissa decimals at most: 123456789012 becomes 1.23457E+11 and 0.000000000123
        // becomes 1.23E-10.
        BigDecimal m = new BigDecimal(abs).movePointLeft(exp).setScale(5, RoundingMode.HALF_UP);
        // Rounding the mantissa may reach 10, as 9.999999e20 does; the exponent then grows by one
        // and the mantissa is rounded again, giving 1E+21.
        if (m.compareTo(BigDecimal.TEN) >= 0) {
            exp++;
            m = new BigDecimal(abs).movePointLeft(exp).setScale(5, RoundingMode.HALF_UP);
        }
        String mant = m.stripTrailingZeros().toPlainString().replace('.', decimal);
        // The exponent has at least two digits and always a sign.
        String e = Integer.toString(Math.abs(exp));
        return sign + mant + "E" + (exp < 0 ? "-" : "+") + (e.length() < 2 ? "0" + e : e);
    }

    /**
     * The number rounded as general form shows it.
     */
    private static double roundGeneral(double v)
    {
        // Formats with '.' so Double.parseDouble can read the text back; #NUM! for NaN or infinity
        // fails to parse and returns the number unchanged.
        String s = general(v, '.');
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return v;
        }
    }

    /**
     * Swaps separators outside quoted text, escaped characters and brackets.
     */
    private static String mapSeparators(String code, char fromDecimal, char fromThousands, char toDecimal, char toThousands)
    {
        // Same separators on both sides: the code is returned as it is.
        if (fromDecimal == toDecimal && fromThousands == toThousands) {
            return code;
        }
        StringBuilder sb = new StringBuilder(code.length());
        boolean quoted = false, bracket = false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            // Quoted text and bracketed parts, such as the value in [>=1.5] or a [$...] currency,
            // are copied unchanged up to and including the closing mark.
            if (quoted) {
                quoted = c != '"';
            } else if (bracket) {
                bracket = c != ']';
            } else if (c == '"') {
                quoted = true;
            } else if (c == '[') {
                bracket = true;
            } else if (c == '\\' || c == '_' || c == '*') {
                sb.append(c);
                if (i + 1 < code.length()) {
                    sb.append(code.charAt(++i));
                }
                continue;
            } else if (c == fromDecimal) {
                c = toDecimal;
            } else if (c == fromThousands) {
                c = toThousands;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * One element of a section.
     */
    private static final class Token
    {
        /**
         * Kinds; resolve later replaces every COMMA with GROUP, SCALE or LIT, and may turn POINT,
         * SLASH, EXP, PERCENT, DIGIT and MONTH tokens into other kinds or drop them.
         */
        static final int LIT = 0;
        static final int DIGIT = 1;      // text: "0", "#" or "?"
        static final int POINT = 2;
        static final int GROUP = 3;      // thousands separator between integer digits
        static final int SCALE = 4;      // comma after the digits: divides by 1000
        static final int PERCENT = 5;
        static final int EXP = 6;        // text: "E+" or "E-"
        static final int SLASH = 7;
        static final int AT = 8;
        static final int YEAR = 9;       // n: number of letters
        static final int MONTH = 10;
        static final int DAY = 11;
        static final int HOUR = 12;
        static final int MINUTE = 13;
        static final int SECOND = 14;
        static final int AMPM = 15;      // text: "AM/PM" or "A/P" as written
        static final int ELAPSED = 16;   // text: "h", "m" or "s"; n: width
        static final int FRACSEC = 17;   // n: number of digits
        static final int GENERAL = 18;
        static final int COMMA = 19;     // unresolved ',' while parsing

        final int kind;
        /**
         * Mutable: literal() appends to the last literal's text, and resolveNumber cuts a fixed
         * denominator's digits from the front.
         */
        String text;
        /**
         * A count whose meaning depends on kind: letters for date fields, width for elapsed time,
         * digits for fractions of a second; 0 otherwise.
         */
        int n;

        Token(int kind, String text, int n)
        {
            this.kind = kind;
            this.text = text;
            this.n = n;
        }
    }

    /**
     * One section of a format code.
     */
    private static final class Section
    {
        final ArrayList<Token> tokens = new ArrayList<Token>();
        /**
         * Operator such as "<" or ">=" of a bracketed condition, or null; with a repeated
         * condition the last one counts.
         */
        String condOp;
        double condValue;
        short type;
        boolean hasTime;
        boolean hasAt;
        boolean hasAmPm;
        /**
         * Number of % tokens; each multiplies the shown value by 100 in scale().
         */
        int percents;
        /**
         * Number of scaling commas; each divides the shown value by 1000.
         */
        int scales;
        /**
         * Digit placeholders after the decimal point, up to any exponent; numbers are rounded to
         * this many decimals.
         */
        int fracDigits;
        /**
         * Set when a comma lies between integer placeholders, so the integer part is grouped in
         * threes.
         */
        boolean grouping;
        /** Index of the EXP token, of the SLASH token, or -1. */
        int expAt = -1;
        int slashAt = -1;
        /** Fixed denominator of a fraction, or 0. */
        int denominator;
        /**
         * Number of denominator placeholders, e.g. 2 for "?/??", which allows denominators up to
         * 99; 0 with a fixed denominator.
         */
        int denominatorDigits;

        /**
         * Parses the section starting at pos[0], leaving pos[0] at the ';' or end after it;
         * returns null with pos[0] at the error.
         */
        static Section parse(String code, int[] pos)
        {
            Section s = new Section();
            int i = pos[0];
            int end = code.length();
            boolean hasCurrency = false;
            // Reads one character or construct per round until the ';' that ends the section,
            // which stays unread for GS.parse to skip.
            while (i < end && code.charAt(i) != ';') {
                char c = code.charAt(i);
                char lc = Character.toLowerCase(c);
                if (c == '"') {
                    int close = code.indexOf('"', i + 1);
                    if (close < 0) {
                        pos[0] = i;
                        return null;
                    }
                    String quoted = code.substring(i + 1, close);
                    s.literal(quoted);
                    // A quoted text starting with a currency symbol marks the section as currency,
                    // e.g. "\"$\"0.00".
                    if (quoted.length() > 0 && Character.getType(quoted.charAt(0)) == Character.CURRENCY_SYMBOL) {
                        hasCurrency = true;
                    }
                    i = close + 1;
                } else if (c == '\\') {
                    if (i + 1 >= end) {
                        pos[0] = i;
                        return null;
                    }
                    // The escaped character is a literal whatever it is, so \d writes d instead of
                    // a day.
                    s.literal(String.valueOf(code.charAt(i + 1)));
                    i += 2;
                } else if (c == '_') {
                    // a space as wide as the next character
                    if (i + 1 >= end) {
                        pos[0] = i;
                        return null;
                    }
                    s.literal(" ");
                    // Steps over the width character as well; only the one space is written.
                    i += 2;
                } else if (c == '*') {
                    // fill with the next character: written once
                    if (i + 1 >= end) {
                        pos[0] = i;
                        return null;
                    }
                    // No token is added for the '*' or for the character after it.
                    i += 2;
                } else if (c == '[') {
                    int close = code.indexOf(']', i + 1);
                    if (close < 0) {
                        pos[0] = i;
                        return null;
                    }
                    String inner = code.substring(i + 1, close);
                    // Bracket content bracket() does not know fails the parse at the '['.
                    if (!s.bracket(inner)) {
                        pos[0] = i;
                        return null;
                    }
                    // [$sym-lcid] with a symbol marks currency; [$-lcid], a locale alone, does
                    // not.
                    if (inner.startsWith("$") && inner.length() > 1 && inner.charAt(1) != '-') {
                        hasCurrency = true;
                    }
                    i = close + 1;
                } else if (code.regionMatches(true, i, "General", 0, 7)) {
                    s.tokens.add(new Token(Token.GENERAL, null, 0));
                    i += 7;
                } else if (code.regionMatches(true, i, "AM/PM", 0, 5)) {
                    // The original case is kept: formatDate writes the letters of A/P as written.
                    s.tokens.add(new Token(Token.AMPM, code.substring(i, i + 5), 0));
                    s.hasAmPm = true;
                    i += 5;
                } else if (code.regionMatches(true, i, "A/P", 0, 3)) {
                    s.tokens.add(new Token(Token.AMPM, code.substring(i, i + 3), 0));
                    s.hasAmPm = true;
                    i += 3;
                } else if (c == '0' || c == '#' || c == '?') {
                    s.tokens.add(new Token(Token.DIGIT, String.valueOf(c), 0));
                    i++;
                } else if (c == '.') {
                    // after seconds: fractions of a second
                    if (s.lastDateToken() == Token.SECOND || s.lastDateToken() == Token.ELAPSED) {
                        int n = 0;
                        while (i + 1 + n < end && code.charAt(i + 1 + n) == '0') {
                            n++;
                        }
                        if (n > 0) {
                            // A point after seconds, with only literals between, followed by zeros
                            // gives fractions of a second, at most three digits: "ss.00" shows
                            // hundredths.
                            s.tokens.add(new Token(Token.FRACSEC, null, Math.min(n, 3)));
                            i += 1 + n;
                            continue;
                        }
                    }
                    // Not after seconds, or with no zeros following: a decimal point for now,
                    // which resolve may still make a literal.
                    s.tokens.add(new Token(Token.POINT, null, 0));
                    i++;
                } else if (c == ',') {
                    // Whether a comma groups, scales or is a literal is settled in resolve, once
                    // all tokens are known.
                    s.tokens.add(new Token(Token.COMMA, null, 0));
                    i++;
                } else if (c == '%') {
                    s.tokens.add(new Token(Token.PERCENT, null, 0));
                    // The % sign gets its own literal token after the PERCENT token, so it is
                    // written where it stands.
                    s.literalPercent();
                    i++;
                } else if ((c == 'E' || c == 'e') && i + 1 < end && (code.charAt(i + 1) == '+' || code.charAt(i + 1) == '-')) {
                    s.tokens.add(new Token(Token.EXP, "E" + code.charAt(i + 1), 0));
                    i += 2;
                } else if (c == '/') {
                    s.tokens.add(new Token(Token.SLASH, null, 0));
                    i++;
                } else if (c == '@') {
                    s.tokens.add(new Token(Token.AT, null, 0));
                    s.hasAt = true;
                    i++;
                } else if (lc == 'y' || lc == 'm' || lc == 'd' || lc == 'h' || lc == 's') {
                    // A run of the same letter, in any case, makes one token whose n is the run
                    // length: "mmmm" is MONTH with n 4. Every m starts as a month; resolve turns
                    // some into minutes.
                    int n = 1;
                    while (i + n < end && Character.toLowerCase(code.charAt(i + n)) == lc) {
                        n++;
                    }
                    int kind = lc == 'y' ? Token.YEAR : lc == 'm' ? Token.MONTH : lc == 'd' ? Token.DAY
                        : lc == 'h' ? Token.HOUR : Token.SECOND;
                    s.tokens.add(new Token(kind, null, n));
                    i += n;
                } else if (c == 'b' || c == 'B') {
                    // Buddhist years (b, bb, bbbb) are written as years
                    int n = 1;
                    while (i + n < end && Character.toLowerCase(code.charAt(i + n)) == 'b') {
                        n++;
                    }
                    s.tokens.add(new Token(Token.YEAR, null, n));
                    i += n;
                } else if (Character.isLetter(c) && c < 128) {
                    // other Latin letters must be quoted or escaped
                    pos[0] = i;
                    // The parse fails at that letter, e.g. at the k of "0 kg"; letters beyond
                    // ASCII fall to the literal branch instead.
                    return null;
                } else {
                    // Other characters, such as - + ( ) : space or non-ASCII letters, are
                    // literals; a currency symbol among them marks currency.
                    if (Character.getType(c) == Character.CURRENCY_SYMBOL) {
                        hasCurrency = true;
                    }
                    s.literal(String.valueOf(c));
                    i++;
                }
            }
            // pos[0] now points at the ';' or the end of the code.
            pos[0] = i;
            if (!s.resolve(hasCurrency)) {
                return null;
            }
            return s;
        }

        void literal(String text)
        {
            // Adjacent literals merge into one token, so "# ?/16\" kg\"" holds one literal "16 kg"
            // after the slash, which resolveNumber can read a fixed denominator from.
            int n = tokens.size();
            if (n > 0 && tokens.get(n - 1).kind == Token.LIT) {
                tokens.get(n - 1).text += text;
            } else {
                tokens.add(new Token(Token.LIT, text, 0));
            }
        }

        /**
         * The % sign is written where it stands; its token only scales.
         */
        void literalPercent()
        {
            // Added directly rather than through literal(), so a previous literal is not extended
            // with the %.
            tokens.add(new Token(Token.LIT, "%", 0));
        }

        int lastDateToken()
        {
            // Looks back past literals only; any other token in between answers -1.
            for (int k = tokens.size() - 1; k >= 0; k--) {
                int kind = tokens.get(k).kind;
                if (kind >= Token.YEAR && kind <= Token.ELAPSED) {
                    return kind;
                }
                if (kind != Token.LIT) {
                    return -1;
                }
            }
            return -1;
        }

        /**
         * Reads a bracketed part: a colour, a condition, elapsed time or a locale/currency.
         */
        boolean bracket(String inner)
        {
            String lower = inner.toLowerCase();
            // [h], [mm], [sss] and the like are elapsed time, with the run length as width; only
            // runs of a single letter qualify.
            if (lower.matches("h+|m+|s+")) {
                tokens.add(new Token(Token.ELAPSED, lower.substring(0, 1), lower.length()));
                return true;
            }
            if (lower.startsWith("$")) {
                // [$sym-lcid]: the symbol is written, the locale is dropped
                int dash = inner.indexOf('-');
                String sym = dash < 0 ? inner.substring(1) : inner.substring(1, dash);
                if (!sym.isEmpty()) {
                    literal(sym);
                }
                return true;
            }
            if (lower.startsWith("<") || lower.startsWith(">") || lower.startsWith("=")) {
                // The operator is <, > or = optionally followed by = or >, e.g. <=, >=, <>; the
                // rest, trimmed, must parse as a double or the bracket fails.
                int k = 1;
                if (k < inner.length() && (inner.charAt(k) == '=' || inner.charAt(k) == '>')) {
                    k++;
                }
                try {
                    condValue = Double.parseDouble(inner.substring(k).trim());
                } catch (NumberFormatException e) {
                    return false;
                }
                condOp = inner.substring(0, k);
                return true;
            }
            // a colour: [Red], [Color10]; it does not change the text
            return lower.matches("black|white|red|green|blue|yellow|magenta|cyan|color ?[0-9]+");
        }

        boolean matches(double v)
        {
            // Any operator other than the five listed, such as "=", tests equality.
            switch (condOp) {
            case "<": return v < condValue;
            case "<=": return v <= condValue;
            case ">": return v > condValue;
            case ">=": return v >= condValue;
            case "<>": return v != condValue;
            default: return v == condValue;
            }
        }

        /**
         * Works out what the tokens mean: minutes versus months, grouping versus scaling commas,
         * the kind of the section.
         */
        boolean resolve(boolean hasCurrency)
        {
            // First pass: notes whether date, digit or General tokens appear and turns m or mm
            // into minutes where a time context says so.
            boolean date = false, number = false, general = false;
            int n = tokens.size();
            for (int k = 0; k < n; k++) {
                Token t = tokens.get(k);
                switch (t.kind) {
                case Token.YEAR:
                case Token.DAY:
                    date = true;
                    break;
                case Token.MONTH:
                    date = true;
                    // m or mm after hours or before seconds means minutes
                    if (t.n <= 2 && (previousDate(k) == Token.HOUR || previousDate(k) == Token.ELAPSED
                        || nextDate(k) == Token.SECOND)) {
                        // The neighbours are the nearest date tokens on either side, other tokens
                        // skipped: "h:mm" and "mm:ss" give minutes, "yy-mm" keeps a month, and
                        // "mmm" always stays a month.
                        tokens.set(k, new Token(Token.MINUTE, null, t.n));
                        hasTime = true;
                    }
                    break;
                case Token.HOUR:
                case Token.SECOND:
                case Token.ELAPSED:
                case Token.AMPM:
                case Token.FRACSEC:
                    date = true;
                    hasTime = true;
                    break;
                case Token.DIGIT:
                    number = true;
                    break;
                case Token.GENERAL:
                    general = true;
                    break;
                default:
                    break;
                }
            }
            // Date tokens win over digits: "dd0" writes the day then 0, and the section is no
            // number.
            if (date && number) {
                // digit placeholders in a date format are written as they are
                for (int k = 0; k < n; k++) {
                    if (tokens.get(k).kind == Token.DIGIT) {
                        tokens.set(k, new Token(Token.LIT, tokens.get(k).text, 0));
                    }
                }
                number = false;
            }
            // A date section with a year, month or day is type 8; time fields alone make type 10,
            // e.g. "h:mm AM/PM". Minutes are already split off from months, so "h:mm" has no
            // month.
            boolean dateOnly = false;
            for (int k = 0; k < n; k++) {
                int kind = tokens.get(k).kind;
                if (kind == Token.YEAR || kind == Token.MONTH || kind == Token.DAY) {
                    dateOnly = true;
                }
            }
            if (date) {
                type = dateOnly ? TYPE_DATE : TYPE_TIME;
                resolveDateCommas();
                return true;
            }
            // @ without digits makes a text section; its commas, points and slashes become
            // literals.
            if (hasAt && !number) {
                type = TYPE_TEXT;
                resolveDateCommas();
                return true;
            }
            // No digits: either General with literals around it, or literals only, which shows
            // nothing of the number, e.g. "\"n/a\"".
            if (!number) {
                type = TYPE_GENERAL;
                if (!general) {
                    // literals only: the number is not shown
                    resolveDateCommas();
                }
                return resolveGeneral();
            }
            return resolveNumber(hasCurrency);
        }

        private boolean resolveGeneral()
        {
            // Next to General, separators, slashes and exponents are written as literals; in a
            // literal-only section resolveDateCommas has already done this.
            for (int k = 0; k < tokens.size(); k++) {
                int kind = tokens.get(k).kind;
                if (kind == Token.COMMA || kind == Token.POINT || kind == Token.SLASH || kind == Token.EXP) {
                    tokens.set(k, new Token(Token.LIT, kind == Token.COMMA ? "," : kind == Token.POINT ? "."
                        : kind == Token.SLASH ? "/" : tokens.get(k).text, 0));
                }
            }
            return true;
        }

        /**
         * Commas, points and slashes in date, text and literal sections are literals.
         */
        private void resolveDateCommas()
        {
            for (int k = 0; k < tokens.size(); k++) {
                Token t = tokens.get(k);
                if (t.kind == Token.COMMA) {
                    tokens.set(k, new Token(Token.LIT, ",", 0));
                } else if (t.kind == Token.POINT) {
                    tokens.set(k, new Token(Token.LIT, ".", 0));
                } else if (t.kind == Token.SLASH) {
                    tokens.set(k, new Token(Token.LIT, "/", 0));
                } else if (t.kind == Token.EXP) {
                    tokens.set(k, new Token(Token.LIT, t.text, 0));
                } else if (t.kind == Token.PERCENT) {
                    // A percent token here would scale nothing: it is removed, while its separate
                    // % literal stays. k steps back so the token that moved into its place is
                    // read.
                    tokens.remove(k--);
                }
            }
        }

        private boolean resolveNumber(boolean hasCurrency)
        {
            int n = tokens.size();
            int pointAt = -1;
            // Only the first point, exponent and slash count, each only while no kind that ends a
            // mantissa came before: a point after E+ or after a slash, a second point, or a slash
            // after a point become literals.
            for (int k = 0; k < n; k++) {
                int kind = tokens.get(k).kind;
                if (kind == Token.POINT && pointAt < 0 && expAt < 0 && slashAt < 0) {
                    pointAt = k;
                } else if (kind == Token.POINT) {
                    tokens.set(k, new Token(Token.LIT, ".", 0));
                } else if (kind == Token.EXP && expAt < 0 && slashAt < 0) {
                    expAt = k;
                } else if (kind == Token.EXP) {
                    tokens.set(k, new Token(Token.LIT, tokens.get(k).text, 0));
                } else if (kind == Token.SLASH && slashAt < 0 && expAt < 0 && pointAt < 0) {
                    slashAt = k;
                } else if (kind == Token.SLASH) {
                    tokens.set(k, new Token(Token.LIT, "/", 0));
                } else if (kind == Token.PERCENT) {
                    percents++;
                }
            }
            // a fraction needs digits before the slash and a denominator after it
            if (slashAt >= 0) {
                boolean before = false;
                for (int k = 0; k < slashAt; k++) {
                    before |= tokens.get(k).kind == Token.DIGIT;
                }
                int denomDigits = 0;
                StringBuilder fixed = new StringBuilder();
                for (int k = slashAt + 1; k < n; k++) {
                    Token t = tokens.get(k);
                    // a '0' right after the digits of a fixed denominator belongs to it
                    boolean joined = fixed.length() > 0 && tokens.get(k - 1).kind == Token.LIT && tokens.get(k - 1).text.isEmpty();
                    // A fixed denominator starts in a literal with a non-zero digit; a '0'
                    // placeholder continues it while the literal before is empty: in "# ?/10" the
                    // 1 is a literal and the 0 a placeholder, and together they give denominator
                    // 10.
                    if (t.kind == Token.DIGIT && joined && t.text.equals("0")) {
                        fixed.append('0');
                        tokens.set(k, new Token(Token.LIT, "", 0));
                    } else if (t.kind == Token.DIGIT) {
                        denomDigits++;
                    } else if (t.kind == Token.LIT && (fixed.length() == 0 || joined) && denomDigits == 0
                        && t.text.matches(fixed.length() == 0 ? "[1-9][0-9]*.*" : "[0-9].*")) {
                        String digits = t.text.replaceAll("^([0-9]+).*$", "$1");
                        fixed.append(digits);
                        t.text = t.text.substring(digits.length());
                    } else {
                        // Placeholders and fixed digits do not mix: a literal after placeholders,
                        // or one without leading digits, ends the denominator.
                        break;
                    }
                }
                // Without placeholders before the slash, or without any denominator, the slash is
                // only a literal and the section stays a plain number.
                if (!before || (denomDigits == 0 && fixed.length() == 0)) {
                    tokens.set(slashAt, new Token(Token.LIT, "/", 0));
                    slashAt = -1;
                } else {
                    denominatorDigits = denomDigits;
                    if (fixed.length() > 0) {
                        denominator = Integer.parseInt(fixed.toString());
                        // The fixed denominator is written from this new literal. A slash is only
                        // taken while no point or exponent is recorded, and none is recorded after
                        // it, so the insertion shifts no stored index.
                        tokens.add(slashAt + 1, new Token(Token.LIT, fixed.toString(), 0));
                        n++;
                    }
                }
            }
            // commas: between integer digits they group, after the last digit they scale
            int integerEnd = pointAt >= 0 ? pointAt : expAt >= 0 ? expAt : n;
            // Example: "#,##0" has a grouping comma; "0," and "0.0,," have one and two scaling
            // commas (divide by 1000 and 1000000); ",0" keeps a literal comma as no digit comes
            // before it.
            boolean digitSeen = false;
            for (int k = 0; k < n; k++) {
                Token t = tokens.get(k);
                if (t.kind == Token.DIGIT) {
                    digitSeen = true;
                } else if (t.kind == Token.COMMA) {
                    boolean digitAfter = false;
                    // Only commas may stand between this comma and the next digit for it to group;
                    // the search stops at the end of the integer part.
                    for (int j = k + 1; j < integerEnd; j++) {
                        int kind = tokens.get(j).kind;
                        if (kind == Token.DIGIT) {
                            digitAfter = true;
                            break;
                        }
                        if (kind != Token.COMMA) {
                            break;
                        }
                    }
                    // Fractions never group; their commas between digits become literals.
                    if (digitSeen && digitAfter && k < integerEnd && slashAt < 0) {
                        tokens.set(k, new Token(Token.GROUP, null, 0));
                        grouping = true;
                    } else if (digitSeen && !digitAfter) {
                        tokens.set(k, new Token(Token.SCALE, null, 0));
                        scales++;
                    } else {
                        tokens.set(k, new Token(Token.LIT, ",", 0));
                    }
                }
            }
            if (pointAt >= 0) {
                // Counts the decimal places, e.g. 2 for "0.0#" and for "0.00E+00".
                for (int k = pointAt + 1; k < (expAt >= 0 ? expAt : n); k++) {
                    if (tokens.get(k).kind == Token.DIGIT) {
                        fracDigits++;
                    }
                }
            }
            // Precedence: a fraction over an exponent over % over a currency mark, so "0.00%" with
            // a $ literal is percent.
            if (slashAt >= 0) {
                type = TYPE_FRACTION;
            } else if (expAt >= 0) {
                type = TYPE_SCIENTIFIC;
            } else if (percents > 0) {
                type = TYPE_PERCENT;
            } else if (hasCurrency) {
                type = TYPE_CURRENCY;
            } else {
                type = TYPE_NUMBER;
            }
            return true;
        }

        private int previousDate(int k)
        {
            // Unlike lastDateToken, skips every kind of token, not only literals.
            for (int j = k - 1; j >= 0; j--) {
                int kind = tokens.get(j).kind;
                if (kind >= Token.YEAR && kind <= Token.ELAPSED) {
                    return kind;
                }
            }
            return -1;
        }

        private int nextDate(int k)
        {
            for (int j = k + 1; j < tokens.size(); j++) {
                int kind = tokens.get(j).kind;
                if (kind >= Token.YEAR && kind <= Token.ELAPSED) {
                    return kind;
                }
            }
            return -1;
        }

        /**
         * Whether the section writes the number (rather than literals only).
         */
        boolean showsNumber()
        {
            // Literal-only sections answer false, so GS.formatNumber adds no sign for them.
            for (Token t : tokens) {
                if (t.kind == Token.DIGIT || t.kind == Token.GENERAL) {
                    return true;
                }
            }
            return false;
        }

        double scale(double v)
        {
            // Percent multiplies first, then scaling commas divide: "0," turns 1234567 into
            // 1234.567, shown as 1235.
            for (int k = 0; k < percents; k++) {
                v *= 100;
            }
            for (int k = 0; k < scales; k++) {
                v /= 1000;
            }
            return v;
        }

        double unscale(double v)
        {
            // Undoes scale, so setPrecisionAsDisplayed can store the rounded value back in the
            // cell's own units.
            for (int k = 0; k < scales; k++) {
                v *= 1000;
            }
            for (int k = 0; k < percents; k++) {
                v /= 100;
            }
            return v;
        }

        boolean roundsToZero(double abs)
        {
            // Decides whether a negative number keeps its '-': "0.0" with 0.04 rounds to 0.0; a
            // fraction rounds to zero when whole and numerator are both 0, as 0.04 does under
            // "?/?". Other kinds are zero only at exactly zero.
            switch (type) {
            case TYPE_NUMBER:
            case TYPE_CURRENCY:
            case TYPE_PERCENT:
                return new BigDecimal(scale(abs)).setScale(fracDigits, RoundingMode.HALF_UP).signum() == 0;
            case TYPE_FRACTION: {
                long[] f = fraction(abs);
                return f[0] == 0 && f[1] == 0;
            }
            default:
                return abs == 0;
            }
        }

        /**
         * The exponent that scientific notation uses for the (positive) number.
         */
        int exponentOf(double abs)
        {
            if (abs == 0) {
                return 0;
            }
            // Integer places are the placeholders before the point or exponent; hash notes any
            // that is not '0'.
            int intPlaces = 0;
            boolean hash = false;
            for (int k = 0; k < tokens.size(); k++) {
                Token t = tokens.get(k);
                if (t.kind == Token.POINT || t.kind == Token.EXP) {
                    break;
                }
                if (t.kind == Token.DIGIT) {
                    intPlaces++;
                    hash |= !t.text.equals("0");
                }
            }
            // floor(log10) gives the power of ten of the leading digit, e.g. 4 for 12345.
            int exp = (int)Math.floor(Math.log10(abs));
            // rounding the mantissa may carry into the next power of ten
            BigDecimal m = new BigDecimal(abs).movePointLeft(exp).setScale(fracDigits, RoundingMode.HALF_UP);
            // With "0.0E+0", 9.96 rounds to 10.0, so the exponent becomes 1 and the number shows
            // as 1.0E+1.
            if (m.compareTo(BigDecimal.TEN) >= 0) {
                exp++;
            }
            // With "##0.0E+0", 12345 has exponent 4, lowered to 3, so it shows as 12.3E+3.
            if (hash && intPlaces > 1) {
                // engineering style: the exponent is a multiple of the integer places
                exp = Math.floorDiv(exp, intPlaces) * intPlaces;
            } else if (intPlaces > 1) {
                // With '0' places only, all integer places are filled: "00.0E+0" moves the
                // exponent down by one, so 12345 shows as 12.3E+3.
                exp -= intPlaces - 1;
            }
            return exp;
        }

        /**
         * {whole, numerator, denominator} for the (positive) number; whole is 0 when the code
         * has no integer part before the numerator.
         */
        long[] fraction(double abs)
        {
            // Without a whole part the whole number stays in the numerator: "?/?" gives 2.3 as
            // 16/7.
            boolean wholePart = hasWholePart();
            long whole = wholePart ? (long)Math.floor(abs) : 0;
            double rest = abs - whole;
            long bestNum, bestDen;
            if (denominator > 0) {
                // A fixed denominator only rounds the numerator, with no reduction: "# ?/8" gives
                // 2.3 as 2 2/8.
                bestDen = denominator;
                bestNum = Math.round(rest * denominator);
            } else {
                // Otherwise each denominator up to 10^digits - 1 (9 for one '?') is tried after
                // the whole-number guess; a new one must be better by more than 1e-12, so the
                // smallest denominator wins ties, and an exact match stops the search. "# ?/?"
                // gives 2.3 as 2 2/7.
                long maxDen = 1;
                for (int k = 0; k < Math.max(1, denominatorDigits); k++) {
                    maxDen *= 10;
                }
                maxDen--;
                bestNum = Math.round(rest);
                bestDen = 1;
                double bestErr = Math.abs(rest - bestNum);
                for (long d = 2; d <= maxDen && bestErr > 0; d++) {
                    long num = Math.round(rest * d);
                    double err = Math.abs(rest - (double)num / d);
                    if (err < bestErr - 1e-12) {
                        bestErr = err;
                        bestNum = num;
                        bestDen = d;
                    }
                }
            }
            // A remainder that rounds to one whole, as 2.97 does under "# ?/?" (1/1), is carried:
            // the result is 3 with numerator 0.
            if (wholePart && bestNum == bestDen && denominator == 0) {
                whole++;
                bestNum = 0;
            }
            return new long[] { whole, bestNum, bestDen };
        }

        /**
         * Whether digit placeholders stand before the numerator (separated from it).
         */
        private boolean hasWholePart()
        {
            // Skips back from the slash to the numerator, then over its run of placeholders; any
            // placeholder further left is the whole part. "# ?/?" answers true, "?/?" and "#?/?"
            // false, as adjacent placeholders all belong to the numerator.
            int k = slashAt - 1;
            while (k >= 0 && tokens.get(k).kind != Token.DIGIT) {
                k--;
            }
            while (k >= 0 && tokens.get(k).kind == Token.DIGIT) {
                k--;
            }
            for (; k >= 0; k--) {
                if (tokens.get(k).kind == Token.DIGIT) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Writes the (positive) number through a number, percent, currency, scientific,
         * fraction or general section.
         */
        void formatNumber(double abs, char decimal, char thousands, StringBuilder sb)
        {
            // General sections write their literals and the number in general form; the number
            // comes in without sign.
            if (type == TYPE_GENERAL) {
                for (Token t : tokens) {
                    if (t.kind == Token.GENERAL) {
                        sb.append(general(abs, decimal));
                    } else if (t.kind == Token.LIT) {
                        sb.append(t.text);
                    }
                }
                return;
            }
            if (type == TYPE_FRACTION) {
                formatFraction(abs, sb);
                return;
            }
            // Percent and scaling commas apply first; a scientific mantissa is then the scaled
            // value divided by ten to the exponent.
            double v = scale(abs);
            int exp = 0;
            if (type == TYPE_SCIENTIFIC) {
                exp = exponentOf(v);
                v = new BigDecimal(v).movePointLeft(exp).doubleValue();
            }
            // Integer and decimal digits are cut from one rounded value, so a carry such as 9.996
            // under "0.00" reaches the integer part: 10.00.
            BigDecimal r = new BigDecimal(v).setScale(fracDigits, RoundingMode.HALF_UP);
            String intDigits = r.toBigInteger().toString();
            // A zero integer part gives no digits, so '#' places write nothing and '0' places
            // write 0: 0.5 shows as .50 under "#.00" and as 0.50 under "0.00".
            if (intDigits.equals("0")) {
                intDigits = "";
            }
            String plain = r.toPlainString();
            int dot = plain.indexOf('.');
            String fracDigitsText = dot < 0 ? "" : plain.substring(dot + 1);
            // The decimal point is looked for in the mantissa only, where resolveNumber left the
            // one point token.
            int mantissaEnd = expAt >= 0 ? expAt : tokens.size();
            int pointAt = -1;
            for (int k = 0; k < mantissaEnd; k++) {
                if (tokens.get(k).kind == Token.POINT) {
                    pointAt = k;
                    break;
                }
            }
            writeInteger(0, pointAt >= 0 ? pointAt : mantissaEnd, intDigits, grouping, thousands, sb);
            if (pointAt >= 0) {
                writeFractionDigits(pointAt, mantissaEnd, fracDigitsText, decimal, sb);
            }
            if (expAt >= 0) {
                Token e = tokens.get(expAt);
                // The exponent sign is '-' for a negative exponent under both E+ and E-, and '+'
                // only under E+. The exponent digits fill the placeholders after E like an
                // integer, so "0.00E+00" shows 12345 as 1.23E+04.
                sb.append('E');
                if (exp < 0) {
                    sb.append('-');
                } else if (e.text.charAt(1) == '+') {
                    sb.append('+');
                }
                String expDigits = Integer.toString(Math.abs(exp));
                // An exponent of 0 passes no digits, leaving '0' places to write zeros, as in
                // E+00.
                writeInteger(expAt + 1, tokens.size(), exp == 0 ? "" : expDigits, false, thousands, sb);
            }
        }

        /**
         * Writes tokens [from, to), filling the digit placeholders with the digits, right
         * aligned: extra digits go to the first placeholder, free '0' places show 0, free '?'
         * places a space and free '#' places nothing. With grouping, the thousands separator is
         * written between groups of three digits.
         */
        private void writeInteger(int from, int to, String digits, boolean group, char thousands, StringBuilder sb)
        {
            int places = 0;
            for (int k = from; k < to; k++) {
                if (tokens.get(k).kind == Token.DIGIT) {
                    places++;
                }
            }
            // what each placeholder writes, and how many digits are written in all
            String[] out = new String[places];
            // First pass: decides each placeholder's text. Digits beyond the placeholders all go
            // to the first one, so "#,##0" with 1234567 gives 1234, 5, 6, 7; shown counts the
            // digits written, spaces excluded.
            int shown = 0;
            int place = 0;
            for (int k = from; k < to; k++) {
                Token t = tokens.get(k);
                if (t.kind != Token.DIGIT) {
                    continue;
                }
                int fromRight = places - 1 - place;
                String o;
                if (place == 0 && digits.length() > places) {
                    o = digits.substring(0, digits.length() - places + 1);
                } else if (fromRight < digits.length()) {
                    o = String.valueOf(digits.charAt(digits.length() - 1 - fromRight));
                } else if (t.text.equals("0")) {
                    o = "0";
                } else if (t.text.equals("?")) {
                    o = " ";
                } else {
                    o = "";
                }
                out[place++] = o;
                if (!o.equals(" ")) {
                    shown += o.length();
                }
            }
            int written = 0;
            place = 0;
            // Second pass: writes in token order, adding the separator after a digit whenever a
            // non-zero multiple of three digits remains, so 1234567 shows as 1,234,567. Spaces
            // from '?' places never count toward the groups.
            for (int k = from; k < to; k++) {
                Token t = tokens.get(k);
                if (t.kind == Token.DIGIT) {
                    String o = out[place++];
                    for (int c = 0; c < o.length(); c++) {
                        char ch = o.charAt(c);
                        sb.append(ch);
                        if (ch != ' ') {
                            written++;
                            int left = shown - written;
                            if (group && left > 0 && left % 3 == 0) {
                                sb.append(thousands);
                            }
                        }
                    }
                } else if (t.kind == Token.LIT) {
                    sb.append(t.text);
                }
            }
        }

        /**
         * Writes the decimal point and tokens (pointAt, end) with the fraction digits; trailing
         * zeros are dropped for '#' and become spaces for '?'.
         */
        private void writeFractionDigits(int pointAt, int end, String digits, char decimal, StringBuilder sb)
        {
            sb.append(decimal);
            // digits has exactly fracDigits characters from the rounded value; kinds pairs each
            // with the placeholder that writes it.
            char[] out = digits.toCharArray();
            String[] kinds = new String[out.length];
            int p = 0;
            for (int k = pointAt + 1; k < end && p < out.length; k++) {
                if (tokens.get(k).kind == Token.DIGIT) {
                    kinds[p++] = tokens.get(k).text;
                }
            }
            int last = out.length - 1;
            // Trailing zeros are removed from the right up to the first '0' placeholder or
            // non-zero digit: 1.5 shows as 1.5 under "0.0#", as 1.5 and a space under "0.0?", and
            // as 1.50 under "0.00".
            while (last >= 0 && out[last] == '0' && !"0".equals(kinds[last])) {
                // 0 marks a place that writes nothing
                out[last] = "?".equals(kinds[last]) ? ' ' : 0;
                last--;
            }
            p = 0;
            for (int k = pointAt + 1; k < end; k++) {
                Token t = tokens.get(k);
                if (t.kind == Token.DIGIT) {
                    if (p < out.length && out[p] != 0) {
                        sb.append(out[p]);
                    }
                    p++;
                } else if (t.kind == Token.LIT) {
                    sb.append(t.text);
                }
            }
        }

        private void formatFraction(double abs, StringBuilder sb)
        {
            // Examples with "# ?/?": 2.3 shows as 2 2/7, 3 as 3 with blanks where 0/1 would stand,
            // and 0 as 0 with blanks.
            long[] f = fraction(abs);
            long whole = f[0], num = f[1], den = f[2];
            boolean wholePart = hasWholePart();
            if (!wholePart) {
                num += whole * den;
            }
            // numerator placeholders: the run of digits right before the slash
            int numStart = slashAt - 1;
            // Steps back over literals, then over adjacent placeholders, to the start of the
            // numerator run; everything before it belongs to the whole part.
            while (numStart >= 0 && tokens.get(numStart).kind != Token.DIGIT) {
                numStart--;
            }
            while (numStart > 0 && tokens.get(numStart - 1).kind == Token.DIGIT) {
                numStart--;
            }
            // a whole number shows no fraction: its places become blanks
            boolean blankFraction = wholePart && num == 0 && whole != 0;
            String wholeDigits = whole == 0 ? "" : Long.toString(whole);
            // Zero with nothing else shows a 0 in the whole part.
            if (whole == 0 && num == 0) {
                wholeDigits = "0";
            }
            // Whole digits are passed only with a whole part or a zero numerator; without a whole
            // part there are no placeholders before the numerator, so only its literals are
            // written.
            if (wholePart || num == 0) {
                writeInteger(0, numStart, wholeDigits, false, ',', sb);
            } else {
                writeInteger(0, numStart, "", false, ',', sb);
            }
            // A zero shown as 0 in the whole part also blanks its fraction, so 0 shows as 0 and
            // spaces rather than 0 0/1.
            if (num == 0 && !blankFraction && wholeDigits.equals("0") && wholePart) {
                blankFraction = true;
            }
            StringBuilder rest = new StringBuilder();
            // Numerator, slash and denominator are built apart so they can be blanked as a whole.
            writeRun(numStart, slashAt, Long.toString(num), rest);
            rest.append('/');
            String d = Long.toString(den);
            boolean denWritten = false;
            for (int k = slashAt + 1; k < tokens.size(); k++) {
                Token t = tokens.get(k);
                if (t.kind == Token.DIGIT) {
                    // The computed denominator is written once, at its first placeholder; later
                    // placeholders of the run only pad.
                    if (!denWritten) {
                        rest.append(d);
                        denWritten = true;
                        // pad free '?' places on the right
                        int run = 0;
                        for (int j = k; j < tokens.size() && tokens.get(j).kind == Token.DIGIT; j++) {
                            run++;
                        }
                        for (int pad = d.length(); pad < run; pad++) {
                            // '?' places beyond the denominator's digits pad with spaces and '#'
                            // places add nothing: "# ?/??" shows 0.5 as 1/2 with a trailing space.
                            rest.append(tokens.get(k + pad).text.equals("?") ? " " : "");
                        }
                    }
                } else if (t.kind == Token.LIT) {
                    // A fixed denominator arrives here as the literal resolveNumber inserted after
                    // the slash.
                    rest.append(t.text);
                }
            }
            // Each blanked character becomes one space, so the fraction keeps its width.
            if (blankFraction) {
                for (int k = 0; k < rest.length(); k++) {
                    sb.append(' ');
                }
            } else {
                sb.append(rest);
            }
        }

        /**
         * Writes the digit run [from, to) right-aligned with the digits.
         */
        private void writeRun(int from, int to, String digits, StringBuilder sb)
        {
            // Same placement as writeInteger without grouping: extra digits go to the first place,
            // free '0' places write 0, '?' a space and '#' nothing; "??" shows 7 as a space then
            // 7.
            int places = 0;
            for (int k = from; k < to; k++) {
                if (tokens.get(k).kind == Token.DIGIT) {
                    places++;
                }
            }
            int place = 0;
            for (int k = from; k < to; k++) {
                Token t = tokens.get(k);
                if (t.kind == Token.DIGIT) {
                    int fromRight = places - 1 - place;
                    if (place == 0 && digits.length() > places) {
                        sb.append(digits, 0, digits.length() - places + 1);
                    } else if (fromRight < digits.length()) {
                        sb.append(digits.charAt(digits.length() - 1 - fromRight));
                    } else if (t.text.equals("0")) {
                        sb.append('0');
                    } else if (t.text.equals("?")) {
                        sb.append(' ');
                    }
                    place++;
                } else if (t.kind == Token.LIT) {
                    sb.append(t.text);
                }
            }
        }

        /**
         * Writes a date or time. Returns false when the number is no valid serial.
         */
        boolean formatDate(double v, boolean yyyy, char decimal, StringBuilder sb)
        {
            if (!CZ.isValidDate(v)) {
                return false;
            }
            // With several fraction-of-second tokens, the last one sets the rounding.
            int fracSecDigits = 0;
            for (Token t : tokens) {
                if (t.kind == Token.FRACSEC) {
                    fracSecDigits = t.n;
                }
            }
            // round to the shown fraction of a second
            double unit = Math.pow(10, fracSecDigits);
            // All fields come from one count of ticks, so a rounding carry reaches seconds,
            // minutes and the date alike. 0.5000058 days under "h:mm:ss" is 43200.501 s, rounded
            // to 43201 and shown 12:00:01; under "h:mm:ss.0" it is 432005 tenths, shown
            // 12:00:00.5.
            double ticks = Math.round(v * 86400 * unit);
            long totalSeconds = (long)Math.floor(ticks / unit);
            long fracPart = (long)(ticks - totalSeconds * unit);
            double rounded = totalSeconds / 86400.0;
            CZ tm = new CZ();
            // Only the whole days go to CZ; on success the year, month and day read below come
            // from tm.
            if (!tm.numberToDateTime(null, Math.floor(rounded), 1)) {
                return false;
            }
            // The time of day is what remains after the whole days, in seconds.
            long secondsOfDay = totalSeconds - (long)Math.floor(rounded) * 86400;
            int hour = (int)(secondsOfDay / 3600);
            int minute = (int)(secondsOfDay / 60 % 60);
            int second = (int)(secondsOfDay % 60);
            long days = (long)Math.floor(rounded);
            for (Token t : tokens) {
                switch (t.kind) {
                case Token.LIT:
                    sb.append(t.text);
                    break;
                case Token.YEAR:
                    // y and yy write the last two digits unless the buffer asks for four; three or
                    // more letters write the full year.
                    if (t.n <= 2 && !yyyy) {
                        sb.append(two(tm.m_nYear % 100));
                    } else {
                        sb.append(tm.m_nYear);
                    }
                    break;
                case Token.MONTH:
                    // m writes the number, mm two digits, mmm three letters, mmmmm the first
                    // letter, and mmmm or six or more letters the full name from CZ.monthName.
                    if (t.n == 1) {
                        sb.append(tm.m_nMonth);
                    } else if (t.n == 2) {
                        sb.append(two(tm.m_nMonth));
                    } else if (t.n == 3) {
                        sb.append(CZ.monthName(tm.m_nMonth), 0, 3);
                    } else if (t.n == 5) {
                        sb.append(CZ.monthName(tm.m_nMonth).charAt(0));
                    } else {
                        sb.append(CZ.monthName(tm.m_nMonth));
                    }
                    break;
                case Token.DAY:
                    if (t.n == 1) {
                        sb.append(tm.m_nDay);
                    } else if (t.n == 2) {
                        sb.append(two(tm.m_nDay));
                    } else {
                        // serial 1 counts as a Sunday, as in the 1900 system
                        String day = DAYS[(int)((days + 6) % 7)];
                        // (days + 6) % 7 maps serial 2 to Monday; ddd takes three letters, dddd or
                        // more the full name.
                        sb.append(t.n == 3 ? day.substring(0, 3) : day);
                    }
                    break;
                case Token.HOUR: {
                    int h = hour;
                    if (hasAmPm) {
                        // With AM/PM the hour runs 12, then 1 to 11: 0 becomes 12 and 13 becomes
                        // 1.
                        h = h % 12 == 0 ? 12 : h % 12;
                    }
                    sb.append(t.n >= 2 ? two(h) : Integer.toString(h));
                    break;
                }
                case Token.MINUTE:
                    sb.append(t.n >= 2 ? two(minute) : Integer.toString(minute));
                    break;
                case Token.SECOND:
                    sb.append(t.n >= 2 ? two(second) : Integer.toString(second));
                    break;
                case Token.FRACSEC: {
                    String digits = Long.toString(fracPart);
                    while (digits.length() < fracSecDigits) {
                        digits = "0" + digits;
                    }
                    // fracPart is padded to the rounding digits first, so 5 hundredths under .00
                    // shows .05.
                    sb.append(decimal).append(digits, 0, t.n);
                    break;
                }
                case Token.AMPM: {
                    boolean pm = hour >= 12;
                    // AM/PM writes upper-case AM or PM whatever case was written; A/P writes its
                    // own first or third character, so a/p gives a or p.
                    if (t.text.length() == 5) {
                        sb.append(pm ? "PM" : "AM");
                    } else {
                        char c = pm ? t.text.charAt(2) : t.text.charAt(0);
                        sb.append(c);
                    }
                    break;
                }
                case Token.ELAPSED: {
                    // Elapsed fields count from serial 0, not from midnight: 1.5 under [h] shows
                    // 36, and the bracket width pads with zeros, so [mm] gives at least two
                    // digits.
                    long value = t.text.equals("h") ? totalSeconds / 3600
                        : t.text.equals("m") ? totalSeconds / 60 : totalSeconds;
                    String digits = Long.toString(value);
                    while (digits.length() < t.n) {
                        digits = "0" + digits;
                    }
                    sb.append(digits);
                    break;
                }
                default:
                    break;
                }
            }
            return true;
        }

        private static String two(int n)
        {
            // Pads 0 to 9 with a leading zero.
            return n < 10 ? "0" + n : Integer.toString(n);
        }
    }
}
