package BI;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Locale defaults and factories.
 * <p>
 * A locale is passed around as an int (an LCID): the two letters of the language in bits 0-9 and
 * the two letters of the country in bits 11-20, five bits a letter ('a' is 1). 0 stands for "the
 * default locale".
 * <p>
 * An instance is a locale factory: it makes the locale info of a locale (installed with
 * setDefaultLocaleInfoFactory) or the localized instance of a class (the factories of the class
 * groups of JF).
 */
public class DB
{
    /** en_US: the locale of the neutral notation (formulas and formats stored in files). */
    static final int LCID_NEUTRAL = 1415342;
    /** Country part of an LCID. */
    private static final int COUNTRY_MASK = 0x3ff800;
    /**
     * Language part of an LCID. pack gives at most 858, so bit 10 is never set by toLcid.
     */
    private static final int LANGUAGE_MASK = 0x7ff;

    /** Makes the locale info; null until setDefaultLocaleInfoFactory runs. */
    private static DB s_localeInfoFactory;
    /**
     * Caches keyed by format and UI LCID (see key). Entries are never removed, so each pair is
     * built once per run.
     */
    private static final Map<Long, E_2> s_basicInfos = new HashMap<Long, E_2>();
    private static final Map<Long, KZ> s_extendedInfos = new HashMap<Long, KZ>();

    DB()
    {
    }

    /**
     * Installs the default locale info factory (locale data of the Java runtime) unless a factory
     * is there already.
     */
    public static synchronized void setDefaultLocaleInfoFactory()
    {
        // The first factory installed stays; later calls change nothing.
        if (s_localeInfoFactory == null) {
            s_localeInfoFactory = new DB();
        }
    }

    /**
     * Never returns null: it installs the default factory on first use.
     */
    private static synchronized DB localeInfoFactory()
    {
        setDefaultLocaleInfoFactory();
        return s_localeInfoFactory;
    }

    // ---------------------------------------------------------------------------------------
    // LCIDs

    /**
     * The LCID of the default locale of the program.
     */
    public static int getDefault()
    {
        return toLcid(Locale.getDefault());
    }

    /**
     * The LCID of the default locale for formatting numbers and dates.
     */
    static int getDefaultFormat()
    {
        return toLcid(Locale.getDefault(Locale.Category.FORMAT));
    }

    /**
     * Whether the locale names a region (a country), not only a language.
     */
    public static boolean isKindOfRegionalLocale(int lcid)
    {
        // 0, the default locale, gives false, as does a country-only or language-only value.
        return (lcid & COUNTRY_MASK) != 0 && (lcid & LANGUAGE_MASK) != 0;
    }

    static int toLcid(Locale locale)
    {
        // A language that is not two letters ("" or a three-letter code) gives the neutral en_US
        // and drops the country.
        int language = pack(locale.getLanguage());
        if (language == 0) {
            return LCID_NEUTRAL;
        }
        // en_US: e=5, n=14 gives 5<<5|14 = 174; u=21, s=19 gives 691, and 691<<11 = 1415168; 174 +
        // 1415168 = 1415342 = LCID_NEUTRAL.
        return language | (pack(locale.getCountry()) << 11);
    }

    static Locale toLocale(int lcid)
    {
        // 0 maps to the program default, not to the format default.
        if (lcid == 0) {
            lcid = getDefault();
        }
        // Locale expects an upper-case country. A value with no country part gives "" as the
        // country.
        return new Locale(unpack(lcid & LANGUAGE_MASK), unpack((lcid & COUNTRY_MASK) >> 11).toUpperCase(Locale.ROOT));
    }

    /**
     * Two letters in ten bits; 0 for anything that is not two letters.
     */
    private static int pack(String code)
    {
        // Null, empty and three-letter codes all give 0.
        if (code == null || code.length() != 2) {
            return 0;
        }
        int first = Character.toLowerCase(code.charAt(0)) - 'a' + 1;
        int second = Character.toLowerCase(code.charAt(1)) - 'a' + 1;
        // Letters are 1 to 26, so 0 can only mean "no code".
        if (first < 1 || first > 26 || second < 1 || second > 26) {
            return 0;
        }
        // First letter in bits 5-9, second in bits 0-4: "fr" gives 6<<5|18 = 210.
        return (first << 5) | second;
    }

