package O;

/**
 * Properties of a fill (of a cell format or a shape): whether it is visible, its kind (solid,
 * pattern, gradient, texture, picture), its pattern and its two colours.
 */
public interface Q_2 extends BI.NZ
{
    /**
     * Property of a fill. All fill properties, including those that sub-interfaces add, are
     * numbered from this one counter, so they can share the flags of one property set.
     */
    final class EProperty extends BI.NZ.EProperty
    {
        private static int nextPosition;

        public EProperty()
        {
        }

        public int getNextPosition()
        {
            return nextPosition++;
        }
    }

    /**
     * One of the 48 preset fill patterns, compared by identity. R_2.m_patterns lists them in
     * their preset order.
     */
    final class EPattern
    {
        EPattern()
        {
        }
    }

    EProperty eVisible = new EProperty();
    EProperty eFillType = new EProperty();
    EProperty ePattern = new EProperty();
    EProperty eForeColor = new EProperty();
    EProperty eBackColor = new EProperty();

    /** Kinds of fill (R_2.B). */
    short eFillSolid = 0;
    short eFillPatterned = 1;
    short eFillGradient = 2;
    short eFillTextured = 3;
    short eFillPicture = 4;

    EPattern ePattern5Percent = new EPattern();
    EPattern ePattern10Percent = new EPattern();
    EPattern ePattern20Percent = new EPattern();
    EPattern ePattern25Percent = new EPattern();
    EPattern ePattern30Percent = new EPattern();
    EPattern ePattern40Percent = new EPattern();
    EPattern ePattern50Percent = new EPattern();
    EPattern ePattern60Percent = new EPattern();
    EPattern ePattern70Percent = new EPattern();
    EPattern ePattern75Percent = new EPattern();
    EPattern ePattern80Percent = new EPattern();
    EPattern ePattern90Percent = new EPattern();
    EPattern ePatternLightDownwardDiagonal = new EPattern();
    EPattern ePatternLightUpwardDiagonal = new EPattern();
    EPattern ePatternDarkDownwardDiagonal = new EPattern();
    EPattern ePatternDarkUpwardDiagonal = new EPattern();
    EPattern ePatternWideDownwardDiagonal = new EPattern();
    EPattern ePatternWideUpwardDiagonal = new EPattern();
    EPattern ePatternLightVertical = new EPattern();
    EPattern ePatternLightHorizontal = new EPattern();
    EPattern ePatternNarrowVertical = new EPattern();
    EPattern ePatternNarrowHorizontal = new EPattern();
    EPattern ePatternDarkVertical = new EPattern();
    EPattern ePatternDarkHorizontal = new EPattern();
    EPattern ePatternDashedDownwardDiagonal = new EPattern();
    EPattern ePatternDashedUpwardDiagonal = new EPattern();
    EPattern ePatternDashedHorizontal = new EPattern();
    EPattern ePatternDashedVertical = new EPattern();
    EPattern ePatternSmallConfetti = new EPattern();
    EPattern ePatternLargeConfetti = new EPattern();
    EPattern ePatternZigZag = new EPattern();
    EPattern ePatternWave = new EPattern();
    EPattern ePatternDiagonalBrick = new EPattern();
    EPattern ePatternHorizontalBrick = new EPattern();
    EPattern ePatternWeave = new EPattern();
    EPattern ePatternPlaid = new EPattern();
    EPattern ePatternDivot = new EPattern();
    EPattern ePatternDottedGrid = new EPattern();
    EPattern ePatternDottedDiamond = new EPattern();
    EPattern ePatternShingle = new EPattern();
    EPattern ePatternTrellis = new EPattern();
    EPattern ePatternSphere = new EPattern();
    EPattern ePatternSmallGrid = new EPattern();
    EPattern ePatternLargeGrid = new EPattern();
    EPattern ePatternSmallCheckerBoard = new EPattern();
    EPattern ePatternLargeCheckerBoard = new EPattern();
    EPattern ePatternOutlinedDiamond = new EPattern();
    EPattern ePatternSolidDiamond = new EPattern();
}
