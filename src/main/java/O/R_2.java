package O;

import BI.EI;
import BI.II_2;
import BI.NZ;
import BI.OC;

/**
 * Fill part of a cell format or of a shape: visible or not, its kind (B), its pattern (C) and a
 * fore and back colour. Colours are colour values as in UI: a palette index, or an RGB value with
 * a non-zero top byte.
 * <p>
 * Legacy cell pattern codes: 0 no fill, 1 solid, 2 to 18 the cell patterns (see getEPattern).
 */
public abstract class R_2 extends BI.OZ implements Q_2
{
    /** The 48 preset patterns in their preset order (the order of the pattern images). */
    protected static final EPattern[] m_patterns = {
        ePattern5Percent, ePattern10Percent, ePattern20Percent, ePattern25Percent,
        ePattern30Percent, ePattern40Percent, ePattern50Percent, ePattern60Percent,
        ePattern70Percent, ePattern75Percent, ePattern80Percent, ePattern90Percent,
        ePatternLightDownwardDiagonal, ePatternLightUpwardDiagonal,
        ePatternDarkDownwardDiagonal, ePatternDarkUpwardDiagonal,
        ePatternWideDownwardDiagonal, ePatternWideUpwardDiagonal,
        ePatternLightVertical, ePatternLightHorizontal, ePatternNarrowVertical,
        ePatternNarrowHorizontal, ePatternDarkVertical, ePatternDarkHorizontal,
        ePatternDashedDownwardDiagonal, ePatternDashedUpwardDiagonal,
        ePatternDashedHorizontal, ePatternDashedVertical, ePatternSmallConfetti,
        ePatternLargeConfetti, ePatternZigZag, ePatternWave, ePatternDiagonalBrick,
        ePatternHorizontalBrick, ePatternWeave, ePatternPlaid, ePatternDivot,
        ePatternDottedGrid, ePatternDottedDiamond, ePatternShingle, ePatternTrellis,
        ePatternSphere, ePatternSmallGrid, ePatternLargeGrid, ePatternSmallCheckerBoard,
        ePatternLargeCheckerBoard, ePatternOutlinedDiamond, ePatternSolidDiamond,
    };

    /** Pattern of each legacy cell pattern code; codes 0 (none) and 1 (solid) have none. */
    private static final EPattern[] s_cellPatterns = {
        null, null,
        ePattern50Percent,              // 2: 50% grey
        ePattern75Percent,              // 3: 75% grey
        ePattern25Percent,              // 4: 25% grey
        ePatternDarkHorizontal,         // 5: horizontal stripe
        ePatternDarkVertical,           // 6: vertical stripe
        ePatternDarkDownwardDiagonal,   // 7: reverse diagonal stripe
        ePatternDarkUpwardDiagonal,     // 8: diagonal stripe
        ePatternSmallCheckerBoard,      // 9: diagonal crosshatch
        ePatternTrellis,                // 10: thick diagonal crosshatch
        ePatternLightHorizontal,        // 11: thin horizontal stripe
        ePatternLightVertical,          // 12: thin vertical stripe
        ePatternLightDownwardDiagonal,  // 13: thin reverse diagonal stripe
        ePatternLightUpwardDiagonal,    // 14: thin diagonal stripe
        ePatternSmallGrid,              // 15: thin horizontal crosshatch
        ePatternOutlinedDiamond,        // 16: thin diagonal crosshatch
        ePattern10Percent,              // 17: 12.5% grey
        ePattern5Percent,               // 18: 6.25% grey
    };

    /** Kind of fill, one of the eFill* constants. */
    protected short B;
    /** The pattern while B is eFillPatterned. */
    protected EPattern C;
    /** Whether the fill is shown. */
    protected boolean D;

    private int foreColor;
    private int backColor;
    private final CI_2 owner;

    protected R_2(CI_2 owner)
    {
        super(owner);
        this.owner = owner;
        resetValues();
    }

    /**
     * Called when the object is created: a hidden solid fill with the automatic colours.
     */
    public void init()
    {
        super.init();
        resetValues();
    }

    private void resetValues()
    {
        B = eFillSolid;
        C = null;
        D = false;
        // 64 and 65 are the system foreground and background entries of the palette
        foreColor = 64;
        backColor = 65;
    }

    public UI getPalette()
    {
        return owner.getPalette();
    }

    public void setVisible(boolean visible)
    {
        D = visible;
        setDefineProp(eVisible, true);
    }

