package R;

import BI.EI;
import BI.II_2;
import BI.MB;
import BI.MS;
import BI.XJ;

/**
 * A data type representing address ranges with dollar ("$") sign option
 *
 */
public class U_2 extends HK
{
                    boolean     area;
                    byte[]      grbit       = new byte[2];
                    int[]       rw          = new int[2];
                    int[]       col         = new int[2];
                    
                    /**
                     * On success the parsed range is also copied into rfix; a failure leaves rfix
                     * untouched.
                     */
                    public boolean   cvtArea(XJ cursor,                        //return true for both single cell and multicell references
                                                HK rfix, boolean bMathMode)
                    {
                        if (cvtArea(cursor, bMathMode))
                        { 
                            rfix.copy(this);
                            return true;
                        }
                        else
                            return false;
                    }
    /**
     * Parses A1, A1:B2, A1..B2 or A1.B2, which is an intersection. Returns false and restores the
     * cursor when nothing valid is found.
     */
    public boolean   cvtArea(final XJ cursor, boolean bMathMode)    // recognize either a single as such or an area as such, but that is not the same as ref and area 
                    {
                        boolean     bCellRangeIntersect = false;
                        
                        area = false;
                        
                        int startPos = cursor.m_nNext;
                        
                        if  (parseRef(cursor, 0))           //parse the first bit
                        {
                            int c = cursor.m_nNext;
                            if  (!cursor.atEnd())            //parse a cell range or a cell range intersection
                            {
                                short sep = cursor.m_weights[cursor.m_nNext];
                                if  (sep == ':' || sep == '.')
                                {
                                    // After a separator with nothing behind it, the result falls
                                    // back to a single reference.
                                    ++cursor.m_nNext;
                                    if  (!cursor.atEnd())
                                    {
                                        if  (sep == '.')     //a.b is an intersection of ranges a and b, but a..b is a cell range
                                        {
                                            if  (cursor.m_weights[cursor.m_nNext] == '.')
                                                ++cursor.m_nNext;
                                            else
                                                bCellRangeIntersect = true;
                                        }
                                        if  (parseRef(cursor, 1))
                                        {
                                            // In math mode the bounds are swapped into order. Each
                                            // bound keeps its own $ flag through the XOR swap of
                                            // bit 2 (row) or bit 1 (column).
                                            if (bMathMode)
                                            {
                                                // order the bounds, each keeping its own $ flag
                                                if (rw[0] > rw[1])
                                                {
                                                    int t = rw[0];
                                                    rw[0] = rw[1];
                                                    rw[1] = t;
                                                    int flip = (grbit[0] ^ grbit[1]) & 2;
                                                    grbit[0] ^= flip;
                                                    grbit[1] ^= flip;
                                                }
                                                if (col[0] > col[1])
                                                {
                                                    int t = col[0];
                                                    col[0] = col[1];
                                                    col[1] = t;
                                                    int flip = (grbit[0] ^ grbit[1]) & 1;
                                                    grbit[0] ^= flip;
                                                    grbit[1] ^= flip;
                                                }
                                            }
                                            area = true;
                                        }
                                    }
                                }
                            }
                            // a single reference is accepted only when neither row nor column is missing
                            if (!area)
                            {
                                // Bits 0x0c mark a missing column (8) or missing row (4); a lone
                                // reference must have both.
                                if ((grbit[0] & 0x0c) == 0)
                                {
                                    grbit[1] = grbit[0];
                                    rw[1] = rw[0];
                                    col[1] = col[0];
                                    // The cursor is put back to the end of the first reference, so
                                    // a separator that went unused stays unread.
                                    cursor.m_nNext = c;
                                    set(rw[0], col[0], rw[1], col[1]);
                                    return true;
                                }
                            }
                            else if ((grbit[0] & 0x0c) == (grbit[1] & 0x0c)
                                        && (!bCellRangeIntersect || (grbit[0] & 0x0c) == 0))    //an intersection is not allowed when full rows or columns are included
                            {
                                set(rw[0], col[0], rw[1], col[1]);
                                return true;
                            }
                        }

                        // if the parsing didn't work out, reset the input cursor
                        cursor.m_nNext = startPos;
                        return false;
                    }
                
