package BI;

import java.time.LocalDate;

/**
 * A date and time split into fields, and its serial number: whole days since the start of the
 * date system plus the time of day as a fraction of a day.
 * <p>
 * In the 1900 system serial 1 is 1 January 1900 and 1900 counts as a leap year, so serial 60 is
 * 29 February 1900 and serial 61 is 1 March 1900; serial 0 is shown as 0 January 1900. In the
 * 1904 system (m_b1904) serial 0 is 1 January 1904.
 */
public class CZ
{
    /** Largest serial + 1 of the 1900 system: serial 2958465 is 31 December 9999. */
    private static final double MAX_SERIAL_1900 = 2958466;
    /** Largest serial + 1 of the 1904 system. */
    private static final double MAX_SERIAL_1904 = 2957004;
    /** Epoch day of 30 December 1899: serial 61 (1 March 1900) is 61 days later. */
    private static final long EPOCH_1900 = LocalDate.of(1899, 12, 30).toEpochDay();
    /**
     * Serial 0 of the 1904 system. It lies 1462 days after EPOCH_1900, so MAX_SERIAL_1904 is
     * 2958466 - 1462.
     */
    private static final long EPOCH_1904 = LocalDate.of(1904, 1, 1).toEpochDay();
    private static final int SECONDS_PER_DAY = 86400;

    private static final String[] MONTHS = { "january", "february", "march", "april", "may", "june",
        "july", "august", "september", "october", "november", "december" };

    public int m_nYear;
    public int m_nMonth;
    public int m_nDay;
    public int m_nHour;
    public int m_nMinute;
    public int m_nSecond;
    /** The serial number of the fields (dateTimeToNumber) or of the number split last. */
    public double m_nNumber;
    /** Serial numbers count from 1 January 1904 instead of the 1900 system. */
    public boolean m_b1904;

    public CZ()
    {
    }

    public CZ(double number)
    {
        m_nNumber = number;
    }

    /**
     * Computes m_nNumber from the fields. A year, month and day of 0 stand for no date (a time
     * alone); day 0 of January 1900 is serial 0. Returns false when a field is out of range.
     */
    public boolean dateTimeToNumber()
    {
        if (m_nHour < 0 || m_nHour > 23 || m_nMinute < 0 || m_nMinute > 59 || m_nSecond < 0 || m_nSecond > 59) {
            return false;
        }
        double days;
        if (m_nYear == 0 && m_nMonth == 0 && m_nDay == 0) {
            days = 0;
        } else if (!m_b1904 && m_nYear == 1900 && m_nMonth == 1 && m_nDay == 0) {
            days = 0;
        } else if (!m_b1904 && m_nYear == 1900 && m_nMonth == 2 && m_nDay == 29) {
            days = 60;
        } else {
            // These ranges also keep LocalDate.of from throwing.
            if (m_nYear < (m_b1904 ? 1904 : 1900) || m_nYear > 9999 || m_nMonth < 1 || m_nMonth > 12
                || m_nDay < 1 || m_nDay > daysInMonth(m_nYear, m_nMonth)) {
                return false;
            }
            long epochDay = LocalDate.of(m_nYear, m_nMonth, m_nDay).toEpochDay();
            if (m_b1904) {
                days = epochDay - EPOCH_1904;
            } else {
                // 1 January 1900 is 2 days after EPOCH_1900, giving serial 1; 28 February is day
                // 60, giving serial 59; 1 March is day 61 and stays 61.
                days = epochDay - EPOCH_1900;
                // before the fictitious 29 February 1900 the serials are one lower
                if (days < 61) {
                    days--;
                }
            }
        }
        // Example: 12:00:00 adds 43200 / 86400 = 0.5.
        m_nNumber = days + (m_nHour * 3600 + m_nMinute * 60 + m_nSecond) / (double)SECONDS_PER_DAY;
        return true;
    }

