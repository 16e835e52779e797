package O;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

/**
 * Font runs of a rich text: run i starts at character position getFontPos(i) and uses
 * getFont(i) up to the start of the next run. Positions ascend; the first run normally starts at
 * 0.
 */
public class PI extends AD
{
    private T_2[] fonts = new T_2[4];
    private int[] positions = new int[4];
    private int count;

    public PI()
    {
    }

    public MB newInstance(EI ei)
    {
        return new PI();
    }

    /**
     * Copies the runs of the source. The fonts are shared book records: in a copy between books
     * each one becomes its copy in the destination book.
     */
    public void copy(II_2 src, EI ei)
    {
        copy((PI)src);
        if (ei != null)
        {
            for (int i = 0; i < count; i++)
            {
                if (fonts[i] != null)
                    fonts[i] = (T_2)fonts[i].getDstCopy(ei);
            }
        }
    }

    /** Takes the runs of the source, sharing its fonts. */
    public void copy(PI src)
    {
        fonts = src.fonts.clone();
        positions = src.positions.clone();
        count = src.count;
    }

    public int getNumFonts()
    {
        return count;
    }

    public T_2 getFont(int i)
    {
        return fonts[i];
    }

    public int getFontPos(int i)
    {
        return positions[i];
    }

    /** The index of the run that covers the character position (the first run for none). */
    public int findFontForPos(int pos)
    {
        int i = count - 1;
        while (i > 0 && positions[i] > pos)
            i--;
        return i;
    }

    /** The whole text gets one font: a single run from position 0. */
    public void setFont(T_2 font)
    {
        count = 0;
        insert(0, 0, font);
    }

    /** Replaces the font of run i. */
    public void setFont(int i, T_2 font)
    {
        fonts[i] = font;
    }

    /**
     * Gives the font to the characters start to start + length - 1 of a text of textLength
     * characters. Runs inside the range go, and the characters after the range keep the font
     * they had.
     */
    public void setFont(T_2 font, int start, int length, int textLength)
    {
        int end = Math.min(start + length, textLength);
        if (start < 0)
            start = 0;
        if (end <= start)
            return;
        T_2 after = end < textLength && count > 0 ? fonts[findFontForPos(end)] : null;
        // drop the runs that start inside [start, end]
        int first = 0;
        while (first < count && positions[first] < start)
            first++;
        int last = first;
        while (last < count && positions[last] <= end)
            last++;
        boolean runAtEnd = last > first && positions[last - 1] == end;
        if (runAtEnd)
            after = fonts[last - 1];
        remove(first, last - first);
        insert(first, start, font);
        if (after != null)
            insert(first + 1, end, after);
    }

    /** Adds a run that starts at the position; a run already starting there is replaced. */
    public void addFont(T_2 font, int pos)
    {
        int i = 0;
        while (i < count && positions[i] < pos)
            i++;
        if (i < count && positions[i] == pos)
            fonts[i] = font;
        else
            insert(i, pos, font);
    }

    /**
     * Removes the redundant runs: of several runs at one position only the last counts, and a
     * run with the same font as the run before it is merged into that run.
     */
    public void cleanup()
    {
        int n = 0;
        for (int i = 0; i < count; i++)
        {
            if (n > 0 && positions[n - 1] == positions[i])
            {
                // a later run at the same position overrides the earlier one
                n--;
            }
            if (n > 0 && sameFont(fonts[n - 1], fonts[i]))
                continue;
            positions[n] = positions[i];
            fonts[n] = fonts[i];
            n++;
        }
        for (int i = n; i < count; i++)
            fonts[i] = null;
        count = n;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof PI))
            return false;
        PI p = (PI)o;
        if (p.count != count)
            return false;
        for (int i = 0; i < count; i++)
        {
            if (positions[i] != p.positions[i] || !sameFont(fonts[i], p.fonts[i]))
                return false;
        }
        return true;
    }

    public int hashCode()
    {
        int h = count;
        for (int i = 0; i < count; i++)
            h = h * 31 + positions[i];
        return h;
    }

    private static boolean sameFont(T_2 a, T_2 b)
    {
        return a == b || (a != null && a.equals(b));
    }

    private void insert(int i, int pos, T_2 font)
    {
        if (count == fonts.length)
        {
            int size = Math.max(4, count * 2);
            T_2[] f = new T_2[size];
            int[] p = new int[size];
            System.arraycopy(fonts, 0, f, 0, count);
            System.arraycopy(positions, 0, p, 0, count);
            fonts = f;
            positions = p;
        }
        System.arraycopy(fonts, i, fonts, i + 1, count - i);
        System.arraycopy(positions, i, positions, i + 1, count - i);
        fonts[i] = font;
        positions[i] = pos;
        count++;
    }

    private void remove(int i, int n)
    {
        if (n <= 0)
            return;
        System.arraycopy(fonts, i + n, fonts, i, count - i - n);
        System.arraycopy(positions, i + n, positions, i, count - i - n);
        for (int k = count - n; k < count; k++)
            fonts[k] = null;
        count -= n;
    }
}
