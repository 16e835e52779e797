/*
 * Backs a drop-down list control: a main formula model supplies the items, and an optional second
 * model links the list to a sheet cell that holds the selected position. getItemText reads items
 * by 1-based position. getSelection, setSelection and applySelection keep the stored selection and
 * the linked cell in step, clamping against numItems. numItems changes only through
 * setModelFormula with update set or through setNumItems, so it should be set before selections
 * are clamped. B and Z duplicate both models when a copy is made.
 */
package R;

import BI.MB;

import Z.TC;

import com.mirafen.CellException;

public class AA extends M.U_2
{
    /**
     * The sheet is reached through this control, and every ME model is built around it; transient
     * keeps it out of Java serialization.
     */
    private final transient ES control;

    private final ME mainModel;

    /**
     * Cell link model, where null means no link. setAppendFormula creates it, and it is reset to
     * null when writing a selection through it throws CellException.
     */
    private ME appendModel;

    private ME clearModel;
    private int numItems = 0;
    private int selection = 0;
    /**
     * Reused by every getItemText call, so the next call clears and refills a returned buffer.
     */
    private BI.T_2 itemBuffer = new BI.T_2();
    private String formattedText;
    private int streamStart;

    protected AA(AA src, BI.EI holder)
    {
        super(src, holder);

        control = (ES)YS.getDstCopy(src.control, holder);
        mainModel = (ME)YS.newInstance(src.mainModel, holder);
    }

    AA(ES control)
    {
        this.control = control;
        mainModel = new ME(control);
    }

    @Override
    protected MB B(BI.EI holder)
    {
        return new AA(this, holder);
    }

    @Override
    protected void Z(BI.II_2 srcBase, BI.EI holder)
    {
        super.Z(srcBase, holder);
        AA src = (AA)srcBase;

        mainModel.copy(src.mainModel, holder);

        // On an undo save, the source's current append model is kept in clearModel before
        // appendModel is replaced below.
        if(holder.isUndoSave())
            clearModel = src.appendModel;
        else if(holder.isUndoRollback())
            appendModel = src.clearModel;

        if(src.appendModel != null)
        {
            appendModel = new ME(control);
            appendModel.copy(src.appendModel, holder);
        }
        else
            appendModel = null;

        numItems = src.numItems;
        selection = src.selection;

        itemBuffer.copy(src.itemBuffer);
    }

    public ES getFormControl()
    {
        return control;
    }

    protected PZ getAppendFormula()
    {
        return appendModel != null ? appendModel.getFormula() : null;
    }

    /**
     * Positions are 1-based: 0, negatives and anything past numItems return the empty buffer, and
     * position n reads entry n - 1 of the main model. A null entry also leaves the buffer empty.
     */
    protected BI.T_2 getItemText(int nIndex, boolean RemoveCRLFs)
    {

        itemBuffer.clear();

        if (nIndex <= 0 || nIndex > getNumItems()){
            return itemBuffer;
        }

        BI.AS item = mainModel.I(nIndex - 1);

        if (item != null)
        {
            BI.PZ Result = new BI.PZ();

            item.getFormattedText(Result, getGroup());
            if(RemoveCRLFs)
                Result.removeCRLFs();
            itemBuffer.append(Result);
        }

        return itemBuffer;
    }

    protected int getNumItems()
    {
        return numItems;
    }

    protected PZ getModelFormula()
    {
        PZ formula = null;

        if(mainModel != null)
            formula = mainModel.getFormula();

        return formula;
    }

    /**
     * With a link whose top-left cell the sheet reports as type 1, the selection is first reloaded
     * from that cell and truncated by the int cast. Only the upper bound is enforced: with 5
     * items, 7.9 becomes 7 and then 5, while a negative value is returned unchanged.
     */
    protected int getSelection()
    {
        if(appendModel != null)
            if(getSheet().getType(appendModel.getRow1(), appendModel.getCol1()) == 1)
                selection = (int) getSheet().getNumber(appendModel.getRow1(), appendModel.getCol1());

        int nNumItems = getNumItems();

        if(selection > nNumItems)
            selection = nNumItems;

        return selection;
    }

    private YH getSheet()
    {
        return control.getSheet();
    }

    protected boolean is3dShading()
    {
        return control.m_b3DShading;
    }

    protected void recalc()
    {
        mainModel.invalidate();

        if(appendModel != null)
            appendModel.invalidate();
    }

