package R;

import BI.EI;
import BI.II_2;
import BI.MB;

/**
 * Client anchor of a drawing shape on a sheet: the cells of its corners, and its offsets in
 * them (m_nC1/m_nC2 in 1/1024 of the column width, m_nR1/m_nR2 in 1/256 of the row height).
 * m_bDontMove and m_bDontSize make the shape keep its place or size when cells change.
 */
public class QC extends HK implements S.A_2
{
    public short m_nR1;
    public short m_nC1;
    public short m_nR2;
    public short m_nC2;
    public boolean m_bDontMove;
    public boolean m_bDontSize;

    /** Twips rectangle saved by prepareForFixup for fixup. */
    private transient O.LI fixupRect;

    public QC()
    {
    }

    public QC(IH src, YH sheet)
    {
        copy(src, sheet);
    }

    protected QC(QC src, EI ei)
    {
        super(src, ei);
    }

    public MB newInstance(EI ei)
    {
        return new QC(this, ei);
    }

    public void copy(II_2 src, EI ei)
    {
        super.copy(src, ei);
        // The cast means src has to be a QC; any other II_2 throws ClassCastException.
        copyOffsets((QC)src);
    }

    private void copyOffsets(QC r)
    {
        m_nR1 = r.m_nR1;
        m_nC1 = r.m_nC1;
        m_nR2 = r.m_nR2;
        m_nC2 = r.m_nC2;
        m_bDontMove = r.m_bDontMove;
        m_bDontSize = r.m_bDontSize;
    }

    /**
     * Takes the cells, offsets and placement of a shape anchor of the API.
     */
    public void copy(IH src, YH sheet)
    {
        // The cells come from the API anchor read as a KK. The offsets and flags then come from
        // the same object read as a QC, so m_anchor has to be a QC.
        copy((KK)src.m_anchor);
        copyOffsets(src.m_anchor);
    }

    /**
     * Sets the corners from positions counted in cells: the whole part is the column or row,
     * the fraction the offset in it.
     */
    public void I(double x1, double y1, double x2, double y2)
    {
        set((int)y1, (int)x1, (int)y2, (int)x2);
        // The fraction is scaled to the offset units. For example, x1 = 3.25 gives column 3 and
        // m_nC1 = 0.25 * 1024 = 256, and y1 = 7.5 gives row 7 and m_nR1 = 128.
        m_nC1 = (short)((x1 - (int)x1) * 1024);
        m_nR1 = (short)((y1 - (int)y1) * 256);
        m_nC2 = (short)((x2 - (int)x2) * 1024);
        m_nR2 = (short)((y2 - (int)y2) * 256);
    }

    /**
     * Grows this anchor to hold the other one (the bounds of a group).
     */
    public void union(S.A_2 other)
    {
        QC r = (QC)other;
        // A start corner is compared by row first. The offset only decides when both anchors start
        // in the same row, so a smaller offset in a later row never wins.
        if (r.getRow1() < getRow1() || r.getRow1() == getRow1() && r.m_nR1 < m_nR1)
        {
            setRow1(r.getRow1());
            m_nR1 = r.m_nR1;
        }
        if (r.getCol1() < getCol1() || r.getCol1() == getCol1() && r.m_nC1 < m_nC1)
        {
            setCol1(r.getCol1());
            m_nC1 = r.m_nC1;
        }
        // The far corner keeps whichever edge lies further down: a later row, or the same row with
        // a larger offset.
        if (r.getRow2() > getRow2() || r.getRow2() == getRow2() && r.m_nR2 > m_nR2)
        {
            setRow2(r.getRow2());
            m_nR2 = r.m_nR2;
        }
        if (r.getCol2() > getCol2() || r.getCol2() == getCol2() && r.m_nC2 > m_nC2)
        {
            setCol2(r.getCol2());
            m_nC2 = r.m_nC2;
        }
    }

    /**
     * Saves the place of the shape before rows or columns of the sheet change.
     */
    public void prepareForFixup(YH sheet)
    {
        // The corners are saved in twips with the sizes the rows and columns have before the
        // change. fixup can then rebuild the same extent after they change.
        fixupRect = new O.LI();
        fixupRect.left = sheet.m_colInfo.getLPosTwips(getCol1(), m_nC1);
        fixupRect.top = sheet.m_rowInfo.getLPosTwips(getRow1(), m_nR1);
        fixupRect.right = sheet.m_colInfo.getLPosTwips(getCol2(), m_nC2);
        fixupRect.bottom = sheet.m_rowInfo.getLPosTwips(getRow2(), m_nR2);
    }

    /**
     * After the change: a shape that keeps its size gets its old size back from its (moved or
     * kept) top-left corner; one that doesn't move also gets its old place back.
     */
    public void fixup(YH sheet)
    {
        // Without a prepareForFixup before it, fixup does nothing. The rectangle is cleared at the
        // end, so a second fixup also does nothing.
        if (fixupRect == null)
            return;
        // Only a shape that keeps its size is recomputed. m_bDontMove alone changes nothing here,
        // because the anchor's cells (already moved with the sheet) decide.
        if (m_bDontSize)
        {
            // A shape that doesn't move takes its old top-left in twips. Otherwise the moved
            // corner cells give the new top-left.
            long left = m_bDontMove ? fixupRect.left : sheet.m_colInfo.getLPosTwips(getCol1(), m_nC1);
            long top = m_bDontMove ? fixupRect.top : sheet.m_rowInfo.getLPosTwips(getRow1(), m_nR1);
            JE cols = sheet.m_colInfo;
            JE rows = sheet.m_rowInfo;
            // calcRCFromLPosTwips leaves the cell in A and the offset in E. Each pair is read
            // before the next call on the same object overwrites it.
            cols.calcRCFromLPosTwips(left);
            setCol1(cols.A);
            m_nC1 = (short)cols.E;
            // The far corner is the old width measured from the new left edge. The size stays even
            // when the columns under the shape have different widths now.
            cols.calcRCFromLPosTwips(left + fixupRect.getWidth());
            setCol2(cols.A);
            m_nC2 = (short)cols.E;
            rows.calcRCFromLPosTwips(top);
            setRow1(rows.A);
            m_nR1 = (short)rows.E;
            rows.calcRCFromLPosTwips(top + fixupRect.getHeight());
            setRow2(rows.A);
            m_nR2 = (short)rows.E;
        }
        // Clearing it means each change needs its own prepareForFixup.
        fixupRect = null;
    }
}