    /**
     * Splits the serial number into the fields and keeps it in m_nNumber. parts selects the
     * fields: 1 the date, 2 the time (to the nearest second), 3 both; fields not selected are
     * set to 0. The fields do not depend on the locale. Returns false, leaving the fields
     * unchanged, when the number is no valid serial.
     */
    public boolean numberToDateTime(E_2 localeInfo, double number, int parts)
    {
        // Written as a negation so that NaN fails too.
        if (!(number >= 0 && number < (m_b1904 ? MAX_SERIAL_1904 : MAX_SERIAL_1900))) {
            return false;
        }
        m_nNumber = number;
        long days = (long)Math.floor(number);
        // Rounding to the nearest second can reach a whole day: 1.9999999 gives 86400 seconds, so
        // day 2 at 00:00:00.
        long seconds = Math.round((number - days) * SECONDS_PER_DAY);
        if (seconds >= SECONDS_PER_DAY) {
            // rounds up to midnight of the next day
            seconds -= SECONDS_PER_DAY;
            days++;
        }
        if ((parts & 1) != 0) {
            splitDays(days);
        } else {
            m_nYear = m_nMonth = m_nDay = 0;
        }
        if ((parts & 2) != 0) {
            m_nHour = (int)(seconds / 3600);
            m_nMinute = (int)(seconds / 60 % 60);
            m_nSecond = (int)(seconds % 60);
        } else {
            m_nHour = m_nMinute = m_nSecond = 0;
        }
        return true;
    }

    private void splitDays(long days)
    {
        // In the 1904 system serial 0 is a real date, 1 January 1904.
        if (!m_b1904 && days == 0) {
            m_nYear = 1900;
            m_nMonth = 1;
            m_nDay = 0;
            return;
        }
        if (!m_b1904 && days == 60) {
            m_nYear = 1900;
            m_nMonth = 2;
            m_nDay = 29;
            return;
        }
        // serials below 60 come before the fictitious 29 February 1900
        LocalDate date = LocalDate.ofEpochDay(m_b1904 ? EPOCH_1904 + days : EPOCH_1900 + days + (days < 60 ? 1 : 0));
        m_nYear = date.getYear();
        m_nMonth = date.getMonthValue();
        m_nDay = date.getDayOfMonth();
    }

    /**
     * Reads a date, a time, or a date followed by a time from the parser's remaining text and
     * sets the fields and m_nNumber. Numeric dates follow the order of the locale's short date
     * format (format 14 of ext; month/day/year without one); a first number of four digits starts
     * year-month-day. Month names may be written out or abbreviated; two-digit years below 30
     * fall in the 2000s. When formatIndex is given, formatIndex[0] receives the built-in value
     * format that matches the text (14 to 22). Returns false, consuming nothing, when the text
     * is no date or time.
     */
    public boolean stringToDateTime(CC group, XJ parser, short[] formatIndex, KZ ext)
    {
        int start = parser.m_nNext;
        // The whole remaining text must be a date or time; m_nNext moves only on success.
        if (!parse(parser.m_chars, start, parser.m_nLength, formatIndex, ext)) {
            return false;
        }
        parser.m_nNext = parser.m_nLength;
        return true;
    }

    /**
     * The work of stringToDateTime on chars[start..end).
     */
    boolean parse(char[] chars, int start, int end, short[] formatIndex, KZ ext)
    {
        Tokens t = new Tokens(chars, start, end);
        if (t.count == 0) {
            return false;
        }
        // The time starts at a number followed by ':' or by AM/PM at the end.
        int timeStart = t.count;
        for (int i = 0; i < t.count; i++) {
            if (t.kind[i] == Tokens.NUM && ((i + 1 < t.count && t.sep[i + 1] == ':')
                || (i + 2 == t.count && t.ampm(i + 1) != 0))) {
                timeStart = i;
                break;
            }
        }
        int year = 0, month = 0, day = 0;
        int dateFormat = -1;
        if (timeStart > 0) {
            int[] ymd = new int[3];
            dateFormat = parseDate(t, timeStart, ext, ymd);
            if (dateFormat < 0) {
                return false;
            }
            year = ymd[0];
            month = ymd[1];
            day = ymd[2];
        }
        int hour = 0, minute = 0, second = 0;
        int timeFormat = -1;
        if (timeStart < t.count) {
            int[] hms = new int[3];
            timeFormat = parseTime(t, timeStart, hms);
            if (timeFormat < 0) {
                return false;
            }
            hour = hms[0];
            minute = hms[1];
            second = hms[2];
        }
        // Checked on a scratch object so this one stays unchanged when the values are out of
        // range.
        CZ result = new CZ();
        result.m_b1904 = m_b1904;
        result.m_nYear = year;
        result.m_nMonth = month;
        result.m_nDay = day;
        result.m_nHour = hour;
        result.m_nMinute = minute;
        result.m_nSecond = second;
        if (!result.dateTimeToNumber()) {
            return false;
        }
        m_nYear = year;
        m_nMonth = month;
        m_nDay = day;
        m_nHour = hour;
        m_nMinute = minute;
        m_nSecond = second;
        m_nNumber = result.m_nNumber;
        if (formatIndex != null) {
            // 22 for a date with a time; otherwise the format of the only part present.
            formatIndex[0] = (short)(dateFormat >= 0 ? (timeFormat >= 0 ? 22 : dateFormat) : timeFormat);
        }
        return true;
    }

