package R;

/**
 * Character metrics of a sheet as a view shows it. The sheet's sizing info gives the width of a
 * character (the widest digit) in pixels at its logical resolution; column widths in character
 * units are 1/256 of that width.
 */
public class SK
{
    /** Width of a character in pixels at the zoom of the view. */
    public final int Z;
    private final YH sheet;

    /**
     * The device, the second view, the flag and the text layout take no part in these metrics:
     * the sheet's sizing info is measured already.
     */
    public SK(int device, YH sheet, SheetView view, SheetView printView, boolean print, O.VZ layout)
    {
        this.sheet = sheet;
        // With no view, or a scale of 0 or less, 100 percent is used.
        int scale = view != null && view.getScale() > 0 ? view.getScale() : 100;
        // The result is rounded to the nearest pixel and is never below 1. For example, a base
        // width of 7 at scale 150 gives (1050 + 50) / 100 = 11.
        Z = Math.max(1, (sheet.m_BaseWidth * scale + 50) / 100);
    }

    /**
     * Converts a column width from character units to twips (toTwips) or back.
     */
    public int convertColWidth(int width, boolean toTwips)
    {
        return (int) sheet.convertColWidth(width, toTwips);
    }
}
