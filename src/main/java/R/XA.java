package R;

import O.L_2;
import O.PZ;

/**
 * Painter of one pane of the sheet view. It lays the visible rows and columns out in pixels
 * (m_rowList, m_colList), maps pixels to cells and ranges to pixels, and paints the cells
 * (fills, values through their formats, alignment and wrapping, borders), the grid lines, the row and
 * column headings and the selection. Sizes are twips (1440 per inch) in the sheet and pixels
 * here: B pixels per inch at a zoom of M percent.
 */
public class XA implements S.G_2
{
    /** The pixels per inch at the zoom (B * M / 100). */
    public static class Resolution
    {
        public int I;
    }

    // palette numbers: window background and text, grid (silver), heading face and frame (grey)
    static final int WINDOW = 65, TEXT = 64, GRID = 22, FACE = 22, FRAME = 23;

    public final OG m_view;
    final int m_pane;
    public final AE m_colList = new AE(this, true);
    public final AE m_rowList = new AE(this, false);
    /** Pixels per inch of the device, and zoom in percent. */
    public int B, M;
    /** The pane, in pixels of the view. */
    public final PZ N = new PZ();
    /** Column width metrics of the sheet. */
    public SK P;
    public final Resolution O_3 = new Resolution();
    YH m_sheet;
    private boolean m_twipsWidths;
    /** Heading sizes in pixels (0 when not shown). */
    int m_headW, m_headH;
    /** Black and white: no fills, text in the text colour. */
    boolean m_mono;

    XA(OG view, int pane)
    {
        m_view = view;
        m_pane = pane;
    }

    /** Takes the sheet, resolution and zoom; works out the heading sizes. */
    void metrics(YH sheet, SheetView info, int ppi, int zoom, boolean rowHeading, boolean colHeading)
    {
        // the column metrics are the sheet's; they are made again only for another sheet
        if (P == null || m_sheet != sheet)
            P = new SK(3, sheet, info, info, false, sheet.m_book.getTextLayout());
        m_sheet = sheet;
        B = ppi;
        M = zoom;
        // E.g. 96 ppi at zoom 150 gives 144.
        O_3.I = ppi * zoom / 100;
        m_twipsWidths = sheet.m_book.isColWidthInTwips();
        // A heading size the sheet gives (above 0) is used as it is. Otherwise the row numbers
        // count at least four digits: a last row of 5 gives max(5, 999) + 1 = 1000, four digits
        // plus one, so five times the width of convertColWidth(256).
        int w = sheet.getHeaderWidth(), h = sheet.getHeaderHeight();
        // a row heading as wide as the longest row number plus one character
        m_headW = !rowHeading ? 0 : w > 0 ? toPx(w)
            : (Integer.toString(Math.max(sheet.getLastRow(), 999) + 1).length() + 1) * toPx(P.convertColWidth(256, true));
        // Without a heading height from the sheet, the column heading takes the default row
        // height.
        m_headH = !colHeading ? 0 : toPx(h > 0 ? h : sheet.getDefaultRowHeight());
    }

    /** Lays the pane out in the rectangle, from the first row and column. */
    void layout(int left, int top, int right, int bottom, int row, int col, int maxRow, int maxCol)
    {
        N.set(left, top, right, bottom);
        // Bit 2 of m_pane makes the columns reserve m_headW and bit 1 makes the rows reserve
        // m_headH; without the bit they reserve 0.
        boolean l = (m_pane & 2) != 0, u = (m_pane & 1) != 0;
        m_colList.layout(left, l ? m_headW : 0, right, col, maxCol);
        m_rowList.layout(top, u ? m_headH : 0, bottom, row, maxRow);
    }

    int toPx(long twips)
    {
        // Twips to pixels, rounded half up: twips / 1440 * B * M / 100. E.g. 300 twips at 96 ppi
        // and zoom 100 gives (2880000 + 72000) / 144000 = 20. The long arithmetic keeps twips * B
        // * M from overflowing an int.
        return (int) ((twips * B * M + 72000) / 144000);
    }