    public void setSolid()
    {
        B = eFillSolid;
        C = null;
        setVisible(true);
        setDefineProp(eFillType, true);
    }

    public void setPattern(EPattern pattern)
    {
        C = pattern;
        B = eFillPatterned;
        setVisible(true);
        setDefineProp(eFillType, true);
        setDefineProp(ePattern, true);
    }

    /**
     * Sets the fill from a legacy pattern code: 0 hides it, 1 makes it solid, other codes pick a
     * pattern through getEPattern. An unknown code throws BI.OC.
     */
    public void setPattern(short pattern) throws OC
    {
        if (pattern == 0)
            setVisible(false);
        else if (pattern == 1)
            setSolid();
        else
            setPattern(getEPattern(pattern));
        setDefineProp(ePattern, true);
    }

    /**
     * As setPattern(short), with the fore and back colours given as palette indexes. The
     * colours are set first, so that a pattern code 0 leaves the fill hidden.
     */
    public void setPattern(short pattern, int foreIndex, int backIndex) throws OC
    {
        setForeColorIndex(foreIndex);
        setBackColorIndex(backIndex);
        setPattern(pattern);
    }

    /**
     * Narrows the defined properties to those in which this fill equals the given pattern and
     * colours, for a selection made of several cells. An unknown code throws BI.OC.
     */
    public void addPattern(short pattern, int foreIndex, int backIndex) throws OC
    {
        if (pattern < 0 || pattern >= s_cellPatterns.length)
            throw new OC();
        if (isDefineProp(ePattern) && getPatternCode() != pattern)
            setDefineProp(ePattern, false);
        if (isDefineProp(eForeColor) && getForeColorIndex() != foreIndex)
            setDefineProp(eForeColor, false);
        if (isDefineProp(eBackColor) && getBackColorIndex() != backIndex)
            setDefineProp(eBackColor, false);
    }

    /**
     * The pattern of a legacy cell pattern code (2 to 18).
     */
    public EPattern getEPattern(short pattern) throws OC
    {
        if (pattern >= 2 && pattern < s_cellPatterns.length)
            return s_cellPatterns[pattern];
        throw new OC();
    }

    /**
     * The legacy cell pattern code of the fill: 0 hidden, 1 solid or any fill that no cell
     * pattern code stands for, else the code of the pattern.
     */
    short getPatternCode()
    {
        if (!D)
            return 0;
        if (B == eFillPatterned)
            for (short i = 2; i < s_cellPatterns.length; i++)
                if (s_cellPatterns[i] == C)
                    return i;
        return 1;
    }

    public int getForeColorIndex()
    {
        return UI.isPaletteColor(foreColor) ? foreColor : getPalette().asPaletteIndex(foreColor);
    }

    public void setForeColorIndex(int index)
    {
        foreColor = index;
        setDefineProp(eForeColor, true);
    }

    public int getBackColorIndex()
    {
        return UI.isPaletteColor(backColor) ? backColor : getPalette().asPaletteIndex(backColor);
    }

    public void setBackColorIndex(int index)
    {
        backColor = index;
        setDefineProp(eBackColor, true);
    }

    /**
     * Only the fill properties of a cell format belong here; others throw BI.OC.
     */
    public void validateProperty(NZ.EProperty property) throws OC
    {
        if (property != eVisible && property != eFillType && property != ePattern
            && property != eForeColor && property != eBackColor)
            throw new OC();
    }

    public void copy(II_2 src, EI ei)
    {
        super.copy(src, ei);
        R_2 fill = (R_2) src;
        B = fill.B;
        C = fill.C;
        D = fill.D;
        foreColor = fill.foreColor;
        backColor = fill.backColor;
    }

    /**
     * 0 when both fills define the same properties with the same values, otherwise 1.
     */
    public int compare(II_2 other, EI ei)
    {
        int result = super.compare(other, ei);
        if (result != 0)
            return result;
        R_2 fill = (R_2) other;
        if (isDefineProp(eVisible) && D != fill.D)
            return 1;
        if (isDefineProp(eFillType) && B != fill.B)
            return 1;
        if (isDefineProp(ePattern) && (C != fill.C || getPatternCode() != fill.getPatternCode()))
            return 1;
        if (isDefineProp(eForeColor) && foreColor != fill.foreColor)
            return 1;
        if (isDefineProp(eBackColor) && backColor != fill.backColor)
            return 1;
        return 0;
    }
}
