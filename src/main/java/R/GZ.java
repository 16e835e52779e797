package R;

import BI.MB;

import O.ZI_2;

import java.util.Arrays;

public class GZ extends ZI_2 implements EZ {
    protected GZ(GZ src, BI.EI context) {
        super(src, context);

        // Style entries are shared, not copied. `compare` tests them by identity, so sharing keeps
        // copies equal.
        this.styles = (EZ.EStyle[]) (EZ.EStyle[]) YS.shallowClone(src.styles, context);
        this.asPaletteIndex = YS.clone(src.asPaletteIndex);
    }


    public GZ(LS data) {
        super(data);
        // One slot in both arrays for each of the 8 border properties (`getValue()` 0 to 7).
        styles = new EZ.EStyle[8];
        asPaletteIndex = new int[8];
    }


    /**
     * initialises all the attributes to their default values.
     */
    public void init() {
        super.init();

        // Only the styles are reset here. Colour slots keep their current values.
        Arrays.fill(styles, EZ.eBorderNone);
    }


    /**
     * Copy functionality
     */
    public MB newInstance(BI.EI ctx) {
        return new GZ(this, ctx);
    }


    /**
     * Defaults all edges to <code>eBorderNone</code>.
     */
    public void clearAll() {
        //all defaulted to BorderNone and color index 0
        setStyleAndColorIndex(EZ.eBorderBottom, EZ.eBorderNone, 0);
        // Each call also marks its property as defined and changed, through `setStyle` and
        // `setColorIndex`.
        setStyleAndColorIndex(EZ.eBorderDiagDown, EZ.eBorderNone, 0);
        setStyleAndColorIndex(EZ.eBorderDiagUp, EZ.eBorderNone, 0);
        setStyleAndColorIndex(EZ.eBorderInsideHoriz, EZ.eBorderNone, 0);
        setStyleAndColorIndex(EZ.eBorderInsideVert, EZ.eBorderNone, 0);
        setStyleAndColorIndex(EZ.eBorderLeft, EZ.eBorderNone, 0);
        setStyleAndColorIndex(EZ.eBorderRight, EZ.eBorderNone, 0);
        setStyleAndColorIndex(EZ.eBorderTop, EZ.eBorderNone, 0);
    }


