/*
 * Holds one conditional-format rule for a sheet: a type and operator, two parsed formulas, and the
 * font, border and pattern overrides inherited from SD. setCellFormat copies the properties an EC
 * marks as defined into this rule's flags and values, and addToFormat later merges only those
 * defined groups into a KS format. matches evaluates formula1, and formula2 for the two-bound
 * operators, at a given row and column, then compares the cell value with the results. Formula
 * text is parsed and unparsed through the book's calc engine while the book lock is held, and each
 * release sits in a finally block. The nested Array type keeps a typed view of OB items.
 */
package R;

import BI.E_2;
import BI.EI;
import BI.II_2;
import BI.MB;
import BI.S_2;

import O.JZ;
import O.T_2;

import com.mirafen.CellException;

public class OB extends R.SD {
    /**
     * Rule kind, which the constructor starts at 1. When it changes, setType resets operator or
     * creates the matching color scale, databar or icon set object. In matches, 1 compares the
     * cell value with formula results, 2 uses the truth value of formula1, and any other type
     * never matches.
     */
    private short type;
    /**
     * Comparison operator, which matches reads only when type is 1. setOperator forces it to 0 for
     * any other type.
     */
    private short operator;

    public CalcFormulaContainerImpl m_formula1;
    public CalcFormulaContainerImpl m_formula2;

    /**
     * Scratch values reused across matches calls. Each is created once from the engine's getValue
     * and overwritten by each evaluation, and transient keeps it out of serialization.
     */
    transient BI.AS value1;
    transient BI.AS value2;

    /**
     * Class object for OB, resolved by name on the first Array construction and reused after that.
     */
    static Class cachedClass;

    /**
     * setType creates these for types 4, 11 and 8 respectively. copy shares these objects with the
     * source rule instead of duplicating them.
     */
    private IB colorScale;
    private ZA iconSet;
    private ND databar;

    public int m_priority;
    public boolean m_stopIfTrue = false;
    private String containText;

    /**
     * Creates a new instance.
     */
    public OB(YH sheet) {
        super(sheet);

        m_formula1 = new CalcFormulaContainerImpl();
        m_formula2 = new CalcFormulaContainerImpl();

        type = 1;
        operator = 1;
    }

    /**
     * Returns the cell format for this conditional format, with its font
     * and pattern properties marked as used.
     *
     * @return the cell format for this conditional format
     */
    public EC getCellFormat() {
        RI book = getBook();

        // The lock is taken before the inherited format is read, and the finally block releases it
        // even when marking fails.
        book.getLock();
        EC cellFormat = super.getCellFormat();

        EC result = cellFormat;

        // Marks the property indices that setCellFormat reads: 2 bold, 3 italic, 5 strikeout, 4
        // underline, 6 font color, and 13, 14 and 15 for fill pattern, foreground and background.
        // Any throwable here is swallowed and the format is returned as it stands.
        try {
            cellFormat.setUndefinedAlwaysAllowed(true);
            cellFormat.setUsed((short) 2, true);
            cellFormat.setUsed((short) 3, true);
            cellFormat.setUsed((short) 5, true);
            cellFormat.setUsed((short) 4, true);
            cellFormat.setUsed((short) 6, true);
            cellFormat.setUsed((short) 13, true);
            cellFormat.setUsed((short) 14, true);
            cellFormat.setUsed((short) 15, true);
        } catch (Throwable t) {
        } finally {
            book.releaseLock();
        }
        return result;
    }

    public String getFormula1(int row, int column) {
        RI book = getBook();

        book.getLock();
        try {
            // A missing formula gives null. Otherwise the calc engine turns the parsed formula
            // back into text for the given row and column.
            return (m_formula1.m_formula == null) ? null
                    : book.getCalcEngine()
                    .unparse(m_formula1.m_formula, book, null,
                    row, column, book.getGroup().getBasicLocaleInfo(0x20000000)).toString();
        } finally {
            book.releaseLock();
        }
    }

    /**
     * Same as getFormula1 but for the second formula, which matches uses only for the between and
     * not-between operators.
     */
    public String getFormula2(int row, int column) {
        RI book = getBook();

        book.getLock();
        try {
            return (m_formula2.m_formula == null) ? null
                    : book.getCalcEngine()
                    .unparse(m_formula2.m_formula, book, null,
                    row, column, book.getGroup().getBasicLocaleInfo(0x20000000)).toString();
        } finally {
            book.releaseLock();
        }
    }