    /**
     * Reads the date from tokens [0, end) into ymd; returns the matching value format index
     * (14 numeric, 15 d-mmm-yy, 16 d-mmm, 17 mmm-yy) or -1.
     */
    private static int parseDate(Tokens t, int end, KZ ext, int[] ymd)
    {
        int n = 0;
        int[] value = new int[3];
        int[] digits = new int[3];
        int monthAt = -1;
        for (int i = 0; i < end; i++) {
            char s = t.sep[i];
            // the parts are separated by one of / - . and may be preceded by blanks or a comma
            if (i > 0 && s != '/' && s != '-' && s != '.' && s != ' ' && s != ',') {
                return -1;
            }
            if (n == 3) {
                return -1;
            }
            if (t.kind[i] == Tokens.NUM) {
                value[n] = t.value[i];
                digits[n] = t.digits[i];
            } else {
                int m = monthOf(t.word[i]);
                // A word that is no month name, or a second month name, is rejected.
                if (m == 0 || monthAt >= 0) {
                    return -1;
                }
                monthAt = n;
                value[n] = m;
            }
            n++;
        }
        if (n < 2) {
            return -1;
        }
        // a comma only follows or precedes a month name ("Mar 1, 2000")
        for (int i = 1; i < end && monthAt < 0; i++) {
            if (t.sep[i] == ',') {
                return -1;
            }
        }
        // Read from the system clock in the default time zone, so dates without a year depend on
        // when they are parsed.
        int thisYear = LocalDate.now().getYear();
        int year, month, day, format;
        if (monthAt >= 0) {
            int[] rest = new int[2];
            int[] restDigits = new int[2];
            for (int i = 0, k = 0; i < n; i++) {
                if (i != monthAt) {
                    rest[k] = value[i];
                    restDigits[k++] = digits[i];
                }
            }
            month = value[monthAt];
            if (n == 3) {
                // "Mar 1 2000" and "1 Mar 2000" read day then year. "2000 Mar 1", which starts
                // with three or more digits, reads year then day.
                if (monthAt == 0 || restDigits[0] <= 2) {
                    // mmm d y or d mmm y
                    day = rest[0];
                    year = rest[1];
                    format = 15;
                    year = fullYear(year, restDigits[1]);
                } else {
                    // y mmm d
                    year = rest[0];
                    day = rest[1];
                    format = 15;
                }
            } else if (rest[0] > 31 || restDigits[0] > 2) {
                // mmm y: the first of the month
                year = fullYear(rest[0], restDigits[0]);
                day = 1;
                format = 17;
            } else {
                year = thisYear;
                day = rest[0];
                format = 16;
            }
        } else if (n == 3) {
            // A first number of three or more digits starts year-month-day; otherwise the locale
            // order decides. Example: "3/4/2000" is 4 March 2000 in month/day/year.
            int[] order = digits[0] > 2 ? new int[] { 0, 1, 2 } : dateOrder(ext);
            year = fullYear(value[order[0]], digits[order[0]]);
            month = value[order[1]];
            day = value[order[2]];
            format = 14;
        } else {
            int[] order = dateOrder(ext);
            boolean monthFirst = order[1] < order[2];
            int m = monthFirst ? value[0] : value[1];
            int other = monthFirst ? value[1] : value[0];
            int otherDigits = monthFirst ? digits[1] : digits[0];
            // With the month first, "3/2000" is March 2000 and "3/4" is 4 March of this year. With
            // the day first, "4/3" is 4 March, and a year is never read.
            if (monthFirst && (other > 31 || otherDigits > 2)) {
                // m/y
                month = m;
                year = fullYear(other, otherDigits);
                day = 1;
                format = 17;
            } else {
                month = m;
                day = other;
                year = thisYear;
                format = 16;
            }
        }
        // 29 February 1900 passes here because isLeapYear counts 1900; dateTimeToNumber maps it to
        // serial 60.
        if (month < 1 || month > 12 || day < 1 || day > daysInMonth(year, month)) {
            return -1;
        }
        ymd[0] = year;
        ymd[1] = month;
        ymd[2] = day;
        return format;
    }

