package R;

import BI.EI;
import BI.II_2;
import BI.MB;

import java.util.ArrayList;

/**
 * Region over several sheets: a list of areas applied to each sheet of a list, and the flags of
 * a selection made by clicking the row, column or top-left headers. Every change calls
 * invalidate(), which subclasses use to drop state that depends on the region.
 */
public class YE extends BI.FJ
{
    /**
     * The group is shared with copies (the copy constructor takes src.group), so getLock and
     * releaseLock on a copy lock the same group as on the original.
     */
    private final BI.CC group;
    private final HK.Array areas = new HK.Array();
    private final ArrayList<YH> sheets = new ArrayList<YH>();
    private boolean topLeftHeader, rowHeader, colHeader;
    /**
     * Depth of nested D()/F() pairs. The mutators below call invalidate() even inside a batch, so
     * a subclass can test J() and defer its work until the outermost F() brings this back to 0.
     */
    private int batch;

    public YE(BI.CC group)
    {
        this.group = group;
    }

    protected YE(YE src, EI ei)
    {
        super(src, ei);
        group = src.group;
    }

    protected MB B(EI ei)
    {
        return new YE(this, ei);
    }

    /**
     * src must be a YE. The lists are filled directly rather than through add, so the hook runs
     * once, at the end, instead of once per area and sheet.
     */
    protected void Z(II_2 src, EI ei)
    {
        YE r = (YE)src;
        // Each area is copied into a new HK, so later changes to either region's areas stay apart.
        areas.clear();
        for (int i = 0; i < r.getAreaCount(); i++)
            areas.add(new HK(r.getAreaConst(i)));
        sheets.clear();
        for (int i = 0; i < r.getSheetCount(); i++)
            sheets.add((YH)BI.AC.getDstCopy(r.getSheet(i), ei));
        topLeftHeader = r.topLeftHeader;
        rowHeader = r.rowHeader;
        colHeader = r.colHeader;
        invalidate();
    }

    /**
     * Hook run after each change of areas, sheets or header flags.
     */
    protected void invalidate()
    {
    }

    /**
     * Starts a batch of changes; F() ends it and invalidates once the outermost batch ends.
     */
    protected void D()
    {
        batch++;
    }

    protected void F()
    {
        // Each F() must follow a D(). Only the outermost F() reaches 0, so nested batches
        // invalidate once in all.
        if (--batch == 0)
            invalidate();
    }

    /**
     * True inside a batch of changes.
     */
    protected boolean J()
    {
        return batch > 0;
    }

    public BI.CC getGroup()
    {
        return group;
    }

    public void getLock()
    {
        group.getLock();
    }

    public void releaseLock()
    {
        group.releaseLock();
    }

    // areas

    public void add(int row1, int col1, int row2, int col2)
    {
        addArea(row1, col1, row2, col2);
    }

    /**
     * Appends the area itself; subclasses (the selection) route their own add through here.
     */
    private void addArea(int row1, int col1, int row2, int col2)
    {
        areas.add(new HK(row1, col1, row2, col2));
        invalidate();
    }

    public void add(int row, int col)
    {
        add(row, col, row, col);
    }

