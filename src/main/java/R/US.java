/*
 * Sparse string array over S_2, each string held in a TS. An empty slot reads as null through
 * getString.
 */
package R;

import BI.EI;
import BI.MB;
import BI.S_2;

/**
 *
 * An indexed collection of strings held in TS objects
 * 
 */
class US extends S_2
{
    US() { super(TS.class); }

    @Override
    public MB newInstance(EI ic)
    {
        return new US();
    }

    /**
     * A null text clears slot i and shrinks the array; otherwise the array grows to i+1 and a TS
     * is created on demand. Out of memory only triggers a shrink.
     */
    void setString( int i,
                    String     text)
    {
        try
        {
            if (text != null)
            {
                growSize(i + 1);
                TS cs = (TS)getObject(i);
                if (cs == null)
                    setObject(i, cs = new TS());
                cs.setText(text);
            }
            else
            {
                clear(i, 1);
                shrink();
            }
        }
        catch (OutOfMemoryError e)
        {
            // shrink the array when memory runs out
            shrink();
        }
    }
    String getString(int i)
    {
        TS cs = (TS)getObject(i);
        return (cs != null) ? cs.m_text : null;
    }
    /**
     * Fills top..left by cycling through period source strings from sTop, so target index i reads
     * sTop + (i-top) % period. The span is cleared when sTop is past the source. When span equals
     * period and the source ends early, the tail is cleared first: span 4 at sTop 3 with 5 strings
     * clears 2. The copy runs forward when copying within the same array and the source starts
     * inside the span after top.
     */
    void copyRange( int top,
                    int left,
                    US s,
                    int sTop, int period)
    {
        int size = left - top + 1;
        int ssize = s.getSize();
        if (sTop >= ssize)
        {
            clear(top, left-top+1);
        }
        else
        {
            if (size == period)
            {
                int eLeft = sTop + period - ssize;
                if (eLeft > 0)
                {
                    clear(left-eLeft+1,eLeft);
                    left -= eLeft;
                    period -= eLeft;
                }
            }
            if (this == s && top < sTop && left >= sTop)
            {
                for (int i = top; i <= left; i++)
                    setString(i, s.getString(sTop+(i-top) % period));
            }
            else
            {
                for (int i = left; i >= top; i--)
                    setString(i, s.getString(sTop+(i-top) % period));
            }
        }
    }
} //class US