    public short getType() {
        return type;
    }

    public short getOperator() {
        return operator;
    }

    /**
     * Copies into this rule's flags and values only the properties the source format marks as
     * defined, so a later addToFormat changes just those.
     */
    public void setCellFormat(EC cellFormat) throws CellException {
        RI book = getBook();

        book.getLock();
        try {
        // Converts the format's values to palette indexes first, so getFontColorIndex and the
        // pattern index getters below return current values.
        cellFormat.values2Indexes();

        // Clears the three group flags, so any group the source format does not use ends up
        // undefined.
        setIsFontDefined(false);
        setIsBorderDefined(false);
        setIsPatternDefined(false);

        if (cellFormat.isFontUsed()) {
            setIsFontStyleDefined(cellFormat.isDefineProp((short) 2) |
                    cellFormat.isDefineProp((short) 3));

            if (isFontStyleDefined()) {
                // A style bit is set only when both its value and its defined flag hold. For
                // example, a bold format with property 2 undefined and italic (3) defined gives
                // bold false and italic as given.
                setIsFontItalic(cellFormat.isFontItalic() && cellFormat.isDefineProp((short) 3));
                setIsFontBold(cellFormat.isFontBold() && cellFormat.isDefineProp((short) 2));
            }

            setIsFontStrikeoutDefined(cellFormat.isDefineProp((short) 5));

            if (isFontStrikeoutDefined()) {
                setIsFontStrikeout(cellFormat.isFontStrikeout());
            }

            setIsFontUnderlineDefined(cellFormat.isDefineProp((short) 4));

            if (isFontUnderlineDefined()) {
                setFontUnderline((short) (cellFormat.isFontUnderline() ? 1 : 0));
            }

            setIsFontColorDefined(cellFormat.isDefineProp((short) 6));

            if (isFontColorDefined()) {
                setFontColor(cellFormat.getFontColorIndex());
            }

            // The font group counts as defined when any one of its four parts is defined.
            setIsFontDefined(isFontStyleDefined() | isFontStrikeoutDefined() |
                    isFontUnderlineDefined() | isFontColorDefined());
        }

        if (cellFormat.getBorderFormat().isUsed()) {
            setIsTopBorderDefined(cellFormat.getBorderFormat().isDefineProp(EZ.eBorderTop));
            setIsLeftBorderDefined(cellFormat.getBorderFormat().isDefineProp(EZ.eBorderLeft));
            setIsBottomBorderDefined(cellFormat.getBorderFormat().isDefineProp(EZ.eBorderBottom));
            setIsRightBorderDefined(cellFormat.getBorderFormat().isDefineProp(EZ.eBorderRight));

            setIsBorderDefined(isTopBorderDefined() || isLeftBorderDefined() ||
                    isBottomBorderDefined() || isRightBorderDefined());

            // Every border style and color is copied whichever sides are defined. addToFormat
            // later takes only the sides whose flags are set.
            getBorder().set(cellFormat.border().getStyle(EZ.eBorderLeft).getValue(),
                    cellFormat.border().getStyle(EZ.eBorderTop).getValue(),
                    cellFormat.border().getStyle(EZ.eBorderRight).getValue(),
                    cellFormat.border().getStyle(EZ.eBorderBottom).getValue(),
                    cellFormat.border().getStyle(EZ.eBorderDiagUp).getValue(),
                    cellFormat.border().getColorIndex(EZ.eBorderLeft),
                    cellFormat.border().getColorIndex(EZ.eBorderTop),
                    cellFormat.border().getColorIndex(EZ.eBorderRight),
                    cellFormat.border().getColorIndex(EZ.eBorderBottom),
                    cellFormat.border().getColorIndex(EZ.eBorderDiagUp),
                    cellFormat.getBorderFormat().isDefineProp(EZ.eBorderDiagUp),
                    cellFormat.getBorderFormat().isDefineProp(EZ.eBorderDiagDown));
        }

        if (cellFormat.isBrushUsed()) {
            setIsFillPatternDefined(cellFormat.isDefineProp((short) 13));

            if (isFillPatternDefined()) {
                setFillPattern((byte) cellFormat.getPattern());
            }

            setIsPatternFGDefined(cellFormat.isDefineProp((short) 14));

            if (isPatternFGDefined()) {
                // When the format has no foreground color object, one is built from its palette
                // index. The background below does the same.
                JZ jz = cellFormat.getFG();

                if (jz == null) {
                    jz = new JZ((byte) cellFormat.getPatternFGIndex());
                }

                setFGColor(jz);
            }

            setIsPatternBGDefined(cellFormat.isDefineProp((short) 15));

            if (isPatternBGDefined()) {
                JZ jz = cellFormat.getBG();

                if (jz == null) {
                    jz = new JZ((byte) cellFormat.getPatternBGIndex());
                }

                setBGColor(jz);
            }

            setIsPatternDefined(isFillPatternDefined()
                    || isPatternFGDefined()
                    || isPatternBGDefined());
        }
        } finally {
            book.releaseLock();
        }
    }

