package S;

import O.PZ;
import O.XZ;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.function.IntFunction;

/**
 * Device context of the drawing layer: fills and outlines shape geometry with the brush (F_2)
 * and pen (ZC) of a shape, keeps a transform, and converts twips to device pixels at the
 * context's scale.
 */
public class P_2 extends O.L_2
{
    private final IntFunction<Color> colors;
    private Paint brush;
    private BasicStroke stroke = new BasicStroke(1);
    private Color penColor = Color.black;
    private int scale = 100;
    private final int pixels;

    public P_2(Graphics g, IntFunction<Color> colors, boolean printing)
    {
        super(g, colors, printing);
        this.colors = colors;
        // Pixels per inch: 72 when printing, 96 on screen.
        pixels = printing ? 72 : 96;
    }

    @Override
    public void setScale(int percent)
    {
        super.setScale(percent);
        scale = percent;
    }

    /** Frees the graphics of the context. */
    void dispose()
    {
        getGraphics().dispose();
    }

    /** The scale in percent. */
    public int getScale()
    {
        return scale;
    }

    /** Device pixels per inch. */
    public int getActualPixelsX()
    {
        return pixels;
    }

    public int twips2DeviceX(int twips)
    {
        // Twips are 1/1440 inch and scale is in percent, hence 144000 = 1440 * 100. At 96 per inch
        // and 100%, 1440 twips give 96 pixels. The product must fit in an int: at 96 and 100%, up
        // to about 223,000 twips.
        return twips * pixels * scale / 144000;
    }

    public int twips2DeviceY(int twips)
    {
        // Uses the same pixels per inch as X.
        return twips * pixels * scale / 144000;
    }

    /** The ascent of the current font: about three quarters of its line height. */
    public int getTextAscent()
    {
        // A fixed ratio, not the font's metrics.
        return getTextHeight() * 3 / 4;
    }

    public XZ getTransform()
    {
        XZ t = new XZ();
        // A new XZ on each call, so the caller may change it.
        t.setTransform(getGraphics().getTransform());
        return t;
    }

    public void setTransform(XZ transform)
    {
        getGraphics().setTransform(transform);
    }

    /** The brush of following fills; null fills nothing. */
    public void setFill(F_2 fill)
    {
        // A fill whose paint is null makes fillShape do nothing.
        brush = fill.getPaint();
    }

    /** The pen of following outlines; a null pen draws nothing. */
    public void setPen(ZC pen)
    {
        // The stroke is taken even for a null pen; a null colour makes drawShape skip.
        penColor = pen.isNull() ? null : pen.color;
        stroke = pen.stroke;
    }

    /**
     * A pen of the width in pixels, the style (1 solid, 2 dashed, others dotted) and the colour
     * number.
     */
    public void setPen(int width, int style, int color)
    {
        // Keeps the base class's pen in step for drawing done through it.
        super.setPen(color);
        penColor = colors.apply(color);
        // Dash lengths scale with width: width 2, style 2 gives 8 on and 4 off. Width 0 makes a
        // dash array of zeros, which BasicStroke refuses.
        float[] dash = style == 1 ? null : style == 2 ? new float[] { 4 * width, 2 * width }
            : new float[] { width, width };
        stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0);
    }

    public void fillShape(YC geometry, PZ rc)
    {
        // A line has no inside to fill.
        if (brush == null || geometry.isLine())
            return;
        Graphics2D g = getGraphics();
        g.setPaint(brush);
        g.fill(geometry.getShape(rc));
    }

    public void drawShape(YC geometry, PZ rc)
    {
        if (penColor == null)
            return;
        Graphics2D g = getGraphics();
        g.setColor(penColor);
        g.setStroke(stroke);
        g.draw(geometry.getShape(rc));
    }

    public void frameOval(int x, int y, int cx, int cy)
    {
        outline(new java.awt.geom.Ellipse2D.Float(x, y, cx, cy));
    }

    public void line(int x1, int y1, int x2, int y2)
    {
        outline(new java.awt.geom.Line2D.Float(x1, y1, x2, y2));
    }

    private void outline(java.awt.Shape shape)
    {
        Graphics2D g = getGraphics();
        // Unlike drawShape, a null pen still draws, in black.
        g.setColor(penColor != null ? penColor : Color.black);
        g.setStroke(stroke);
        g.draw(shape);
    }

    /** Draws the image over the rectangle (a picture). */
    void drawImage(java.awt.Image img, PZ rc)
    {
        // The image is stretched to the rectangle.
        getGraphics().drawImage(img, rc.left, rc.top, rc.getWidth(), rc.getHeight(), null);
    }

    /** Fills a polygon in the colour (arrowheads). */
    void fillPolygon(java.awt.Shape shape, Color color)
    {
        Graphics2D g = getGraphics();
        g.setColor(color);
        g.fill(shape);
    }
}
