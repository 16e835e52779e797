package O;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * Drawing context over a java.awt.Graphics. Coordinates are device pixels. Colours are colour
 * numbers that the adapter resolves (its colour table: palette entries and the system colours of
 * buttons, frames and text).
 * <p>
 * State: a pen (outlines and lines) and a fill (interiors), either of which may be null, a text
 * font and colour, paint or XOR mode, a stack of saved clips and a scale in percent that applies
 * to font sizes. Font heights are in twips (1440 per inch) and turn into pixels through the
 * resolution of the device.
 * <p>
 * drawText flags: bits 0x3 horizontal alignment (0 or 1 left, 2 centre, 3 right), bits 0x30
 * vertical alignment (0 or 0x10 top, 0x20 centre, 0x30 bottom), 0x80 one line (line breaks
 * are not followed), 0x400 an ellipsis ends a line that is too wide. Text is clipped to its
 * rectangle.
 */
public class L_2
{
    /** Colour numbers of the bevels: highlight, frame and shadow edge, and button face. */
    private static final int COLOR_HIGHLIGHT = 67;
    private static final int COLOR_FRAME = 71;
    private static final int COLOR_SHADOW = 72;
    private static final int COLOR_BUTTON = 2;

    private final Graphics2D g;
    private final IntFunction<Color> colors;
    private final boolean printing;
    /** Pixels per inch of the device. */
    private final int resolution;

    private Color pen;
    private Color fill;
    private Color textColor = Color.black;
    private boolean xorMode;
    private int scale = 100;
    private T_2 font;
    private int fontScale = -1;
    private int fontResolution = -1;
    private Font awtFont;
    private final ArrayList<Shape> savedClips = new ArrayList<Shape>();

    /**
     * @param g the graphics to draw on (one of its own is made and kept)
     * @param colors resolves colour numbers to colours
     * @param printing whether the graphics is a printer's: it then measures in points (72 per
     *        inch)
     */
    public L_2(Graphics g, IntFunction<Color> colors, boolean printing)
    {
        this.g = (Graphics2D) g.create();
        this.colors = colors;
        this.printing = printing;
        this.resolution = printing ? 72 : screenResolution();
    }

    private static int screenResolution()
    {
        if (GraphicsEnvironment.isHeadless())
            return 96;
        try {
            return Toolkit.getDefaultToolkit().getScreenResolution();
        }
        catch (RuntimeException e) {
            return 96;
        }
    }

    /**
     * The graphics drawn on, for subclasses that add transforms and for drawings over the cells.
     */
    public Graphics2D getGraphics()
    {
        return g;
    }

    public boolean isPrinting()
    {
        return printing;
    }

    private Color color(int number)
    {
        Color c = colors.apply(number);
        return c != null ? c : Color.black;
    }

    //-- state --

    public void setPen(int color)
    {
        pen = color(color);
    }

    public void setNullPen()
    {
        pen = null;
    }

    public void setFill(int color)
    {
        fill = color(color);
    }

    public void setNullFill()
    {
        fill = null;
    }

    public void setTextColor(int color)
    {
        textColor = color(color);
    }

    /**
     * Following drawing XORs its colour into the pixels, so drawing the same again restores
     * them.
     */
    public void setXORMode()
    {
        xorMode = true;
        g.setXORMode(Color.white);
    }

    public void setPaintMode()
    {
        xorMode = false;
        g.setPaintMode();
    }

    /**
     * Sets the scale in percent that font sizes are multiplied by.
     */
    public void setScale(int percent)
    {
        scale = percent;
        awtFont = null;
    }

    public void setFont(T_2 font)
    {
        setFont(font, -1, -1);
    }

    /**
     * Sets the font with its own scale (percent) and resolution (pixels per inch); -1 takes
     * those of the context.
     */
    public void setFont(T_2 font, int scale, int pixelsPerInch)
    {
        this.font = font;
        fontScale = scale;
        fontResolution = pixelsPerInch;
        awtFont = null;
    }