    /**
     * Sets the specified border to <code>eBorderNone</code>
     * and its color index to 0.
     */
    public void clear(EZ.EProperty prop) {
        setStyleAndColorIndex(prop, EZ.eBorderNone, 0);
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public int getColor(EZ.EProperty prop) {
        // The slot may hold an RGB value from `setColor` or an index from `setColorIndex`.
        // `getRGB` resolves it either way.
        return getRGB(asPaletteIndex[prop.getValue()]);
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public int getColorIndex(EZ.EProperty prop) {
        return getPalette().asPaletteIndex(asPaletteIndex[prop.getValue()]);
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public EZ.EStyle getStyle(EZ.EProperty prop) {
        return styles[prop.getValue()];
    }


    /**
     * Method to check if the border color is a palette color.
     *
     * @param prop
     * @return <code>true</code> if the color is a palette color;
     *         <code>false</code> otherwise.
     */
    public boolean isColorIndex(EZ.EProperty prop) {
        return O.UI.isPaletteColor(asPaletteIndex[prop.getValue()]);
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public void setStyleAndColor(EZ.EProperty prop, EZ.EStyle style,
                                 int color) {
        setStyle(prop, style);
        setColor(prop, color);
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public void setStyleAndColorIndex(EZ.EProperty prop, EZ.EStyle style,
                                      int colorIndex) {
        setStyle(prop, style);
        setColorIndex(prop, colorIndex);
    }


    /**
     * Compares the style of the border with the short value's style
     *
     * @param prop
     * @param shortStyle <code>short</code> representation of an
     *                   <code>EStyle</code> value.
     * @return <code>true</code> if equal;
     *         <code>false</code> otherwise or if the shortStyle is illegal.
     */
    public boolean isSameStyle(EZ.EProperty prop, short shortStyle) {
        try {
            // An unknown style code makes `styleFor` throw, which is reported here as not the
            // same.
            return getStyle(prop) == styleFor(shortStyle);
        } catch (BI.OC ex) {
            return false;
        }
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public void setColor(EZ.EProperty prop, int color) {
        // The top byte is forced to 0xff. For example, 0x00FF00 is stored as 0xFF00FF00.
        asPaletteIndex[(prop).getValue()] = 0xff000000 | color;
        // Every setter marks the property as both defined and changed.
        setDefineProp(prop, true);
        setChangeProp(prop, true);
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public void setColorIndex(EZ.EProperty prop, int colorIndex) {
        asPaletteIndex[(prop).getValue()] = colorIndex;
        setDefineProp(prop, true);
        setChangeProp(prop, true);
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public void setStyle(EZ.EProperty prop, short style)
            throws BI.OC {
        this.setStyle(prop, styleFor(style));
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public void setStyle(EZ.EProperty prop, EZ.EStyle style) {
        styles[prop.getValue()] = style;
        setDefineProp(prop, true);
        setChangeProp(prop, true);
    }


    /**
     * Method implementing <code>EZ</code>.
     */
    public void setStyleAndColorIndex(EZ.EProperty prop, short style,
                                      int colorIndex)
            throws BI.OC {
        this.setStyleAndColorIndex(prop, styleFor(style), colorIndex);
    }


    public String toString() {
        return super.toString();
    }


    /**
     * Borders can only be applied to border properties.
     */
    public void validateProperty(BI.NZ.EProperty prop)
            throws BI.OC {
        // Any property that is not a border property is rejected with `BI.OC`.
        if (!(prop instanceof EZ.EProperty)) {
            throw new BI.OC();
        }
    }


    /**
     * Converts the color values (if any) set in this <code>GZ</code>
     * to palette indexes.
     */
    public void values2Indexes() {
        for (int i = 0; i < asPaletteIndex.length; i++) {
            // Every slot is rewritten through the palette, including slots that already hold
            // indexes.
            asPaletteIndex[i] = getPalette().asPaletteIndex(asPaletteIndex[i], 0);
        }
    }


    //-- internal methods --
    protected EZ.EStyle styleFor(short style)
            throws BI.OC {
        // Codes 0 to 13 map to styles. Anything else throws `BI.OC`, which `setStyle(short)`
        // passes on.
        switch (style) {
            case 0:
                return EZ.eBorderNone;

            case 1:
                return EZ.eBorderThin;

            case 2:
                return EZ.eBorderMedium;

            case 3:
                return EZ.eBorderDashed;

            case 4:
                return EZ.eBorderDotted;

            case 5:
                return EZ.eBorderThick;

            case 6:
                return EZ.eBorderDouble;

            case 7:
                return EZ.eBorderHair;

            case 8:
                return EZ.eBorderMediumDashed;

            case 9:
                return EZ.eBorderDashDot;

            case 10:
                return EZ.eBorderMediumDashDot;

            case 11:
                return EZ.eBorderDashDotDot;

            case 12:
                return EZ.eBorderMediumDashDotDot;

            case 13:
                return EZ.eBorderSlantedDashDot;

            default:
                throw new BI.OC();
        }
    }


    public void copy(BI.II_2 src, BI.EI context) {
        super.copy(src, context);
        GZ borders = (GZ) src;
        System.arraycopy(borders.styles, 0, styles, 0, styles.length);
        System.arraycopy(borders.asPaletteIndex, 0, asPaletteIndex, 0, asPaletteIndex.length);
    }


    public int compare(BI.II_2 src, BI.EI context) {
        int mask = super.compare(src, context);

        // A difference found by the base class wins and is returned unchanged.
        if (mask != 0) {
            return mask;
        }

        GZ borders = (GZ) src;

        for (int i = 0; i < styles.length; i++) {
            // compare styles, always significant
            if (styles[i] != borders.styles[i]) {
                // Styles are compared by identity.
                return 1;
            }
        }

        for (int i = 0; i < asPaletteIndex.length; i++) {
            // compare colors, only if there's a style (any style) set
            if (this.styles[i] != EZ.eBorderNone && getRGB(asPaletteIndex[i]) != borders.getRGB(borders.asPaletteIndex[i])) {
                return 1;
            }
        }

        return 0;
    }


    //-- data --
    /**
     * Array of styles of each border.
     */
    private final EZ.EStyle styles[];

    /**
     * Array of colors of each border.
     */
    private final int asPaletteIndex[];
}