    protected PZ parseFormula(String formula, int row, int col, E_2 localeInfo)
            throws CellException {
        // A null formula text returns null, which lets setFormula1 and setFormula2 clear a
        // formula.
        PZ m_calcEngFormula;
        RI book = getBook();

        book.getLock();
        try {
            m_calcEngFormula = (formula == null) ? null
                    : book.m_cache.getCalcEngine().parse(formula, book, null,
                    row, col, 12288, null, localeInfo);
        } finally {
            book.releaseLock();
        }
        return m_calcEngFormula;
    }

    public void setFormula1(String formula, int row, int col)
            throws CellException {
        RI book = getBook();

        book.getLock();

        try {
            // parseFormula takes and releases the book lock again inside the lock held here. If
            // parsing throws, the assignment is skipped and the old formula stays.
            m_formula1.m_formula =
                    parseFormula(formula, row, col,
                    book.getGroup().getBasicLocaleInfo(0x20000000));
        } finally {
            book.releaseLock();
        }
    }

    public void setFormula2(String formula, int row, int col)
            throws CellException {
        RI book = getBook();

        book.getLock();

        try {
            m_formula2.m_formula =
                    parseFormula(formula, row, col,
                    book.getGroup().getBasicLocaleInfo(0x20000000));
        } finally {
            book.releaseLock();
        }
    }

    /**
     * Setting the current value does nothing. For type 1 the value is stored, and for any other
     * type operator becomes 0, so type 2 followed by setOperator(3) leaves operator at 0.
     */
    public void setOperator(short value) {
        if (value != operator) {
            switch (type) {
                case 1:
                    operator = value;
                    break;

                default:
                    operator = 0;
                    break;
            }
        }
    }

    /**
     * Stores the value without checking it against type.
     */
    public void setOperatorDrectly(short value) {
        operator = value;
    }

    /**
     * Sets the type of the conditional format
     */
    public void setType(short value) {
        // Setting the same type again is ignored, so a repeated setType(4) keeps the existing
        // color scale. Type 1 resets operator to 1 and type 2 resets it to 0. Types 4, 8 and 11
        // leave operator unchanged and create a fresh object without clearing the other two.
        if (value != type) {
            type = value;

            switch (type) {
                case 1:
                    operator = 1;
                    break;

                case 2:
                    operator = 0;
                    break;

                case 4:
                    colorScale = new IB();
                    break;

                case 8:
                    databar = new ND();
                    break;

                case 11:
                    iconSet = new ZA();
                default:
                    break;
            }
        }
    }

    /**
     * && binds tighter than ||. The rule is empty when both formulas are missing, or when none of
     * the font, border and pattern groups is defined, so a rule with formula1 set but no
     * formatting is empty.
     */
    public boolean isEmpty() {
        return m_formula1.m_formula == null && m_formula2.m_formula == null
                || !(isFontDefined() | isBorderDefined() | isPatternDefined());
    }

    @Override
    public MB newInstance(EI ctx) {
        // Undo and copies between sheets build the new rule on the destination sheet. Any other
        // copy stays on this sheet.
        JD copyCtxt = JD.getCopyInfo(ctx, null);
        YH clonedSheet = copyCtxt.isUndo() || copyCtxt.isCopyBetweenSheets()
                ? copyCtxt.getDstSheet() : getSheet();
        return new OB(clonedSheet);
    }