    private static String unpack(int code)
    {
        if (code == 0) {
            return "";
        }
        // Inverse of pack: 210 gives "fr".
        return new String(new char[] {(char)('a' - 1 + ((code >> 5) & 31)), (char)('a' - 1 + (code & 31))});
    }

    private static String language(int lcid)
    {
        return toLocale(lcid).getLanguage();
    }

    // ---------------------------------------------------------------------------------------
    // locale info

    /**
     * The basic locale info of the default locale.
     */
    public static E_2 getDefaultBasicLocaleInfo()
    {
        return getBasicLocaleInfo(getDefaultFormat(), getDefault());
    }

    /**
     * The basic locale info of the group, or of the default locale without a group.
     */
    public static E_2 getBasicLocaleInfo(CC group)
    {
        return (group != null) ? group.getBasicLocaleInfo() : getDefaultBasicLocaleInfo();
    }

    static E_2 getBasicLocaleInfo(int lcidFormat, int lcidUI)
    {
        Long key = key(lcidFormat, lcidUI);
        // The factory runs while the map lock is held, so two threads never build the same key
        // twice.
        synchronized (s_basicInfos) {
            E_2 info = s_basicInfos.get(key);
            if (info == null) {
                info = localeInfoFactory().makeBasicLocaleInfo(lcidFormat, lcidUI);
                s_basicInfos.put(key, info);
            }
            return info;
        }
    }

    static KZ getExtendedLocaleInfo(int lcidFormat, int lcidUI)
    {
        Long key = key(lcidFormat, lcidUI);
        synchronized (s_extendedInfos) {
            KZ info = s_extendedInfos.get(key);
            if (info == null) {
                info = localeInfoFactory().makeExtendedLocaleInfo(lcidFormat, lcidUI);
                s_extendedInfos.put(key, info);
            }
            return info;
        }
    }

    private static Long key(int lcidFormat, int lcidUI)
    {
        // lcidUI is masked so that a negative value does not sign-extend over the format half of
        // the key.
        return Long.valueOf(((long)lcidFormat << 32) | (lcidUI & 0xffffffffL));
    }

    /**
     * Separators of the format locale. Lists use ';' where the decimal separator is ','.
     */
    E_2 makeBasicLocaleInfo(int lcidFormat, int lcidUI)
    {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(toLocale(lcidFormat));
        char decimal = symbols.getDecimalSeparator();
        char thousands = symbols.getGroupingSeparator();
        // The list separator is the third value: ';' where the decimal separator is ',', else ','.
        return new E_2(lcidFormat, lcidUI, decimal, thousands, (decimal == ',') ? ';' : ',');
    }

