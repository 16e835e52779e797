package B;

/**
 * Root text label of a chart: the font of the host and the automatic colour, from which the
 * other labels inherit.
 */
public class QB extends NZ
{
    QB(II_2 chart)
    {
        super(chart);
    }

    NZ getParentLabel()
    {
        // The root has no parent, so this ends the chain of inheritance.
        return null;
    }

    O.T_2 defaultFont()
    {
        XC source = I.getModelSource();
        // Without a model source there is no default font.
        return source != null ? source.getDefaultFont() : null;
    }

    /** The automatic colour. */
    int defaultFontColorIndex()
    {
        return 0x7FFF;
    }

    /** Fonts of the root are not scaled with the plot. */
    short getScale()
    {
        return 0;
    }
}