    @Override
    public void copy(II_2 o, EI ctx) {
        super.copy(o, ctx);

        OB source = (OB) o;
        JD copyCtxt = JD.getCopyInfo(ctx, null);

        type = source.type;
        operator = source.operator;
        m_stopIfTrue = source.m_stopIfTrue;
        containText = source.containText;
        m_priority = source.m_priority;
        // Formulas are cloned with the copy context. colorScale, iconSet and databar are assigned
        // by reference, so both rules then share those objects.
        m_formula1.m_formula =
                source.m_formula1.m_formula == null ? null
                : source.m_formula1.m_formula.clone(copyCtxt);
        m_formula2.m_formula =
                source.m_formula2.m_formula == null ? null
                : source.m_formula2.m_formula.clone(copyCtxt);
        colorScale = source.colorScale;
        iconSet = source.iconSet == null ? null : source.iconSet;
        databar = source.databar == null ? null : source.databar;
    }

    @Override
    public boolean equals(II_2 o) {
        if (!(o instanceof OB)) {
            return false;
        }

        OB source = (OB) o;

        // Formulas are compared by reference, and the color scale, icon set and databar must be
        // null on both sides. A rule holding any of them is therefore never equal, not even to
        // itself.
        return type == source.type &&
                operator == source.operator &&
                m_formula1.m_formula == source.m_formula1.m_formula &&
                m_formula2.m_formula == source.m_formula2.m_formula &&
                colorScale == null && source.colorScale == null &&
                iconSet == null && source.iconSet == null &&
                databar == null && source.databar == null &&
                super.equals(source);
    }

    @Override
    public int compare(II_2 other) {
        // Returns only 0 or 1, so it tests equality and does not order rules.
        return equals(other) ? 0 : 1;
    }

