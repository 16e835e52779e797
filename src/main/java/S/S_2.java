package S;

/**
 * The 48 fill patterns of a drawing group as 8 x 8 bitmaps (one byte per row, a set bit is the
 * foreground colour), in the order of O.Q_2's patterns: 12 shades (5% to 90%), then line,
 * dash and figure patterns.
 */
public class S_2
{
    public static class Pattern
    {
        final byte[] bits;
        private final String name;

        Pattern(byte[] bits, String name)
        {
            this.bits = bits;
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    /**
     * Percentages covered by the first 12 patterns.
     */
    private static final int[] SHADES = { 5, 10, 20, 25, 30, 40, 50, 60, 70, 75, 80, 90 };
    /** Ordered-dither thresholds of an 8 x 8 Bayer matrix. */
    private static final int[] BAYER = {
        0, 32, 8, 40, 2, 34, 10, 42, 48, 16, 56, 24, 50, 18, 58, 26,
        12, 44, 4, 36, 14, 46, 6, 38, 60, 28, 52, 20, 62, 30, 54, 22,
        3, 35, 11, 43, 1, 33, 9, 41, 51, 19, 59, 27, 49, 17, 57, 25,
        15, 47, 7, 39, 13, 45, 5, 37, 63, 31, 55, 23, 61, 29, 53, 21 };

    private final Pattern[] patterns = new Pattern[48];

    public S_2()
    {
        for (int i = 0; i < patterns.length; i++) {
            byte[] bits = new byte[8];
            for (int y = 0; y < 8; y++) {
                int row = 0;
                for (int x = 0; x < 8; x++) {
                    boolean on;
                    if (i < SHADES.length)
                        on = BAYER[y * 8 + x] * 100 < SHADES[i] * 64;
                    else {
                        // Lines and figures: pattern k draws the cells where a linear form of
                        // x and y falls on a multiple of its period.
                        int k = i - SHADES.length;
                        // Periods of 2, 4 or 6, by k % 3.
                        int period = 2 + k % 3 * 2;
                        // Java's % keeps the sign of the dividend, and the x factor can be -1;
                        // adding period and taking % again gives 0..period-1.
                        on = ((x * (k % 4 - 1) + y * (k / 4 % 3)) % period + period) % period == 0;
                    }
                    if (on)
                        row |= 0x80 >> x;
                }
                bits[y] = (byte) row;
            }
            // Names are 1-based: pattern 0 is named "1".
            patterns[i] = new Pattern(bits, Integer.toString(i + 1));
        }
    }

    public Pattern getPattern(int index)
    {
        return patterns[index];
    }

    /**
     * The index of the pattern whose blip has this GUID, 0 when none has.
     */
    public int getPatternIndex(String guid)
    {
        for (int i = 0; i < patterns.length; i++) {
            // Builds an LZ for each pattern on every call. No match also gives 0, the same as the
            // first pattern.
            if (new LZ(patterns[i]).getPrimaryGUID().equals(guid))
                return i;
        }
        return 0;
    }
}