    /** The AWT font of the current font at the current scale, made when needed. */
    private Font awtFont()
    {
        if (awtFont == null)
        {
            if (font == null)
                awtFont = g.getFont();
            else
            {
                int ppi = fontResolution > 0 ? fontResolution : resolution;
                int percent = fontScale > 0 ? fontScale : scale;
                float size = font.getHeight() * ppi / 1440.0f * percent / 100.0f;
                int style = (font.getBold() ? Font.BOLD : 0) | (font.getItalic() ? Font.ITALIC : 0);
                Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
                if (font.getUnderline())
                    attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
                if (font.getStrikeout())
                    attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
                String name = font.getName() != null ? font.getName() : Font.SANS_SERIF;
                awtFont = new Font(name, style, 1).deriveFont(Math.max(size, 1.0f)).deriveFont(attributes);
            }
        }
        return awtFont;
    }

    //-- clip --

    /** Keeps the current clip, to be put back by restoreClip. */
    public void saveClip()
    {
        savedClips.add(g.getClip());
    }

    /** Keeps the current clip and narrows it to the rectangle. */
    public void saveClip(PZ rect)
    {
        saveClip();
        g.clipRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
    }

    /** Puts back the clip kept by the last saveClip. */
    public void restoreClip()
    {
        if (!savedClips.isEmpty())
            g.setClip(savedClips.remove(savedClips.size() - 1));
    }

    public void setClipRect(int x, int y, int width, int height)
    {
        g.setClip(x, y, width, height);
    }

    //-- shapes --

    /** Fills the rectangle with the fill and outlines it with the pen, each if set. */
    public void rectangle(int x, int y, int width, int height)
    {
        if (width <= 0 || height <= 0)
            return;
        if (fill != null)
        {
            g.setColor(fill);
            g.fillRect(x, y, width, height);
        }
        if (pen != null)
        {
            g.setColor(pen);
            g.drawRect(x, y, width - 1, height - 1);
        }
    }

    public void rectangle(QZ rect)
    {
        rectangle(rect.x, rect.y, rect.width, rect.height);
    }

    /** A one-pixel frame on the edge of the rectangle, with the pen, or the fill without one. */
    public void frameRect(int x, int y, int width, int height)
    {
        Color c = pen != null ? pen : fill;
        if (c == null || width <= 0 || height <= 0)
            return;
        g.setColor(c);
        g.drawRect(x, y, width - 1, height - 1);
    }

    public void frameRect(QZ rect)
    {
        frameRect(rect.x, rect.y, rect.width, rect.height);
    }

    /** Fills the rectangle with the fill. */
    public void fillRect(int x, int y, int width, int height)
    {
        if (fill == null || width <= 0 || height <= 0)
            return;
        g.setColor(fill);
        g.fillRect(x, y, width, height);
    }

    /** Fills the rectangle with the given colour; pen and fill stay as they are. */
    public void fillWithColor(int x, int y, int width, int height, int color)
    {
        if (width <= 0 || height <= 0)
            return;
        g.setColor(color(color));
        g.fillRect(x, y, width, height);
    }

    /** Fills the rectangle with the fill (the brush copy of a pattern fill). */
    public void patCopy(int x, int y, int width, int height)
    {
        fillRect(x, y, width, height);
    }

    /**
     * XORs the fill into the rectangle (white without a fill, which inverts it); drawing it
     * twice restores the pixels.
     */
    public void patInvert(int x, int y, int width, int height)
    {
        if (width <= 0 || height <= 0)
            return;
        g.setXORMode(Color.black);
        g.setColor(fill != null ? fill : Color.white);
        g.fillRect(x, y, width, height);
        restoreMode();
    }

