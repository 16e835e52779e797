/*
 * Concrete painter that specialises the base pipeline by the shape type in m_eShape. Type 2 is
 * drawn as a line with no fill and optional arrowheads. Drag feedback draws ovals for type 1 and
 * lines for type 2. Text is painted from the shape's client textbox into painter.m_rcTextRect,
 * which computeTextRect fills, so that rectangle must be computed before paintText runs.
 * Arrowheads use one Z_2 that is created on first need and then kept.
 */
package S;

import O.PZ;

public class B_2 extends AB implements ZB
{
    private Z_2 arrowPainter;

    public B_2(WB wb)
    {
        super(wb);
    }

    void fillShape(P_2 dc, LB p)
    {
        switch (p.getShape().m_eShape)
        {
        case 2:
            break;

        default:
            super.fillShape(dc, p);
            break;
        }
    }

    void paintOutline(P_2 dc, LB p)
    {
        switch (p.getShape().m_eShape)
        {
        case 2:
                pen.set(wb, p.getShape());

            // With arrowheads, the arrow painter draws the heads and reports offsets. The line is
            // drawn with its ends moved by those offsets so it meets the heads, then the shared
            // shape adapter is reset to the full 0,0 to cx,cy line for later users.
            if (!pen.isNull() && pen.isArrowheads())
            {
                int x1 = 0, y1 = 0;
                PZ rc = p.getRC();
                int cx = rc.getWidth(), cy = rc.getHeight();

                Z_2 arrowPainter = getArrowPainter();

                arrowPainter.paint(dc, pen, rc.left, rc.top, rc.right,
                        rc.bottom);

                O.IZ st = arrowPainter.getLineStartOffset(),
                    en = arrowPainter.getLineEndOffset();

                YC poly = p.getShapeAdapter();

                poly.set(x1 + st.x, y1 + st.y, cx + en.x, cy + en.y);

                dc.setPen(pen);
                dc.drawShape(poly, rc);

                poly.set(x1, y1, cx, cy);
            }
            else
            {
                dc.setPen(pen);
                dc.drawShape(p.getShapeAdapter(), p.getRC());
            }

            break;

        default:
            break;
        }

        // Runs after the switch for every shape type, type 2 included.
        super.paintOutline(dc, p);
    }

    void paintText(P_2 dc, LB painter)
    {
        if (painter.getShape().hasClientTextbox())
        {
            // Reading order is taken from the shape just before each paint.
            painter.getShape().m_ct.setReadingOrder(painter.getShape());

            painter.getPainter().getClientPainter().paintTextbox(
                    dc, painter.getShape().m_ct, painter.m_rcTextRect);
        }
    }

    void drawRect(P_2 dc, short shape, int x, int y, int cx, int cy)
    {
        switch (shape)
        {
        case 1:
            dc.frameOval(x, y, cx, cy);
            break;

        case 2:
            dc.line(x, y, x + cx, y + cy);
            break;

        default:
            super.drawRect(dc, shape, x, y, cx, cy);
            break;
        }
    }

    void computeTextRect(P_2 dc, LB painter)
    {
        JB shape = painter.getShape();
        PZ textRect = painter.m_rcTextRect;
        int inset;

        switch (shape.m_eShape)
        {
        case 0:
        case 3:
            textRect.copy(painter.getRC());
            break;

        case 1:
            // Text area inscribed in the oval
            PZ rc = painter.getRC();
            int cx = rc.getWidth() / 2, cy = rc.getHeight() / 2, centerX =
                rc.left + cx, centerY = rc.top + cy;

            // x and y come from the 45-degree helpers applied to the half-width and half-height;
            // adding 0.5 before the int cast rounds a positive result, e.g. 35.6 becomes 36.
            int x = (int) (L.B_2.getAdjacent(cx, 45.0) + 0.5),
                y = (int) (L.B_2.getOpposite(cy, 45.0) + 0.5);

            textRect.left = centerX - x;
            textRect.right = centerX + x;
            textRect.top = centerY - y;
            textRect.bottom = centerY + y;

            break;

        // Other shape types keep whatever textRect already held before the insets below.
        default:
            break;
        }

        // Property 459 is divided by 635 and halved with integer division before conversion. For
        // example, 12700 gives 10, which at 96 pixels and scale 1 is under one pixel, so the max
        // below lifts it to 1.
        int lineWidth = (int)twipsToPixels(dc,
                   shape.getInt((short) 459) / 635 / 2);

        lineWidth = Math.max(1, lineWidth);
        textRect.inflate(-lineWidth, -lineWidth);

        R.VC ct = shape.m_ct;

        // When property 188 is set, insets follow text orientation. Types 2 and 3 trim 2 units top
        // and bottom; other types trim a sixth of the font ascent on the left and one less on the
        // right (ascent 18 gives left +3, right -2). Otherwise four margin properties, each
        // divided by 635, are converted per axis.
        if (shape.getBool((short) 188))
        {
            // Adjust for orientation characteristics
            dc.setFont(ct.getMFText().getFont(0));

            inset = dc.getTextAscent() / 6;

            switch (ct.getMFText().getOrientationType())
            {
            case 2:
                textRect.top += 2;
                textRect.bottom -= 2;
                break;

            case 3:
                textRect.top += 2;
                textRect.bottom -= 2;
                break;

            default:
                textRect.left += inset;
                textRect.right -= (inset - 1);
                break;
            }
        }
        else
        {
            inset = shape.getInt((short) 129) / 635;
            textRect.left += dc.twips2DeviceX(inset);

            inset = shape.getInt((short) 130) / 635;
            textRect.top += dc.twips2DeviceY(inset);

            inset = shape.getInt((short) 131) / 635;
            textRect.right -= dc.twips2DeviceX(inset);

            inset = shape.getInt((short) 132) / 635;
            textRect.bottom -= dc.twips2DeviceY(inset);
        }
    }

    private Z_2 getArrowPainter()
    {
        if (arrowPainter == null)
        {
            arrowPainter = new Z_2();
        }

        return arrowPainter;
    }

    /**
     * Scales by device pixels and zoom, e.g. 1440 twips at 96 pixels and scale 1.0 gives
     * 1440*96/144000 = 0.96.
     */
    private double twipsToPixels(P_2 dc, int twips)
    {
        return (double)twips *
            (double)dc.getActualPixelsX() * dc.getScale() /
            144000.0;
    }
}