    /**
     * Accepts only a single cell with both parts given; an area or a partial reference yields
     * false.
     */
    public boolean       cvtRCNr(final XJ   parser, LK                xy)
                    {
                        boolean bCvted = cvtArea(parser, false);
                        if (area || (grbit[0] & 0x0c) != 0)
                            bCvted = false;
                            
                        if (bCvted)
                        {
                            xy.I = getRow1();
                            xy.Z = getCol1();
                        }
                        return bCvted;
                    }
    /**
     * Test if the first column is given without $
     * 
     * @return true if given as A5 or AA6, not if given as $A5
     */
    public boolean isCol1Relative()                 { return (grbit[0] & 1) == 0; }
    /**
     * Test if the second column is given without $
     * 
     * @return true if given as C3 or C3:C9, not if given as $C3 or $C3:$C9
     */
    public boolean isCol2Relative()                 {   return (grbit[1] & 1) == 0; }
    /**
     * Test if a range
     * 
     * @return true for A3:C5, not for A3 or B7
     */
    public boolean isArea()                         {    return area; }

    public boolean isRow1Relative()
                    {
                        return (grbit[0] & 2) == 0;
                    }
    public boolean isRow2Relative()
                    {
                        return (grbit[1] & 2) == 0;
                    }
    @Override 
    public          MB          newInstance(EI ic)
                    {throw new UnsupportedOperationException();}
    @Override 
    public          void        copy(II_2 src, EI ic)
                    {throw new UnsupportedOperationException();}

    boolean             parseRef(   final XJ       c,
                                        int                 i)
                    {
                        MS          wtables =   c.m_wt;
                        int         ic      =   c.m_nNext;
                        short       w;
                        byte        bits    =   0;
                        boolean     bFixCol =   c.clipChar((short)'$');
                
                        int         nCol    =   parseColumn(c);                                     
                        if  (nCol >= 0)
                        {
                            if  (bFixCol)
                            {
                                // Bit 1 marks a fixed column and bit 2 a fixed row. 0x09 marks a
                                // missing, fixed column and 0x06 a missing, fixed row.
                                bits |= 0x01;
                            }
                            bFixCol = c.clipChar((short)'$');
                        }
                        else
                        {
                            bits |= 0x09;
                        }
                
                        int nRow    = parseRow(c);
                        if  (nRow >= 0)
                        {
                            if  (bFixCol)
                            {
                                bits |= 0x02;
                            }
                        }
                        else
                        {
                            // A $ that is followed by no row cancels the column, so "$A$" without
                            // a row does not parse.
                            if  (bFixCol)
                                nCol = -1;
                            bits |= 0x06;
                        }
                
                        // A reference shall be followed by a trailing delimiter which is
                        // neither alpha-nor-numeric, non-combining, or an underscore.
                        // Otherwise the reference turns into a named expression.
                        if  ((nRow >= 0 || nCol >= 0)
                            &&  !wtables.isLetterOrDigit(w = c.getNextWeightWithoutAdvance())
                            &&  w != '_'
                            &&      w != '\\'
                            &&      w != '?'
                            &&      w != '!'
                            &&  !wtables.isCombiningChar(w))
                        {
                            grbit[i] = bits;

                            // A missing bound takes the full extent: 0 for the start, 1048575 or
                            // 16383 (zero-based) for the end.
                            rw[i]    = (nRow < 0)
                                            ? (i != 0) ? 1048575 : 0
                                            : nRow;
                            col[i]   = (nCol < 0)
                                            ?  (i != 0)
                                                    ? 16383
                                                    : 0
                                            : nCol;

                            return true;
                        }
                        c.m_nNext = ic;

                        return false;
                    }

                    /**
                     * Reads uppercase letters in base 26, so A=1, Z=26, AA=27. For example, "AB"
                     * gives 28 and returns 27. Values above 0x4000 (16384) are rejected and return
                     * -1 without moving the cursor.
                     */
                    static int parseColumn(final XJ c)
                    {
                        long        intval = 0;

                        int         si = c.m_nNext;
                
                            // Since we're not interested in the Unicode form of the column (just its position),
                            // by-pass the normal string-cursor interfaces and do it by brute force
                        for (; si < c.m_nLength; ++si)
                        {
                            short  w = c.m_weights[si];
                            if  (w > 'Z' || w < 'A')
                                break;

                            intval *= 26;
                            intval += (w - 'A' + 1);
                        }
                
                        if  (intval > 0 && intval <= 0x4000)
                            c.m_nNext = si;
                        else
                            intval = 0;

                        return (int)intval - 1;
                    }

                    /**
                     * Accepts rows 1..1048576 and returns them zero-based, or -1 when no row is
                     * present.
                     */
                    static int parseRow(final XJ c)
                    {
                        if  (c.clipIntWithoutSign(1, 1048576) )
                            return c.m_nInt - 1;
                        else
                            return -1;
                    }

};                          // U_2