    /**
     * Inverts each rectangle of the region inside the bounds x/y/width/height.
     */
    public void invert(RZ region, int x, int y, int width, int height)
    {
        Shape clip = g.getClip();
        g.clipRect(x, y, width, height);
        g.setXORMode(Color.black);
        g.setColor(Color.white);
        for (int i = 0; i < region.getNrRects(); i++)
        {
            QZ r = region.getRect(i);
            g.fillRect(r.x, r.y, r.width, r.height);
        }
        restoreMode();
        g.setClip(clip);
    }

    private void restoreMode()
    {
        if (xorMode)
            g.setXORMode(Color.white);
        else
            g.setPaintMode();
    }

    public void drawLine(int x1, int y1, int x2, int y2)
    {
        if (pen == null)
            return;
        g.setColor(pen);
        g.drawLine(x1, y1, x2, y2);
    }

    public void polyLine(int[] xs, int[] ys, int count)
    {
        if (pen == null)
            return;
        g.setColor(pen);
        g.drawPolyline(xs, ys, count);
    }

    /** Fills the polygon with the fill and outlines it with the pen, each if set. */
    public void polygon(int[] xs, int[] ys, int count)
    {
        fillPolygon(xs, ys, count);
        if (pen != null)
        {
            g.setColor(pen);
            g.drawPolygon(xs, ys, count);
        }
    }

    public void fillPolygon(int[] xs, int[] ys, int count)
    {
        if (fill == null)
            return;
        g.setColor(fill);
        g.fillPolygon(xs, ys, count);
        // The edge belongs to the polygon, as with an outline of the same colour. In XOR mode a
        // second pass would flip the edge back, so it is left out there.
        if (!xorMode)
            g.drawPolygon(xs, ys, count);
    }

    /** Fills the polygon of the count points that start at offset in the arrays. */
    public void fillPolygon(int[] xs, int[] ys, int offset, int count)
    {
        int[] px = new int[count];
        int[] py = new int[count];
        System.arraycopy(xs, offset, px, 0, count);
        System.arraycopy(ys, offset, py, 0, count);
        fillPolygon(px, py, count);
    }

    //-- bevels --

    /**
     * A one-pixel bevel around the rectangle, raised (light top and left, dark bottom and right)
     * or sunken, with the inside filled with the fill if set.
     */
    public void paint3dRect(int x, int y, int width, int height, boolean raised)
    {
        if (width <= 0 || height <= 0)
            return;
        if (fill != null)
        {
            g.setColor(fill);
            g.fillRect(x + 1, y + 1, width - 2, height - 2);
        }
        bevel(x, y, width, height, raised ? COLOR_HIGHLIGHT : COLOR_SHADOW,
            raised ? COLOR_SHADOW : COLOR_HIGHLIGHT);
    }

    /**
     * A bevel of 1 + thickness rings, the outer one in the frame colour on its dark side.
     */
    public void paintThick3dRect(int x, int y, int width, int height, boolean raised, int thickness)
    {
        if (width <= 0 || height <= 0)
            return;
        if (fill != null)
        {
            g.setColor(fill);
            g.fillRect(x, y, width, height);
        }
        int light = raised ? COLOR_HIGHLIGHT : COLOR_SHADOW;
        int dark = raised ? COLOR_SHADOW : COLOR_HIGHLIGHT;
        bevel(x, y, width, height, raised ? light : COLOR_FRAME, raised ? COLOR_FRAME : light);
        for (int i = 1; i <= thickness && width > 2 * i && height > 2 * i; i++)
            bevel(x + i, y + i, width - 2 * i, height - 2 * i, light, dark);
    }

    /**
     * A push button face: raised when up, flat with a shadow frame when down.
     */
    public void paintChildButton(int x, int y, int width, int height, boolean down)
    {
        if (width <= 0 || height <= 0)
            return;
        fillWithColor(x, y, width, height, COLOR_BUTTON);
        if (down)
            bevel(x, y, width, height, COLOR_SHADOW, COLOR_SHADOW);
        else
        {
            bevel(x, y, width, height, COLOR_HIGHLIGHT, COLOR_FRAME);
            if (width > 2 && height > 2)
                bevel(x + 1, y + 1, width - 2, height - 2, COLOR_BUTTON, COLOR_SHADOW);
        }
    }

