package O;

import BI.CC;
import BI.DB;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;

/**
 * Measures where the characters of a text fall when it is drawn in the UI font of a group, at
 * the group's screen resolution.
 */
public class WZ
{
    /** Height of the UI text in twips before the locale's font scale. */
    private static final int UI_TEXT_HEIGHT = 200;

    private final Font font;
    /**
     * Identity transform, with antialiasing and fractional metrics on.
     */
    private final FontRenderContext frc = new FontRenderContext(null, true, true);

    private WZ(CC group)
    {
        // twips to points (/20), points to pixels (dpi/72)
        double points = T_2.adjustHeight(UI_TEXT_HEIGHT, group) / 20.0;
        // For example, 200 twips at scale 1 is 10 points. At 96 dpi that is 13.3, rounded to 13
        // pixels.
        int pixels = (int)Math.round(points * FZ.getPreferences(group).getScreenResolutionY() / 72.0);
        // A tiny scale or resolution could round to 0 pixels; the floor keeps the font at least
        // one pixel.
        font = new Font(DB.getUIFont(group.getUILocale()), Font.PLAIN, Math.max(1, pixels));
    }

    /** A measurer for the group's UI font. */
    public static WZ getTextLayoutInfo(CC group)
    {
        return new WZ(group);
    }

    /**
     * The right edge (in pixels from the start of the text) of each character of the text:
     * element i is where character i ends. The work array is filled and returned when it is
     * long enough, otherwise a new array is.
     */
    public int[] getTextLayoutInfo(int[] work, BI.T_2 str)
    {
        int n = str.m_nLength;
        // A longer work array keeps its old values past index n - 1.
        int[] edges = work != null && work.length >= n ? work : new int[n];
        if (n == 0)
            return edges;
        TextLayout layout = new TextLayout(new String(str.m_chars, 0, n), font, frc);
        for (int i = 0; i < n; i++)
        {
            // The trailing hit of character i gives the caret after it; caret[0] is its position
            // along the line.
            float[] caret = layout.getCaretInfo(TextHitInfo.trailing(i));
            edges[i] = Math.round(caret[0]);
        }
        return edges;
    }
}