    /**
     * The default value formats, numbered like the built-in formats of the file format: 0 general,
     * 1-4 numbers, 5-8 currency, 9-10 percent, 11 scientific, 12-13 fractions, 14-17 dates (14
     * the short date), 18-21 times, 22 date and time, 37-40 the numbers in parentheses, 41-44
     * the accounting formats and 45-49 minutes, elapsed hours, tenths of seconds, engineering and
     * text, each at the index the file format gives it. The currency symbol and the short date come from the format locale.
     */
    KZ makeExtendedLocaleInfo(int lcidFormat, int lcidUI)
    {
        Locale locale = toLocale(lcidFormat);
        String symbol = DecimalFormatSymbols.getInstance(locale).getCurrencySymbol();
        if (symbol.equals("\u00a4")) {
            // a locale without a country has no currency of its own: the neutral one is taken
            symbol = DecimalFormatSymbols.getInstance(toLocale(LCID_NEUTRAL)).getCurrencySymbol();
        }
        // The symbol is quoted so that the format reads it as literal text.
        String currency = "\"" + symbol + "\"";
        String shortDate = shortDateFormat(locale);
        String[] formats = {
            "General",
            "0", "0.00", "#,##0", "#,##0.00",
            currency + "#,##0_);(" + currency + "#,##0)",
            currency + "#,##0_);[Red](" + currency + "#,##0)",
            currency + "#,##0.00_);(" + currency + "#,##0.00)",
            currency + "#,##0.00_);[Red](" + currency + "#,##0.00)",
            "0%", "0.00%",
            "0.00E+00",
            "# ?/?", "# ??/??",
            shortDate, "d-mmm-yy", "d-mmm", "mmm-yy",
            "h:mm AM/PM", "h:mm:ss AM/PM", "h:mm", "h:mm:ss",
            shortDate + " h:mm",
            // 23-36 are not built in: they hold General and stay hidden
            "General", "General", "General", "General", "General", "General", "General",
            "General", "General", "General", "General", "General", "General", "General",
            "#,##0_);(#,##0)", "#,##0_);[Red](#,##0)",
            "#,##0.00_);(#,##0.00)", "#,##0.00_);[Red](#,##0.00)",
            "_(* #,##0_);_(* (#,##0);_(* \"-\"_);_(@_)",
            "_(" + currency + "* #,##0_);_(" + currency + "* (#,##0);_(" + currency + "* \"-\"_);_(@_)",
            "_(* #,##0.00_);_(* (#,##0.00);_(* \"-\"??_);_(@_)",
            "_(" + currency + "* #,##0.00_);_(" + currency + "* (#,##0.00);_(" + currency + "* \"-\"??_);_(@_)",
            "mm:ss", "[h]:mm:ss", "mm:ss.0", "##0.0E+0", "@",
        };
        // Entries are found by their index in formats. Adding or removing one shifts every
        // built-in number after it.
        boolean[] hidden = new boolean[formats.length];
        for (int i = 23; i <= 36; i++) {
            hidden[i] = true;
        }
        boolean[] isCurrency = new boolean[formats.length];
        // Only 5-8 are flagged as currency. The accounting formats 42 and 44 also hold the symbol
        // but are not flagged.
        for (int i = 5; i <= 8; i++) {
            isCurrency[i] = true;
        }
        return new KZ(lcidFormat, lcidUI, formats, hidden, isCurrency);
    }

