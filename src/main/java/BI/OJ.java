package BI;

/**
 * Compares texts by the weights of a weight table, so that the order follows the locale rather
 * than the character codes: characters that weigh the same (upper and lower case, an accented
 * letter and its base letter) compare equal, and characters that weigh nothing are skipped.
 */
public class OJ
{
    private final WeightTable m_table;

    public OJ(WeightTable table)
    {
        m_table = table;
    }

    private char weight(char c)
    {
        return m_table != null ? m_table.getWeight(c) : Character.toUpperCase(c);
    }

    /**
     * Orders a[0..lengthA) against b[0..lengthB): negative, 0 or positive. Texts that weigh the
     * same are equal when ignoreCase is set; otherwise they are ordered by their characters, so
     * texts differing only in case are not equal.
     */
    public int compare(char[] a, int lengthA, char[] b, int lengthB, boolean ignoreCase)
    {
        int i = 0;
        int j = 0;
        while (true) {
            // skip the characters that weigh nothing
            char wa = 0;
            // At the end of a text wa stays 0, but the length checks below decide before it is
            // compared.
            while (i < lengthA && (wa = weight(a[i])) == 0) {
                i++;
            }
            char wb = 0;
            while (j < lengthB && (wb = weight(b[j])) == 0) {
                j++;
            }
            // A text with weighted characters left after the other runs out orders after it.
            if (i >= lengthA || j >= lengthB) {
                if (i < lengthA) {
                    return 1;
                }
                if (j < lengthB) {
                    return -1;
                }
                break;
            }
            if (wa != wb) {
                return wa < wb ? -1 : 1;
            }
            i++;
            j++;
        }
        // Equal weights end here with ignoreCase, e.g. "abc" and "ABC" give 0.
        if (ignoreCase) {
            return 0;
        }
        // equal weights: the first differing character decides
        int n = Math.min(lengthA, lengthB);
        for (int k = 0; k < n; k++) {
            if (a[k] != b[k]) {
                return a[k] < b[k] ? -1 : 1;
            }
        }
        // With equal leading characters, the shorter text orders first.
        return lengthA == lengthB ? 0 : (lengthA < lengthB ? -1 : 1);
    }
}