    /** Top and left edges in one colour, bottom and right in the other. */
    private void bevel(int x, int y, int width, int height, int topLeft, int bottomRight)
    {
        int r = x + width - 1;
        int b = y + height - 1;
        g.setColor(color(topLeft));
        g.drawLine(x, y, r, y);
        g.drawLine(x, y, x, b);
        g.setColor(color(bottomRight));
        g.drawLine(x, b, r, b);
        g.drawLine(r, y, r, b);
    }

    //-- text and images --

    private static String text(BI.T_2 buffer)
    {
        return new String(buffer.m_chars, 0, buffer.m_nLength);
    }

    private FontMetrics metrics()
    {
        return g.getFontMetrics(awtFont());
    }

    /** The height of a line of the current font. */
    public int getTextHeight()
    {
        return metrics().getHeight();
    }

    /** The width of the text in the current font (of its widest line). */
    public int getTextExtentX(BI.T_2 text)
    {
        FontMetrics fm = metrics();
        int width = 0;
        for (String line : text(text).split("\n", -1))
            width = Math.max(width, fm.stringWidth(stripCR(line)));
        return width;
    }

    /** The width (of the widest line) and the height of all lines of the text. */
    public void getTextExtent(BI.T_2 text, UZ extent)
    {
        extent.cx = getTextExtentX(text);
        extent.cy = text(text).split("\n", -1).length * getTextHeight();
    }

    private static String stripCR(String line)
    {
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    public void drawText(BI.T_2 text, QZ rect, long flags)
    {
        drawText(text, rect.x, rect.y, rect.width, rect.height, flags);
    }

    public void drawText(BI.T_2 text, PZ rect, long flags)
    {
        drawText(text, rect.left, rect.top, rect.getWidth(), rect.getHeight(), flags);
    }

    private void drawText(BI.T_2 buffer, int x, int y, int width, int height, long flags)
    {
        if (width <= 0 || height <= 0)
            return;
        String s = text(buffer);
        String[] lines = (flags & 0x80) != 0 ? new String[] { s.replace("\r", "").replace("\n", "") }
            : s.split("\n", -1);
        Font f = awtFont();
        FontMetrics fm = g.getFontMetrics(f);
        int lineHeight = fm.getHeight();
        int total = lines.length * lineHeight;
        int top;
        switch ((int) (flags & 0x30))
        {
        case 0x20: top = y + (height - total) / 2; break;
        case 0x30: top = y + height - total; break;
        default: top = y; break;
        }
        Shape clip = g.getClip();
        g.clipRect(x, y, width, height);
        g.setFont(f);
        g.setColor(textColor);
        for (int i = 0; i < lines.length; i++)
        {
            String line = stripCR(lines[i]);
            if ((flags & 0x400) != 0)
                line = ellipsis(line, fm, width);
            int w = fm.stringWidth(line);
            int left;
            switch ((int) (flags & 0x3))
            {
            case 2: left = x + (width - w) / 2; break;
            case 3: left = x + width - w; break;
            default: left = x; break;
            }
            g.drawString(line, left, top + i * lineHeight + fm.getAscent());
        }
        g.setClip(clip);
    }

    /** The line shortened to fit the width, ending with "..." when it had to be cut. */
    private static String ellipsis(String line, FontMetrics fm, int width)
    {
        if (fm.stringWidth(line) <= width)
            return line;
        String dots = "...";
        int n = line.length();
        while (n > 0 && fm.stringWidth(line.substring(0, n) + dots) > width)
            n--;
        return line.substring(0, n) + dots;
    }

    /** Draws the icon with its top-left corner at x/y. */
    public void drawIcon(FI_2 icon, int x, int y)
    {
        g.drawImage(icon.getImage(), x, y, null);
    }
}
