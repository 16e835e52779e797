package R;

import BI.EI;
import BI.II_2;
import BI.MB;

import O.QI;

/**
 * Alignment part of a cell or shape format: besides the alignments, wrap and orientation of
 * O.A_2 it keeps the indent, shrink to fit and merge cells. For a shape, get, set and add carry
 * the alignment to, from and against the text style of its text box.
 */
public class H_2 extends O.A_2 implements G_2
{
    private int     indent;
    private boolean shrinkToFit;
    private boolean mergeCells;

    public H_2( O.CI_2 owner )
    {
        super( owner );
    }

    protected H_2( H_2 src, EI ei )
    {
        super( src, ei );
    }

    public MB newInstance( EI ei )
    {
        return new H_2( this, ei );
    }

    public void init()
    {
        super.init();
        indent = 0;
        shrinkToFit = false;
        mergeCells = false;
    }

    public int getIndent()
    {
        return indent;
    }

    public void setIndent( int indent )
    {
        this.indent = indent;
        setDefineProp( eIndent, true );
    }

    public boolean isShrinkToFit()
    {
        return shrinkToFit;
    }

    /** Shrink to fit goes with word wrap (EC writes both under code 11). */
    public void setShrinkToFit( boolean shrink )
    {
        shrinkToFit = shrink;
        // Shrink to fit has no define flag of its own, so setting it marks word wrap defined.
        setDefineProp( eWordWrap, true );
    }

    public boolean isMergeCells()
    {
        return mergeCells;
    }

    public void setMergeCells( boolean merge )
    {
        mergeCells = merge;
        setDefineProp( eMergeCells, true );
    }

    /** The rotation code of the text (0 none, 1-90 up, 91-180 down, 255 stacked). */
    public void setRotation( short rotation )
    {
        setOrientation( rotation );
    }

    public void copy( II_2 src, EI ei )
    {
        super.copy( src, ei );
        // The source must be an H_2, or this cast throws ClassCastException.
        H_2 align = (H_2)src;
        indent = align.indent;
        shrinkToFit = align.shrinkToFit;
        mergeCells = align.mergeCells;
    }

    public int compare( II_2 other, EI ei )
    {
        int result = super.compare( other, ei );
        // The result only tells equal (0) from different (1) and is no ordering; an undefined
        // property is never compared.
        if( result != 0 )
            return result;
        H_2 align = (H_2)other;
        if( isDefineProp( eIndent ) && indent != align.indent )
            return 1;
        // Because of that shared flag, shrink to fit is compared whenever word wrap is defined.
        if( isDefineProp( eWordWrap ) && shrinkToFit != align.shrinkToFit )
            return 1;
        if( isDefineProp( eMergeCells ) && mergeCells != align.mergeCells )
            return 1;
        return 0;
    }

    // Text styles (QI) use the cell codes for the alignments; their orientation is a kind:
    // 0 horizontal, 1 top to bottom, 2 bottom to top, 3 stacked.

    private static int orientationType( int rotation )
    {
        // Examples: 255 gives 3, 135 gives 1, 45 gives 2, and 0 gives 0.
        return rotation == 255 ? 3 : rotation > 90 ? 1 : rotation > 0 ? 2 : 0;
    }

    private static short rotation( QI style )
    {
        // Only the kind comes back, so a cell rotation of 45 written by get reads back as 90, and
        // 135 reads back as 180.
        switch( style.getOrientationType() )
        {
            case 1: return 180;
            case 2: return 90;
            case 3: return 255;
            default: return 0;
        }
    }

    /** Writes the defined alignment to a text style. */
    public void get( QI style )
    {
        if( isDefineProp( eHorizontalAlignment ) )
            style.setHorizontalAlignment( getHorizontalAlignment() );
        if( isDefineProp( eVerticalAlignment ) )
            style.setVerticalAlignment( getVerticalAlignment() );
        if( isDefineProp( eOrientation ) )
        {
            // Orientation is marked not automatic, so set reads this orientation back instead of
            // skipping it.
            style.setOrientationAuto( false );
            style.setOrientationType( orientationType( getOrientation() ) );
        }
        if( isDefineProp( eReadingOrder ) )
            style.setReadingOrder( getReadingOrder() );
    }

    /** Reads the alignment of a text style; an alignment left to the owner stays undefined. */
    public void set( QI style )
    {
        if( !style.isHorizontalAlignmentAuto() )
            setHorizontalAlignment( (short)style.getHorizontalAlignment() );
        if( !style.isVerticalAlignmentAuto() )
            setVerticalAlignment( (short)style.getVerticalAlignment() );
        if( !style.isOrientationAuto() )
            setOrientation( rotation( style ) );
        // The text style has no automatic flag for the reading order, so it is always taken.
        setReadingOrder( (short)style.getReadingOrder() );
    }

    /** Keeps a property defined only while the text style has the same value. */
    public void add( QI style )
    {
        if( isDefineProp( eHorizontalAlignment ) )
            setDefineProp( eHorizontalAlignment, !style.isHorizontalAlignmentAuto()
                && style.getHorizontalAlignment() == getHorizontalAlignment() );
        if( isDefineProp( eVerticalAlignment ) )
            setDefineProp( eVerticalAlignment, !style.isVerticalAlignmentAuto()
                && style.getVerticalAlignment() == getVerticalAlignment() );
        if( isDefineProp( eOrientation ) )
            setDefineProp( eOrientation, !style.isOrientationAuto()
                && rotation( style ) == getOrientation() );
        if( isDefineProp( eReadingOrder ) )
            setDefineProp( eReadingOrder, style.getReadingOrder() == getReadingOrder() );
    }
}