    /**
     * Reads h[:mm[:ss]] [AM|PM] from tokens [start, count) into hms; returns the matching value
     * format index (20 h:mm, 21 h:mm:ss, 18/19 the same with AM/PM) or -1.
     */
    private static int parseTime(Tokens t, int start, int[] hms)
    {
        int i = start;
        int[] part = new int[3];
        int n = 0;
        // Up to three numbers joined by ':'; minutes and seconds have at most two digits.
        while (i < t.count && t.kind[i] == Tokens.NUM && n < 3) {
            if (n > 0 && t.sep[i] != ':') {
                break;
            }
            if (n > 0 && t.digits[i] > 2) {
                return -1;
            }
            part[n++] = t.value[i++];
        }
        // fractions of a second are rounded
        if (n == 3 && i < t.count && t.kind[i] == Tokens.NUM && t.sep[i] == '.') {
            if (t.digits[i] > 0 && t.chars[t.pos[i]] >= '5') {
                part[2]++;
            }
            i++;
        }
        int ampm = 0;
        if (i < t.count) {
            ampm = t.ampm(i);
            // AM/PM must be the last token, either after a blank or written straight on, as in
            // "10:30PM".
            if (ampm == 0 || i + 1 != t.count || (t.sep[i] != ' ' && t.sep[i] != 0)) {
                return -1;
            }
        }
        int hour = part[0];
        if (ampm != 0) {
            if (hour < 1 || hour > 12) {
                return -1;
            }
            // 12 AM becomes 0, 12 PM stays 12, and 1 PM becomes 13.
            hour = hour % 12 + (ampm == 2 ? 12 : 0);
        }
        if (hour > 23 || part[1] > 59 || part[2] > 60) {
            return -1;
        }
        int second = part[2];
        int minute = part[1];
        // Also covers a typed 60; rolling past 23:59:59 fails.
        if (second == 60) {
            // a rounded-up 59.5 seconds
            second = 0;
            if (++minute == 60) {
                minute = 0;
                if (++hour == 24) {
                    return -1;
                }
            }
        }
        hms[0] = hour;
        hms[1] = minute;
        hms[2] = second;
        return ampm != 0 ? (n == 3 ? 19 : 18) : (n == 3 ? 21 : 20);
    }

    /**
     * The positions of year, month and day among the three numbers of a numeric date, from the
     * order of the letters in the locale's short date format.
     */
    private static int[] dateOrder(KZ ext)
    {
        String code = ext != null && ext.m_valueFormats != null && ext.m_valueFormats.length > 14
            ? ext.m_valueFormats[14] : null;
        int y = -1, m = -1, d = -1;
        if (code != null) {
            code = code.toLowerCase();
            y = code.indexOf('y');
            m = code.indexOf('m');
            d = code.indexOf('d');
        }
        if (y < 0 || m < 0 || d < 0) {
            // month/day/year
            return new int[] { 2, 0, 1 };
        }
        int[] order = new int[3];
        // Each entry counts the letters found before it. "dd.mm.yyyy" gives d 0, m 3, y 6, so
        // year, month and day sit at positions 2, 1 and 0.
        order[0] = (y > m ? 1 : 0) + (y > d ? 1 : 0);
        order[1] = (m > y ? 1 : 0) + (m > d ? 1 : 0);
        order[2] = (d > y ? 1 : 0) + (d > m ? 1 : 0);
        return order;
    }

    private static int fullYear(int year, int digits)
    {
        // Only two-digit years move: 29 becomes 2029 and 30 becomes 1930, while "0029" stays year
        // 29 and later fails the range check.
        if (digits <= 2 && year < 100) {
            return year < 30 ? 2000 + year : 1900 + year;
        }
        return year;
    }