    /**
     * The link model is created on first use. If setFormula or recalc throws CellException, the
     * exception propagates and the new model stays in place.
     */
    protected void setAppendFormula(PZ formula, boolean set) throws CellException
    {
        if(appendModel == null)
            appendModel = new ME(control);

        appendModel.setFormula(formula);
        appendModel.recalc();

        if(set){
            appendModel.putDataPoint(selection);
        }
    }

    /** Drops the link to a cell. */
    void clearAppendFormula()
    {
        appendModel = null;
    }

    /**
     * Writes nVal into the top-left cell of the link's range; nothing happens without a link or a
     * range, and a CellException is swallowed.
     */
    public void setSelValue( int nVal){

        PZ pAppendFormula = getAppendFormula();
        HK Range = new HK();

        if (pAppendFormula != null && pAppendFormula.getRange(Range)) {

            int nRow = Range.getRow1();
            int nCol = Range.getCol1();

            YH sheet = getSheet();
            try {
                sheet.setNumber( nRow, nCol, nVal);
            } catch (CellException e) {
            }
        }
    }

    protected  void setNumItems( int nItems) {
        numItems = nItems;
    }

    /**
     * The formula must be a Z.EI, or the cast throws ClassCastException.
     */
    protected void setModelFormula(PZ formula, boolean update) throws CellException
    {
        TC Token = ((Z.EI)formula).m_firstToken;

    	// Reset the flags of a leading VC token.
    	if (Token instanceof Z.VC) {
    	    ((Z.VC)Token).m_flags = 0;
        }

        mainModel.setFormula(formula);
        mainModel.recalc();

        if(update){
            setNumItems(mainModel.getDataPointCountInRows());
        }
    }

    /**
     * With bGuard the value is clamped to 0..numItems, so with 3 items 5 becomes 3 and -2 becomes
     * 0. A CellException from putDataPoint drops the link.
     */
    protected void setSelection(int nValue, boolean bGuard)
    {
        if(bGuard){
             if (nValue > getNumItems()) {
                nValue = getNumItems();
            }
            else if (nValue < 0) {
                nValue = 0;
            }
        }

        selection = nValue;

        if(appendModel != null)
        {
            try
            {
                appendModel.putDataPoint(selection);
                setSelValue(selection);
            }
            catch(CellException ex)
            {
                appendModel = null;
            }
        }
    }

    private int group;
    private int itemText;

    void setGroupItem(int group, int itemText)
    {
        this.group = group;
        this.itemText = itemText;
    }

    /**
     * Clamps like setSelection, but writes the chosen item's text into the link instead of its
     * position. Selection 0 writes empty text, because getItemText treats 0 as out of range.
     */
    protected void applySelection(int selection, boolean bGuard)
    {
        if(bGuard)
        {
              if (selection > getNumItems() ) {
                selection = getNumItems();
            }
            else if (selection < 0) {
                selection = 0;
            }
        }

        this.selection = selection;

        if(appendModel != null)
        {
            try
            {
                BI.T_2 text = getItemText( selection, true);
                appendModel.putCellValue(group, itemText, text);
            }
            catch(CellException ex)
            {
                appendModel = null;
            }
        }
    }

    public void setUse3dShading(boolean use3dShading)
    {
        control.m_b3DShading = use3dShading;
    }

    /**
     * Models that hold a formula are numbered main first, then append. If only the append model
     * has a formula, index 0 returns it. getFormulaModelAt and getFormulaCount use the same order
     * and test.
     */
    protected PZ getFormulaAt(int index)
    {
        int i = 0;

        if(mainModel != null && mainModel.isFormula())
            if(i++ == index)
                return mainModel.getFormula();

        if(appendModel != null && appendModel.isFormula())
            if(i++ == index)
                return appendModel.getFormula();

        return null;
    }

    protected QZ getFormulaModelAt(int index)
    {
        int i = 0;

        if(mainModel != null && mainModel.isFormula())
            if(i++ == index)
                return mainModel;

        if(appendModel != null && appendModel.isFormula())
            if(i++ == index)
                return appendModel;

        return null;
    }

    protected int getFormulaCount()
    {
        int count = 0;

        if(mainModel != null && mainModel.isFormula())
            count++;

        if(appendModel != null && appendModel.isFormula())
            count++;

        return count;
    }

    protected void setFormattedText(String s)
    {
        formattedText = s;
    }

    protected String getFormattedText()
    {
        return formattedText;
    }

    public int getStreamStart()
    {
        return streamStart;
    }

    public void setStreamStart(int streamStart)
    {
        this.streamStart = streamStart;
    }
}