    /**
     * The short date pattern of the locale written as a value format: "M/d/yy" gives "m/d/yy",
     * "dd.MM.yyyy" gives "dd.mm.yyyy".
     */
    private static String shortDateFormat(Locale locale)
    {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        // Formats that are not pattern-based fall back to the US short date.
        if (!(format instanceof SimpleDateFormat)) {
            return "m/d/yy";
        }
        String pattern = ((SimpleDateFormat)format).toPattern();
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int run = 1;
            // Counts a run of the same letter: "dd" is one run of 2.
            while (i + run < pattern.length() && pattern.charAt(i + run) == c) {
                run++;
            }
            i += run;
            if (c == 'd') {
                // Day runs longer than 2 are clamped to "dd".
                sb.append(run >= 2 ? "dd" : "d");
            } else if (c == 'M' || c == 'L') {
                // "MMM" and longer runs, the month names, become "mmm".
                sb.append(run >= 3 ? "mmm" : (run == 2 ? "mm" : "m"));
            } else if (c == 'y' || c == 'u') {
                // Any year run other than 2 gives "yyyy", so "y" becomes "yyyy".
                sb.append(run == 2 ? "yy" : "yyyy");
            } else if (c == '\'') {
                // quoted text of the pattern is left out
                continue;
            } else if (!Character.isLetter(c)) {
                // Separators are copied as they are. Other pattern letters, such as era or
                // weekday, are dropped.
                for (int k = 0; k < run; k++) {
                    sb.append(c);
                }
            }
        }
        // A pattern that leaves nothing gives the US short date.
        return sb.length() > 0 ? sb.toString() : "m/d/yy";
    }

    // ---------------------------------------------------------------------------------------
    // fonts, code pages, converters, comparators

    private static boolean isEastAsian(int lcid)
    {
        String language = language(lcid);
        // Only the language is tested, so "zh" counts for every country.
        return language.equals("ja") || language.equals("zh") || language.equals("ko");
    }

    /**
     * Scale of the standard font size: east Asian locales use a larger standard font.
     */
    public static double getFontScale(int lcid)
    {
        return isEastAsian(lcid) ? 1.1 : 1.0;
    }

    /**
     * The font of the controls drawn in a sheet (lists, combo boxes): the logical dialog font of
     * the Java runtime, which covers every script.
     */
    public static String getUIFont(int lcid)
    {
        // The same font is used for every lcid.
        return "Dialog";
    }

    /**
     * The sans serif font of a new book.
     */
    public static String getDocFontSansSerif(int lcid)
    {
        Locale locale = toLocale(lcid);
        String language = locale.getLanguage();
        if (language.equals("ja")) {
            return "MS PGothic";
        }
        if (language.equals("ko")) {
            return "Gulim";
        }
        if (language.equals("zh")) {
            String country = locale.getCountry();
            // TW and HK get the traditional Chinese font; other zh countries get the simplified
            // one.
            return (country.equals("TW") || country.equals("HK")) ? "PMingLiU" : "SimSun";
        }
        return "Arial";
    }

    /**
     * The Windows code page of the locale's language.
     */
    static short getCodePage(int lcid)
    {
        Locale locale = toLocale(lcid);
        String language = locale.getLanguage();
        switch (language) {
        case "ja":
            return 932;
        case "zh":
            String country = locale.getCountry();
            // The cast is needed because the conditional expression is an int.
            return (short)((country.equals("TW") || country.equals("HK")) ? 950 : 936);
        case "ko":
            return 949;
        case "th":
            return 874;
        case "cs": case "hu": case "pl": case "ro": case "sk": case "sl": case "hr": case "sq":
            return 1250;
        case "ru": case "uk": case "be": case "bg": case "sr": case "mk":
            return 1251;
        case "el":
            return 1253;
        case "tr":
            return 1254;
        // Java may report Hebrew as "he" or as "iw", so both codes are listed.
        case "he": case "iw":
            return 1255;
        case "ar": case "fa": case "ur":
            return 1256;
        case "et": case "lv": case "lt":
            return 1257;
        case "vi":
            return 1258;
        default:
            // Languages not listed get the Western European code page.
            return 1252;
        }
    }

    /**
     * A comparator by the weight table of the group (of the default locale without a group).
     */
    public static OJ getStringComparator(CC group)
    {
        return new OJ(WeightTable.getWeightTable(group));
    }

    /**
     * A converter for the Windows code page.
     */
    public static IS getTextConverter(short codePage)
    {
        return new IS(codePage);
    }

    /**
     * A converter for the code page of the group (of the default locale without a group).
     */
    public static IS getTextConverter(CC group)
    {
        // Without a group, the code page of the default format locale is used.
        return getTextConverter((group != null) ? group.getCodePage() : getCodePage(getDefaultFormat()));
    }

    // ---------------------------------------------------------------------------------------
    // localized instances

    /**
     * Makes the localized subclass of cls for the locale: the class named like cls with the suffix
     * _language_COUNTRY, or else _language. Throws when there is none; callers then make cls
     * itself.
     */
    public Object createLocalizedInstance(Class<?> cls, int lcid) throws ReflectiveOperationException
    {
        Locale locale = toLocale(lcid);
        // When the locale has no country, names[0] ends in "_". No class is found under that name,
        // and the loop goes on to base.
        String base = cls.getName() + "_" + locale.getLanguage();
        String[] names = {base + "_" + locale.getCountry(), base};
        ClassLoader loader = cls.getClassLoader();
        for (int i = 0; i < names.length; i++) {
            Class<?> localized;
            try {
                // true runs the static initializers of the class that is found.
                localized = Class.forName(names[i], true, loader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            // A class with a matching name that is not a subclass of cls is skipped.
            if (cls.isAssignableFrom(localized)) {
                // A public or accessible no-argument constructor is needed. Its failures propagate
                // to the caller.
                return localized.getDeclaredConstructor().newInstance();
            }
        }
        throw new ClassNotFoundException(base);
    }
}
