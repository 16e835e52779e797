package S;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * Pen made from a shape's line properties: 380 line used, 448 colour, 459 width in EMUs,
 * 462 dash style (0 solid, 1 dashed, others dotted), 464 and 465 the start and end arrowheads
 * (0 none).
 */
public class ZC
{
    Color color;
    /**
     * A 1-pixel solid stroke until set is called.
     */
    BasicStroke stroke = new BasicStroke(1);
    /** Width in device pixels. */
    int width;
    int startArrow, endArrow;
    private boolean isNull = true;

    public void set(WB wb, JB shape)
    {
        // isNull only marks an unused line; the other fields are still filled.
        isNull = !shape.usesLineFormat();
        color = new Color(GZ.getRGB(wb.Z.m_client.getPalette(), shape.getInt((short) 448), 0));
        // EMUs to pixels at 9525 EMUs a pixel, scaled by the view scale over 100. For example,
        // 19050 EMUs at 150 gives 3. Integer division rounds down, and a minimum of 1 keeps thin
        // lines visible.
        width = Math.max(1, shape.getInt((short) 459) * wb.C.getViewScale() / (9525 * 100));
        int dash = shape.getInt((short) 462);
        // Dash lengths grow with the width. At width 2, dashed is 8 on and 6 off, and dotted is 2
        // and 2.
        float[] pattern = dash == 0 ? null : dash == 1 ? new float[] { 4 * width, 3 * width }
            : new float[] { width, width };
        stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, pattern, 0);
        // Without arrow format both ends are 0, so isArrowheads is false.
        startArrow = shape.usesArrowFormat() ? shape.getInt((short) 464) : 0;
        endArrow = shape.usesArrowFormat() ? shape.getInt((short) 465) : 0;
    }

    public boolean isNull()
    {
        return isNull;
    }

    public boolean isArrowheads()
    {
        return startArrow != 0 || endArrow != 0;
    }
}
