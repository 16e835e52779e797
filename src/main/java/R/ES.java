package R;

import S.A_2;
import S.DZ;
import S.II_2;

/**
 * Base of the sheet's embedded controls and charts: the sheet it lives on, its control type
 * (5 chart, 20 drop-down, 0x7fff field button, ...), its model and the formulas it refers to.
 */
public abstract class ES extends S.WI
{
    public YH m_sheet;
    public short m_eControl;
    public boolean m_b3DShading;

    protected ES(ES src, BI.EI ei)
    {
        super(src, ei);
        // The sheet is mapped through ei for the copy. The control type and shading are carried by
        // Z.
        m_sheet = (YH) YS.getDstCopy(src.m_sheet, ei);
    }

    protected ES(YH sheet, A_2 anchor, short eControl)
    {
        // Put in the sheet's own drawing with no 3-D shading.
        this(sheet, sheet.getDrawingImpl(), anchor, eControl, false);
    }

    protected ES(YH sheet, DZ parentGroup, short eControl)
    {
        // m_b3DShading stays false here.
        super(sheet.getDrawingImpl(), parentGroup);
        m_sheet = sheet;
        m_eControl = eControl;
    }

    /**
     * A control in the drawing dg (the sheet's, or a header or footer drawing); b3DShading
     * gives it the 3-D look.
     */
    protected ES(YH sheet, II_2 dg, A_2 anchor, short eControl, boolean b3DShading)
    {
        super(dg, anchor);
        m_sheet = sheet;
        m_eControl = eControl;
        m_b3DShading = b3DShading;
    }

    protected ES(YH sheet, S.WI.Stub stub, short eControl)
    {
        super(stub);
        m_sheet = sheet;
        m_eControl = eControl;
    }

    @Override
    protected void Z(BI.II_2 srcObj, BI.EI ei)
    {
        super.Z(srcObj, ei);
        ES src = (ES) srcObj;
        // m_sheet is not copied here. The constructor sets it.
        m_eControl = src.m_eControl;
        m_b3DShading = src.m_b3DShading;
    }

    public YH getSheet()
    {
        return m_sheet;
    }

    /** The model of the control's view (a list model, a chart). */
    public abstract M.W_2 getModel();

    public abstract PZ getFormula(int n);

    public abstract QZ getFormulaContainer(int n);

    public abstract int getFormulaCount();

    /** The control as the decoration of its linked cell, or null. */
    public JC getCellDecoration()
    {
        // By default a control decorates no cell.
        return null;
    }

    /** Brings the shape up to date after its formulas were calculated: it is drawn again. */
    public void recalc()
    {
        // Only redrawn. The layout is not worked out again.
        invalidate();
    }

    /** Rows or columns were hidden or shown: the shape is laid out again. */
    void K()
    {
        // Hidden rows or columns move the cells under the shape, so a redraw alone is not enough.
        invalidateObjLayout();
    }
}