    /** The size of a row or column in twips, 0 when hidden. */
    int twips(int index, boolean cols)
    {
        if (cols) {
            if (m_sheet.isColHidden(index))
                return 0;
            int w = m_sheet.getColWidth(index);
            // Column widths are converted to twips through P unless the book keeps them in twips
            // already.
            return m_twipsWidths ? w : P.convertColWidth(w, true);
        }
        return m_sheet.isRowHidden(index) ? 0 : m_sheet.getRowHeight(index);
    }

    int px(int index, boolean cols)
    {
        // Indexes outside 0..16383 for columns or 0..1048575 for rows count as zero pixels, so
        // walks past either end add nothing.
        return index < 0 || index > (cols ? 16383 : 1048575) ? 0 : toPx(twips(index, cols));
    }

    /**
     * The pixel where the line starts, counted from the first visible line; far beyond the
     * pane the count stops one pixel past it.
     */
    int edge(int index, boolean cols)
    {
        AE list = cols ? m_colList : m_rowList;
        int pos = list.P;
        // Walking forward from list.G the pixels are added; walking backward they are subtracted,
        // so an index before list.G lies before list.P. The forward walk stops once pos passes
        // list.A + 1, which bounds the work for a far index.
        if (index >= list.G)
            for (int i = list.G; i < index && pos <= list.A + 1; i++)
                pos += px(i, cols);
        else
            for (int i = index; i < list.G; i++)
                pos -= px(i, cols);
        return pos;
    }

    /** Puts the cell at the pixel into cell; a heading gives -1 unless clamped. */
    public void I(int x, int y, LK cell, boolean clampX, boolean clampY)
    {
        m_colList.I(x, cell, clampX);
        m_rowList.I(y, cell, clampY);
    }

    /**
     * Puts the pixel rectangle of the range into rect, cut to the cells of the pane when asked.
     * Returns whether any of it lies in the pane.
     */
    public boolean Z(int r1, int c1, int r2, int c2, PZ rect, boolean clipX, boolean clipY)
    {
        // Right and bottom come from the line after c2 and r2, so they are exclusive and a single
        // cell gets its full size.
        rect.set(edge(c1, true), edge(r1, false), edge(c2 + 1, true), edge(r2 + 1, false));
        int l = m_colList.P, t = m_rowList.P, r = m_colList.A + 1, b = m_rowList.A + 1;
        // Overlap is judged before clipping and whatever the clip flags are.
        boolean in = rect.right > l && rect.left < r && rect.bottom > t && rect.top < b;
        if (clipX) {
            rect.left = Math.max(rect.left, l);
            rect.right = Math.min(rect.right, r);
        }
        if (clipY) {
            rect.top = Math.max(rect.top, t);
            rect.bottom = Math.min(rect.bottom, b);
        }
        return in;
    }

