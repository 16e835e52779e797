package O;

import BI.EI;
import BI.II_2;

/**
 * Alignment part of a cell format: horizontal and vertical alignment, word wrap, text
 * orientation and reading order, each with its defined flag.
 * <p>
 * Horizontal codes: 0 general, 1 left, 2 centre, 3 right, 4 fill, 5 justify, 6 centre across
 * the selection. Vertical codes: 0 top, 1 centre, 2 bottom, 3 justify.
 */
public abstract class A_2 extends BI.OZ
{
    /**
     * Property of an alignment part. Sub-interfaces that add alignment properties make them of
     * this class, so all are numbered from this one counter.
     */
    public static final class EProperty extends BI.NZ.EProperty
    {
        /**
         * Shared by every EProperty, so positions count 0, 1, 2 and up across all alignment
         * properties, including those that sub-interfaces add.
         */
        private static int nextPosition;

        public EProperty()
        {
        }

        public int getNextPosition()
        {
            // Post-increment: the first call returns 0.
            return nextPosition++;
        }
    }

    public static final EProperty eHorizontalAlignment = new EProperty();
    public static final EProperty eVerticalAlignment = new EProperty();
    public static final EProperty eWordWrap = new EProperty();
    public static final EProperty eOrientation = new EProperty();
    public static final EProperty eReadingOrder = new EProperty();

    private short horizontalAlignment;
    private short verticalAlignment;
    private boolean wordWrap;
    private short orientation;
    private short readingOrder;

    protected A_2(CI_2 owner)
    {
        super(owner);
        resetValues();
    }

    protected A_2(A_2 src, EI ei)
    {
        super(src, ei);
        // Fields start at the defaults here; only copy() takes the source's values.
        resetValues();
    }

    /**
     * Called when the object is created: general horizontal, bottom vertical alignment, no wrap,
     * no orientation, context reading order; nothing defined.
     */
    public void init()
    {
        super.init();
        resetValues();
    }

    private void resetValues()
    {
        horizontalAlignment = 0;
        // 2 is bottom in the vertical codes.
        verticalAlignment = 2;
        wordWrap = false;
        orientation = 0;
        readingOrder = 0;
    }

    public short getHorizontalAlignment()
    {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(short alignment)
    {
        horizontalAlignment = alignment;
        // Each setter marks its property defined, even when the value equals the default, as with
        // setHorizontalAlignment((short) 0).
        setDefineProp(eHorizontalAlignment, true);
    }

    public short getVerticalAlignment()
    {
        return verticalAlignment;
    }

    public void setVerticalAlignment(short alignment)
    {
        verticalAlignment = alignment;
        setDefineProp(eVerticalAlignment, true);
    }

    public boolean isWordWrap()
    {
        return wordWrap;
    }

    public void setWordWrap(boolean wrap)
    {
        wordWrap = wrap;
        setDefineProp(eWordWrap, true);
    }

    public short getOrientation()
    {
        return orientation;
    }

    public void setOrientation(short orientation)
    {
        this.orientation = orientation;
        setDefineProp(eOrientation, true);
    }

    public short getReadingOrder()
    {
        return readingOrder;
    }

    public void setReadingOrder(short order)
    {
        readingOrder = order;
        setDefineProp(eReadingOrder, true);
    }

    public void copy(II_2 src, EI ei)
    {
        super.copy(src, ei);
        // src must be an A_2, or the cast throws ClassCastException.
        A_2 align = (A_2) src;
        horizontalAlignment = align.horizontalAlignment;
        verticalAlignment = align.verticalAlignment;
        wordWrap = align.wordWrap;
        orientation = align.orientation;
        readingOrder = align.readingOrder;
    }

    /**
     * 0 when both parts define the same properties with the same values, otherwise 1.
     */
    public int compare(II_2 other, EI ei)
    {
        // A nonzero result of the base is returned as it is.
        int result = super.compare(other, ei);
        if (result != 0)
            return result;
        A_2 align = (A_2) other;
        // Only properties that this part defines are compared. A property this part leaves
        // undefined never makes the result 1, whatever the other holds.
        if (isDefineProp(eHorizontalAlignment) && horizontalAlignment != align.horizontalAlignment)
            return 1;
        if (isDefineProp(eVerticalAlignment) && verticalAlignment != align.verticalAlignment)
            return 1;
        if (isDefineProp(eWordWrap) && wordWrap != align.wordWrap)
            return 1;
        if (isDefineProp(eOrientation) && orientation != align.orientation)
            return 1;
        if (isDefineProp(eReadingOrder) && readingOrder != align.readingOrder)
            return 1;
        return 0;
    }
}