    boolean matches(CC value, int row, int column) {
        boolean ret = false;
        OZ eng = getBook().m_cache.getCalcEngine();

        if (eng != null) {
            if (value1 == null) {
                value1 = (BI.AS) eng.getValue();
            }

            // When formula1 is missing, value1 keeps whatever the previous call left in it.
            if (m_formula1.m_formula != null) {
                ((WZ) value1).copy(eng.evaluate(m_formula1.m_formula, getSheet(), row, column, true));
            }

            switch (type) {
                case 1:
                    // A null cell value never matches a comparison rule.
                    if (value == null) {
                        return ret;
                    }

                    int res1 = value.compare(value1);
                    int res2;

                    // res1 and res2 hold the results of comparing the cell value with each formula
                    // result, and the cases below read only their signs.
                    switch (operator) {
                        // between (1) and not between (2)
                        case 1:
                        case 2:
                            if (value2 == null) {
                                value2 = (BI.AS) eng.getValue();
                            }

                            if (m_formula2.m_formula != null) {
                                ((WZ) value2).copy(eng.evaluate(m_formula2.m_formula, getSheet(), row, column, true));
                            }

                            res2 = value.compare(value2);

                            // Between is inclusive and accepts bounds in either order. For
                            // example, value 5 with bounds 10 and 1 gives res1 negative and res2
                            // positive, so the second test holds.
                            if ((res1 >= 0 && res2 <= 0) || (res2 >= 0 && res1 <= 0)) {
                                ret = true;
                            }

                            // Not between is the exact negation of between.
                            if (operator == 2) {
                                ret = !ret;
                            }
                            break;

                        // Operators 3 to 8 test res1 alone: equal, not equal, greater, less,
                        // greater or equal, and less or equal.
                        case 3:
                            if (res1 == 0) {
                                ret = true;
                            }
                            break;

                        case 4:
                            if (res1 != 0) {
                                ret = true;
                            }
                            break;

                        case 5:
                            if (res1 > 0) {
                                ret = true;
                            }
                            break;

                        case 6:
                            if (res1 < 0) {
                                ret = true;
                            }
                            break;

                        case 7:
                            if (res1 >= 0) {
                                ret = true;
                            }
                            break;

                        case 8:
                            if (res1 <= 0) {
                                ret = true;
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                case 2:
                    // Type 2 matches when the formula1 result is logically true.
                    ret = value1.getLogical(getBook().getGroup());
                    break;
            }
        }
        return ret;
    }

    public void addToFormat(KS format) {
        if (isFontDefined()) {
            // The font is cloned before editing, so changes do not reach the font object the
            // format held before.
            format.m_font = (T_2) format.m_font.clone(getSheet().m_book.getNullCopyInfo());

            if (isFontStyleDefined()) {
                format.m_font.m_bBold = isFontBold();
                format.m_font.m_bItalic = isFontItalic();
            }

            if (isFontStrikeoutDefined()) {
                format.m_font.m_bStrikeout = isFontStrikeout();
            }

            if (isFontUnderlineDefined()) {
                format.m_font.m_bUnderline = getFontUnderline() != 0;
            }

            if (isFontColorDefined()) {
                format.m_font.setColor(new JZ(getFontColor()));
            }
            format.m_bUseFont = true;
        }

        if (isBorderDefined()) {
            if (isTopBorderDefined()) {
                format.m_border.m_nTopStyle = this.getBorder().m_nTopStyle;
                format.m_border.m_nTopColor = this.getBorder().m_nTopColor;
            }

            if (isLeftBorderDefined()) {
                format.m_border.m_nLeftStyle = this.getBorder().m_nLeftStyle;
                format.m_border.m_nLeftColor = this.getBorder().m_nLeftColor;
            }

            if (isBottomBorderDefined()) {
                format.m_border.m_nBottomStyle = this.getBorder().m_nBottomStyle;
                format.m_border.m_nBottomColor = this.getBorder().m_nBottomColor;
            }

            if (isRightBorderDefined()) {
                format.m_border.m_nRightStyle = this.getBorder().m_nRightStyle;
                format.m_border.m_nRightColor = this.getBorder().m_nRightColor;
            }
            format.m_bUseBorder = true;
        }

        // The pattern group is applied only when the fill pattern is nonzero. Foreground or
        // background colors alone, with fill pattern 0, are dropped.
        if (isPatternDefined() && getFillPattern() != 0) {
            if (isFillPatternDefined()) {
                format.m_nFillPattern = getFillPattern();
            }

            if (isPatternFGDefined()) {
                format.m_nFGColor = getFGColor();
            }

            if (isPatternBGDefined()) {
                format.m_nBGColor = getBGColor();
            }
            format.m_bUsePattern = true;
        }
    }

    public String toString() {
        return super.toString();
    }

    public void setFormulasAsUsed() {
        if (m_formula1.m_formula != null) {
            m_formula1.m_formula.setUsed();
        }

        if (m_formula2.m_formula != null) {
            m_formula2.m_formula.setUsed();
        }
    }

    /**
     * Prints the stack trace and returns null when the class cannot be found.
     */
    static Class classForName(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public IB getColorScale() {
        return colorScale;
    }

    public ZA getIconSet() {
        return iconSet;
    }

    public ND getDatabar() {
        return databar;
    }

    public void setContainText(String containText) {
        this.containText = containText;
    }

    public String getContainText() {
        return containText;
    }

    /**
     * Gives the calc engine access to one formula slot of this rule and to the rule's sheet. It
     * reports no change count and ignores any count that is set.
     */
    public class CalcFormulaContainerImpl implements QZ {

        public PZ m_formula;

        public PZ getFormula() {
            return m_formula;
        }

        public YH getSheet() {
            return OB.this.getSheet();
        }

        /**
         * Replaces the stored formula and returns the one it held before.
         */
        public PZ swapFormula(PZ formula) {
            PZ oldFormula = m_formula;
            m_formula = formula;
            return oldFormula;
        }

        public boolean hasChangeCount() {
            return false;
        }

        public void setLastChangeCount(int nChangeCount) {
        }
    }

    public static class Array extends S_2 {

        public OB get(final int index) {
            return items[index];
        }

        private OB[] items;

        protected void I(Object[] items) {
            super.I(items);
            this.items = (OB[]) items;
        }

        public MB newInstance(EI ctx) {
            return new Array();
        }

        public Array() {
            // Passes OB's Class to the base type, resolving it by name only while cachedClass is
            // still null.
            super(cachedClass != null ? cachedClass : (cachedClass = classForName("R.OB")));
        }
    }
}