    /** Paints the pane: cells, grid lines, headings and, on screen, the selection. */
    void paint(L_2 dc, boolean grid, VG selection)
    {
        YH s = m_sheet;
        AE cl = m_colList, rl = m_rowList;
        int x0 = cl.P, y0 = rl.P, x1 = cl.A + 1, y1 = rl.A + 1;
        // The clip is saved first and restored at the end, so nothing shows outside N and the
        // caller gets its own clip back.
        dc.saveClip();
        dc.setClipRect(N.left, N.top, N.getWidth(), N.getHeight());
        // The layers go in order: background, fills, grid, text, borders, headings, then the
        // inverted selection. Each layer paints over the ones before it.
        dc.fillWithColor(x0, y0, x1 - x0, y1 - y0, WINDOW);
        // fills of the cells with a pattern; an empty cell has its row's or column's format
        for (int i = 0; i < rl.z; i++)
            for (int j = 0; j < cl.z; j++) {
                KS f = format(s.getCell(rl.J[i].C, cl.J[j].C), rl.J[i].C, cl.J[j].C);
                if (f != null && f.m_nFillPattern != 0 && !m_mono)
                    dc.fillWithColor(cl.J[j].B, rl.J[i].B, cl.J[j].I(), rl.J[i].I(), f.m_nFGColor.getIndex());
            }
        if (grid) {
            dc.setPen(GRID);
            for (int j = 0; j < cl.z; j++)
                dc.drawLine(cl.J[j].Z - 1, y0, cl.J[j].Z - 1, y1);
            for (int i = 0; i < rl.z; i++)
                dc.drawLine(x0, rl.J[i].Z - 1, x1, rl.J[i].Z - 1);
        }
        BI.PZ text = new BI.PZ();
        PZ rect = new PZ();
        SheetView sv = m_view.getSheetViewInfo();
        for (int i = 0; i < rl.z; i++)
            for (int j = 0; j < cl.z; j++) {
                int row = rl.J[i].C, col = cl.J[j].C;
                CC cell = s.getCell(row, col);
                if (cell == null)
                    continue;
                // a formula as its text when the sheet shows formulas; a zero left out when it
                // shows no zero values
                boolean formula = sv.isShowFormulas() && cell.isFormula();
                if (formula)
                    s.getCellText(row, col, true, text);
                else
                    s.getFormattedText(row, col, true, text);
                // Empty text is skipped. A zero is dropped only when values are shown, never from
                // a formula's text.
                if (text.length() == 0 || !formula && !sv.isShowZeroValues() && cell.isNumber() && cell.getNumber(s.getGroup()) == 0)
                    continue;
                KS f = format(cell, row, col);
                int align = f.getHorizontalAlignment();
                // general alignment: numbers to the right, the rest to the left
                long flags = align == 2 || align == 6 ? 2 : align == 3 || align == 0 && cell.isNumber() && !formula ? 3 : 1;
                // The text is kept two pixels in from the left and clear of the grid pixel on the
                // right.
                rect.set(cl.J[j].B + 2, rl.J[i].B, cl.J[j].Z - 3, rl.J[i].Z - 1);
                if (f.m_bWrap)
                    flags |= 0x10;
                else {
                    // Text runs on only when flags end up exactly 1 | 0x80 | 0x30. It stops at the
                    // first filled cell or at the last column of the pane.
                    flags |= 0x80 | 0x30;
                    // left-aligned text runs on over the empty cells to its right
                    for (int k = j + 1; flags == (1 | 0x80 | 0x30) && k < cl.z && s.getCell(row, cl.J[k].C) == null; k++)
                        rect.right = cl.J[k].Z - 3;
                }
                dc.setFont(f.m_font, M, B);
                O.JZ color = f.m_font.getColor();
                // A missing font colour, or black and white, gives the text colour.
                dc.setTextColor(color != null && !m_mono ? color.getIndex() : TEXT);
                dc.drawText(text, rect, flags);
            }
        // borders over the grid lines and the text: the top and left edges lie on the last
        // pixel of the line before, the bottom and right ones on the cell's own last pixel
        for (int i = 0; i < rl.z; i++)
            for (int j = 0; j < cl.z; j++) {
                int row = rl.J[i].C, col = cl.J[j].C;
                KS f = format(s.getCell(row, col), row, col);
                if (f == null)
                    continue;
                O.E_2 b = f.m_border;
                int l = cl.J[j].B - 1, t = rl.J[i].B - 1, r = cl.J[j].Z - 1, d = rl.J[i].Z - 1;
                border(dc, b.m_nTopStyle, b.m_nTopColor, l, t, r, t);
                border(dc, b.m_nBottomStyle, b.m_nBottomColor, l, d, r, d);
                border(dc, b.m_nLeftStyle, b.m_nLeftColor, l, t, l, d);
                border(dc, b.m_nRightStyle, b.m_nRightColor, r, t, r, d);
                if (b.m_bDiagonalDown)
                    border(dc, b.m_nDiagonalStyle, b.m_nDiagonalColor, l + 1, t + 1, r, d);
                if (b.m_bDiagonalUp)
                    border(dc, b.m_nDiagonalStyle, b.m_nDiagonalColor, l + 1, d, r, t + 1);
            }
        headings(dc, selection);
        if (selection != null && selection.isShowableSelection())
            for (int a = 0; a < selection.getAreaCount(); a++) {
                KK area = selection.getAreaConst(a);
                if (Z(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), rect, true, true)) {
                    dc.patInvert(rect.left, rect.top, rect.getWidth(), rect.getHeight());
                    // the fill handle of a single area, at the corner where BS picks it up
                    if (selection.getAreaCount() == 1 && m_view.getSheetViewInfo().isAllowFillRange())
                        dc.fillWithColor(rect.right - 2, rect.bottom - 2, 5, 5, TEXT);
                    // the active cell stays uninverted inside a framed area
                    int row = selection.getActiveRow(), col = selection.getActiveCol();
                    // Only when the active cell lies both in the pane and in this area.
                    if (Z(row, col, row, col, rect, true, true)
                        && area.contains(row, col)) {
                        // This second invert undoes the first for the active cell; the frame
                        // around it starts one pixel outside the cell.
                        dc.patInvert(rect.left, rect.top, rect.getWidth(), rect.getHeight());
                        dc.setNullFill();
                        dc.setPen(TEXT);
                        dc.frameRect(rect.left - 1, rect.top - 1, rect.getWidth() + 1, rect.getHeight() + 1);
                    }
                }
            }
        dc.restoreClip();
    }

    /**
     * The format the cell is painted with: its own, or its row's or column's when it is empty,
     * through the conditional formats of the sheet.
     */
    KS format(CC cell, int row, int col)
    {
        // When getTmpFormat gives null the result is null; the fill and border loops then skip the
        // cell.
        KS f = m_sheet.getTmpFormat(cell, row, col, 0);
        return f == null ? null : m_sheet.I(cell, row, col, f);
    }

    /** Border line widths in pixels by style code (EZ: none, thin, medium, dashed ... slanted). */
    private static final int[] WIDTHS = { 0, 1, 2, 1, 1, 3, 3, 1, 2, 1, 2, 1, 2, 2 };
    /** Dash patterns by style code: lengths on, off, on... in pixels; null for a solid line. */
    private static final int[][] DASHES = { null, null, null, { 4, 2 }, { 2, 2 }, null, null, { 1, 1 },
        { 8, 3 }, { 8, 3, 3, 3 }, { 8, 3, 3, 3 }, { 8, 3, 3, 3, 3, 3 }, { 8, 3, 3, 3, 3, 3 }, { 10, 2, 4, 2 } };

    /**
     * Draws a border line of the style code from (x1, y1) to (x2, y2), centred on it. A double
     * line is two thin lines a pixel either side, with the window colour between them.
     */
    void border(L_2 dc, int style, O.JZ color, int x1, int y1, int x2, int y2)
    {
        int len = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        // Nothing is drawn for style 0 or below, for a style past the tables, or for a zero-length
        // line; len is the divisor below.
        if (style <= 0 || style >= WIDTHS.length || len == 0)
            return;
        boolean vert = x1 == x2;
        // Style 6 is the double line. A horizontal or vertical one first gets a 3-pixel band of
        // window colour, then thin lines at -1 and +1 across it; a slanted one gets no band.
        if (style == 6) {
            if (vert || y1 == y2)
                dc.fillWithColor(Math.min(x1, x2) - (vert ? 1 : 0), Math.min(y1, y2) - (vert ? 0 : 1),
                    vert ? 3 : len + 1, vert ? len + 1 : 3, WINDOW);
            for (int e = -1; e <= 1; e += 2)
                border(dc, 1, color, x1 + (vert ? e : 0), y1 + (vert ? 0 : e), x2 + (vert ? e : 0), y2 + (vert ? 0 : e));
            return;
        }
        // o centres the width on the line: width 3 gives o = 1 (pixels -1..1), width 2 gives o = 0
        // (pixels 0..1). Only the low byte of the colour index is used.
        int c = m_mono ? TEXT : color.getIndex() & 0xff, w = WIDTHS[style], o = (w - 1) / 2;
        int[] dash = DASHES[style];
        dc.setPen(c);
        // Even k are dashes and odd k are gaps; a solid line steps len + 1 and takes one pass.
        // E.g. {4, 2} on len 10 draws pixels 0-3 and 6-9, and the gap falling at 10 leaves the end
        // bare.
        for (int t = 0, k = 0; t <= len; t += dash != null ? dash[k++ % dash.length] : len + 1) {
            if (k % 2 != 0)
                continue;
            // one dash, from t to u along the line
            int u = Math.min(t + (dash != null ? dash[k % dash.length] : len + 1), len + 1) - 1;
            // Integer interpolation along the line, exact at both ends.
            int ax = x1 + (x2 - x1) * t / len, ay = y1 + (y2 - y1) * t / len;
            int bx = x1 + (x2 - x1) * u / len, by = y1 + (y2 - y1) * u / len;
            // Horizontal and vertical dashes are filled as bars w wide; a slanted dash is w lines
            // stacked one pixel apart vertically.
            if (y1 == y2)
                dc.fillWithColor(Math.min(ax, bx), y1 - o, Math.abs(bx - ax) + 1, w, c);
            else if (vert)
                dc.fillWithColor(x1 - o, Math.min(ay, by), w, Math.abs(by - ay) + 1, c);
            else
                for (int i = 0; i < w; i++)
                    dc.drawLine(ax, ay + i - o, bx, by + i - o);
        }
    }

    /** Row numbers and column letters in the heading bands, selected ones pressed. */
    private void headings(L_2 dc, VG selection)
    {
        AE cl = m_colList, rl = m_rowList;
        BI.T_2 label = new BI.T_2();
        O.T_2 font = m_sheet.m_book.getDefaultFont();
        dc.setFont(font, M, B);
        dc.setTextColor(TEXT);
        dc.setPen(FRAME);
        // The column band is painted only when rl.P lies past rl.O. Its height is rl.P - rl.O and
        // it starts at cl.O.
        if (rl.P > rl.O) {
            dc.fillWithColor(cl.O, rl.O, cl.A + 1 - cl.O, rl.P - rl.O, FACE);
            for (int j = 0; j < cl.z; j++) {
                label.clear();
                YS.formatColNr(cl.J[j].C, label);
                heading(dc, label, cl.J[j].B, rl.O, cl.J[j].I(), rl.P - rl.O,
                    spans(selection, cl.J[j].C, true));
            }
        }
        if (cl.P > cl.O) {
            dc.fillWithColor(cl.O, rl.O, cl.P - cl.O, rl.A + 1 - rl.O, FACE);
            for (int i = 0; i < rl.z; i++) {
                label.clear();
                // Row labels count from 1.
                label.append(rl.J[i].C + 1);
                heading(dc, label, cl.O, rl.J[i].B, cl.P - cl.O, rl.J[i].I(),
                    spans(selection, rl.J[i].C, false));
            }
        }
        // The corner where both bands meet is drawn raised, and only when both bands exist.
        if (rl.P > rl.O && cl.P > cl.O)
            dc.paint3dRect(cl.O, rl.O, cl.P - cl.O, rl.P - rl.O, true);
    }

    /** Whether an area of the selection covers the row or column. */
    private static boolean spans(VG selection, int index, boolean cols)
    {
        // A null selection covers nothing; the loop counts down from the last area.
        for (int a = selection != null ? selection.getAreaCount() : 0; a-- > 0; ) {
            KK area = selection.getAreaConst(a);
            if (cols ? area.getCol1() <= index && index <= area.getCol2() : area.getRow1() <= index && index <= area.getRow2())
                return true;
        }
        return false;
    }

    private void heading(L_2 dc, BI.T_2 label, int x, int y, int w, int h, boolean selected)
    {
        // A selected heading is drawn pressed, the others raised.
        dc.paint3dRect(x, y, w, h, !selected);
        dc.drawText(label, new PZ(x, y, x + w, y + h), 2 | 0x20 | 0x80);
    }

    /** Paints the text of a text box of the sheet's drawing in the rectangle. */
    public void paintTextbox(L_2 dc, VC box, PZ rect)
    {
        O.OI text = box.getMFText();
        if (text.getText() == null || text.getText().length() == 0)
            return;
        int h = text.getHorizontalAlignment(), v = text.getVerticalAlignment();
        dc.setFont(text.getFont(0), M, B);
        dc.setTextColor(TEXT);
        // Alignment codes other than 2 and 3 fall back to flag 1 horizontally and to no flag
        // vertically.
        dc.drawText(new BI.T_2(text.getText()), rect, (h == 2 ? 2 : h == 3 ? 3 : 1) | (v == 2 ? 0x20 : v == 3 ? 0x30 : 0));
    }
}
