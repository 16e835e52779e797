package O;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

/**
 * Style of a text body (chart label, text box): alignment, orientation, reading order, line
 * spacing and the font runs of its text.
 * <p>
 * Horizontal alignment: 0 general, 1 left, 2 centre, 3 right, 5 justify, 7 distributed.
 * Vertical alignment: 0 top, 1 centre, 2 bottom, 3 justify, 4 distributed. AUTO (255) leaves
 * the alignment to the owner. Orientation type: 0 horizontal, 1 rotated clockwise (top to
 * bottom), 2 rotated anticlockwise (bottom to top), 3 stacked. Reading order: 0 by context,
 * 1 left to right, 2 right to left.
 */
public class QI extends AD
{
    /** Alignment value of an alignment left to the owner. */
    private static final int AUTO = 255;

    private int horizontalAlignment = AUTO;
    private int verticalAlignment = AUTO;
    private boolean orientationAuto = true;
    private int orientationType;
    private int readingOrder;
    private int interLineSpacing;
    /** Text width is measured the old way (labels keep the width they were laid out with). */
    private boolean textWidthKludge;
    PI runs = new PI();

    public QI()
    {
    }

    public MB newInstance(EI ei)
    {
        return new QI();
    }

    public void copy(II_2 src, EI ei)
    {
        QI s = (QI)src;
        horizontalAlignment = s.horizontalAlignment;
        verticalAlignment = s.verticalAlignment;
        orientationAuto = s.orientationAuto;
        orientationType = s.orientationType;
        readingOrder = s.readingOrder;
        interLineSpacing = s.interLineSpacing;
        textWidthKludge = s.textWidthKludge;
        runs = new PI();
        runs.copy(s.runs, ei);
    }

    public int getHorizontalAlignment()
    {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int alignment)
    {
        horizontalAlignment = alignment;
    }

    public boolean isHorizontalAlignmentAuto()
    {
        return horizontalAlignment == AUTO;
    }

    public int getVerticalAlignment()
    {
        return verticalAlignment;
    }

    public void setVerticalAlignment(int alignment)
    {
        verticalAlignment = alignment;
    }

    public boolean isVerticalAlignmentAuto()
    {
        return verticalAlignment == AUTO;
    }

    public boolean isOrientationAuto()
    {
        return orientationAuto;
    }

    public void setOrientationAuto(boolean auto)
    {
        orientationAuto = auto;
    }

    public int getOrientationType()
    {
        return orientationType;
    }

    public void setOrientationType(int type)
    {
        orientationType = type;
    }

    /**
     * The rotation of the orientation in degrees, anticlockwise: 90 for text read from bottom to
     * top, -90 for text read from top to bottom, 0 for horizontal and stacked text.
     */
    public double getOrientationValue()
    {
        switch (orientationType)
        {
            case 1:
                return -90.0;
            case 2:
                return 90.0;
            default:
                return 0.0;
        }
    }

    public int getReadingOrder()
    {
        return readingOrder;
    }

    public void setReadingOrder(int order)
    {
        readingOrder = order;
    }

    /** Sets the spacing between lines. */
    public void setInterLineSpacing(int spacing)
    {
        interLineSpacing = spacing;
    }

    public void setTextWidthKludge(boolean kludge)
    {
        textWidthKludge = kludge;
    }

    /** The font runs of the text; never null. */
    public PI getRuns()
    {
        return runs;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof QI))
            return false;
        QI s = (QI)o;
        return horizontalAlignment == s.horizontalAlignment
            && verticalAlignment == s.verticalAlignment
            && orientationAuto == s.orientationAuto
            && orientationType == s.orientationType
            && readingOrder == s.readingOrder
            && interLineSpacing == s.interLineSpacing
            && textWidthKludge == s.textWidthKludge
            && runs.equals(s.runs);
    }

    public int hashCode()
    {
        return ((horizontalAlignment * 31 + verticalAlignment) * 31 + orientationType) * 31
            + readingOrder;
    }
}