    /**
     * 1 to 12 for a month name or its abbreviation of three or more letters, otherwise 0.
     */
    static int monthOf(String word)
    {
        // Shorter words would be ambiguous: "ju" fits both June and July. Prefixes of three or
        // more letters work: "jun" gives 6, "sept" gives 9.
        if (word.length() >= 3) {
            String w = word.toLowerCase();
            for (int i = 0; i < 12; i++) {
                if (MONTHS[i].startsWith(w)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * English month name, 1 to 12.
     */
    static String monthName(int month)
    {
        // A month outside 1 to 12 throws ArrayIndexOutOfBoundsException.
        String name = MONTHS[month - 1];
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static int daysInMonth(int year, int month)
    {
        if (month == 2) {
            return isLeapYear(year) ? 29 : 28;
        }
        return month == 4 || month == 6 || month == 9 || month == 11 ? 30 : 31;
    }

    /**
     * Gregorian leap years; 1900 counts as one, as in the 1900 date system.
     */
    public static boolean isLeapYear(int year)
    {
        // && binds before ||, so 1900 is added on top of the plain Gregorian rule.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) || year == 1900;
    }

    /**
     * Whether the number is a serial of the 1900 system: 0 up to 31 December 9999.
     */
    public static boolean isValidDate(double number)
    {
        return number >= 0 && number < MAX_SERIAL_1900;
    }

    /**
     * Whether the serial has a date part worth showing: a valid serial of day 1 or later.
     */
    public static boolean hasDisplayableDateComponent(double number)
    {
        // Below 1 the serial is a time alone or 0 January 1900.
        return isValidDate(number) && number >= 1;
    }

    /**
     * Whether the serial has a time of day other than midnight, to the nearest second.
     */
    public static boolean hasValidTimeComponent(double number)
    {
        if (!isValidDate(number)) {
            return false;
        }
        long seconds = Math.round((number - Math.floor(number)) * SECONDS_PER_DAY);
        // A fraction that rounds to a whole day counts as midnight.
        return seconds % SECONDS_PER_DAY != 0;
    }

    /**
     * The text split into numbers and words, each with the separator character before it
     * (blanks collapse to ' ', 0 for none).
     */
    private static final class Tokens
    {
        static final int NUM = 0;
        static final int WORD = 1;

        final char[] chars;
        int count;
        int[] kind = new int[16];
        int[] value = new int[16];
        int[] digits = new int[16];
        int[] pos = new int[16];
        String[] word = new String[16];
        char[] sep = new char[16];

        Tokens(char[] chars, int start, int end)
        {
            this.chars = chars;
            int i = start;
            // Leading and trailing blanks do not count as separators.
            while (i < end && chars[i] == ' ') {
                i++;
            }
            while (end > i && chars[end - 1] == ' ') {
                end--;
            }
            char pending = 0;
            while (i < end) {
                char c = chars[i];
                if (c == ' ') {
                    if (pending == 0) {
                        pending = ' ';
                    }
                    i++;
                    continue;
                }
                if (!Character.isLetterOrDigit(c)) {
                    if (pending != 0 && pending != ' ') {
                        // two separators in a row
                        count = 0;
                        return;
                    }
                    pending = c;
                    i++;
                    continue;
                }
                // More than 16 tokens: no date.
                if (count == kind.length) {
                    count = 0;
                    return;
                }
                sep[count] = pending;
                pending = 0;
                pos[count] = i;
                // Only ASCII digits make numbers. Other characters that Character.isLetterOrDigit
                // accepts but that are not letters reject the text.
                if (c >= '0' && c <= '9') {
                    int v = 0, n = 0;
                    while (i < end && chars[i] >= '0' && chars[i] <= '9') {
                        // Only the first nine digits are kept, so the value never overflows; a
                        // longer number becomes Integer.MAX_VALUE and fails every range.
                        if (n < 9) {
                            v = v * 10 + (chars[i] - '0');
                        }
                        n++;
                        i++;
                    }
                    kind[count] = NUM;
                    value[count] = n > 9 ? Integer.MAX_VALUE : v;
                    digits[count] = n;
                } else if (Character.isLetter(c)) {
                    int s = i;
                    while (i < end && Character.isLetter(chars[i])) {
                        i++;
                    }
                    kind[count] = WORD;
                    word[count] = new String(chars, s, i - s);
                } else {
                    count = 0;
                    return;
                }
                count++;
            }
            if (pending != 0 && pending != ' ') {
                // a trailing separator
                count = 0;
            }
        }

        /**
         * 1 for AM or A, 2 for PM or P, 0 for any other token.
         */
        int ampm(int i)
        {
            if (kind[i] != WORD) {
                return 0;
            }
            String w = word[i].toLowerCase();
            if (w.equals("am") || w.equals("a")) {
                return 1;
            }
            if (w.equals("pm") || w.equals("p")) {
                return 2;
            }
            return 0;
        }
    }
}