    public void add(KK area)
    {
        add(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    public void add(MK cell)
    {
        add(cell.getRow(), cell.getCol());
    }

    /**
     * The area spanned by two corner cells given in any order.
     */
    public void add(MK from, MK to)
    {
        // Example: corners (5,3) and (2,7) give rows 2 to 5 and columns 3 to 7.
        addArea(Math.min(from.getRow(), to.getRow()), Math.min(from.getCol(), to.getCol()),
            Math.max(from.getRow(), to.getRow()), Math.max(from.getCol(), to.getCol()));
    }

    public void add(HK.Array list)
    {
        for (int i = 0; i < list.getSize(); i++)
            add(list.get(i));
    }

    /**
     * Replaces all areas by one.
     */
    public void set(KK area)
    {
        // The list is cleared directly, so invalidate() runs once, from the add.
        areas.clear();
        add(area);
    }

    /**
     * Index getAreaCount() appends the area.
     */
    public void setArea(int index, int row1, int col1, int row2, int col2)
    {
        // Any other index must be an existing area; that area is changed in place.
        if (index == areas.getSize())
        {
            addArea(row1, col1, row2, col2);
            return;
        }
        areas.get(index).set(row1, col1, row2, col2);
        invalidate();
    }

    public void setArea(int index, KK area)
    {
        setArea(index, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
    }

    public void setArea(int index, MK cell)
    {
        setArea(index, cell.getRow(), cell.getCol(), cell.getRow(), cell.getCol());
    }

    /**
     * Copies area index into dst and returns dst.
     */
    public HK getArea(int index, HK dst)
    {
        dst.copy(areas.get(index));
        return dst;
    }

    /**
     * Area index as a region of its own on the same sheets, made in storage (a new region
     * when storage is null).
     */
    public XE getArea(XE storage, int index)
    {
        if (storage == null)
            storage = new XE(group);
        // A reused storage is cleared before its sheets and area go in, so nothing of its earlier
        // content remains.
        storage.clear();
        for (int i = 0; i < getSheetCount(); i++)
            storage.add(getSheet(i));
        storage.add(getAreaConst(index));
        return storage;
    }

    public KK getAreaConst(int index)
    {
        return areas.get(index);
    }

    public int getAreaCount()
    {
        return areas.getSize();
    }

    public HK.Array getAreas()
    {
        // Returns the list itself, not a copy; changes made through it do not call invalidate().
        return areas;
    }

    public void removeArea(int index)
    {
        areas.delete(index, 1);
        invalidate();
    }

    public void clearAreas()
    {
        areas.clear();
        invalidate();
    }

    /**
     * The areas as cell references (A1 or A1:B2), separated by the list separator of the
     * locale: ';' where the decimal separator is ',', else ','.
     */
    public BI.PZ areasToText(BI.E_2 locale)
    {
        BI.PZ text = new BI.PZ();
        // Example: with ',' as decimal separator, the areas A1 and B2:C3 give "A1;B2:C3".
        char sep = locale.m_ctDecimalSeparator == ',' ? ';' : ',';
        for (int i = 0; i < getAreaCount(); i++)
        {
            KK a = getAreaConst(i);
            if (i > 0)
                text.append(sep);
            YS.formatRCNr(a.getRow1(), a.getCol1(), false, false, text);
            // A single cell is written once, without the ":" and second corner.
            if (!a.isSingleCell())
            {
                text.append(':');
                YS.formatRCNr(a.getRow2(), a.getCol2(), false, false, text);
            }
        }
        return text;
    }

    // sheets

    /**
     * A sheet already in the list is not added twice.
     */
    public void add(YH sheet)
    {
        // invalidate() runs even when the sheet was already in the list.
        if (!sheets.contains(sheet))
            sheets.add(sheet);
        invalidate();
    }

    public YH getSheet(int index)
    {
        return sheets.get(index);
    }

    public int getSheetCount()
    {
        return sheets.size();
    }

    public void removeSheet(int index)
    {
        sheets.remove(index);
        invalidate();
    }

    public void clearSheets()
    {
        sheets.clear();
        invalidate();
    }

    // header selection

    public boolean isTopLeftHeaderSelected()
    {
        return topLeftHeader;
    }

    public boolean isRowHeaderSelected()
    {
        return rowHeader;
    }

    public boolean isColHeaderSelected()
    {
        return colHeader;
    }

    public boolean isAnyHeaderSelected()
    {
        return topLeftHeader || rowHeader || colHeader;
    }

    public void setTopLeftHeaderSelected(boolean flag)
    {
        topLeftHeader = flag;
        invalidate();
    }

    public void setRowHeaderSelected(boolean flag)
    {
        rowHeader = flag;
        invalidate();
    }

    public void setColHeaderSelected(boolean flag)
    {
        colHeader = flag;
        invalidate();
    }

    public void setHeadersSelected(boolean row, boolean col, boolean topLeft)
    {
        rowHeader = row;
        colHeader = col;
        topLeftHeader = topLeft;
        invalidate();
    }

    /**
     * Clears the header flags; true when one was set.
     */
    public boolean clearHeaders()
    {
        // Read before the flags are reset, which would make it false.
        boolean any = isAnyHeaderSelected();
        setHeadersSelected(false, false, false);
        return any;
    }

    public void clear()
    {
        B();
    }

    /**
     * Empties the region: areas, sheets and header flags.
     */
    void B()
    {
        areas.clear();
        sheets.clear();
        // clearHeaders ends in setHeadersSelected, so clear() invalidates once, after areas and
        // sheets are gone.
        clearHeaders();
    }
}
