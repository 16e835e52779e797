package R;

import O.L_2;
import O.PZ;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

/**
 * Prints the active sheet of a view as its print settings (IE) say: the print area (or the
 * used cells, or with selection the selected area), title rows and columns on every page,
 * margins, header and footer, a scale or a fit to pages, page order, grid lines and headings,
 * and the page breaks. Each page is drawn through the view's painter onto the printer's
 * Graphics, in points (72 per inch); a PDF printer job gets the same pages.
 */
public class ZE implements Printable
{
    private final OG m_view;
    private final boolean m_selection;
    private final Object m_setup;
    private final YH m_sheet;
    private final IE m_info;
    /** First row, first column, last row and last column of each page. */
    private final ArrayList<int[]> m_pages = new ArrayList<int[]>();
    /** Title rows and columns (first, last), -1 when none. */
    private int m_tr1 = -1, m_tr2 = -1, m_tc1 = -1, m_tc2 = -1;
    private int m_scale;
    /** Paper codes with their width and height in points: Letter, Legal, A3, A4, A5. */
    private static final int[] PAPERS = { 1, 612, 792, 5, 612, 1008, 8, 842, 1191, 9, 595, 842, 11, 420, 595 };

    public ZE(OG view, boolean selection, Object printerSetup)
    {
        m_view = view;
        m_selection = selection;
        m_setup = printerSetup;
        m_sheet = view.getSheet();
        m_info = m_sheet.getPrintInfo();
    }

    /** Prints on the job given as setup, else on the default printer; the dialog may cancel. */
    public void filePrint(boolean showDialog) throws BI.HF
    {
        PrinterJob job = m_setup instanceof PrinterJob ? (PrinterJob) m_setup : PrinterJob.getPrinterJob();
        PageFormat format = job.defaultPage();
        // the paper of the settings: a size of its own (twips) or a known code, else the job's
        int w = m_info.getPaperWidth() / 20, h = m_info.getPaperHeight() / 20;
        // PAPERS holds triples of code, width and height, hence the step of 3.
        for (int i = 0; i < PAPERS.length; i += 3)
            if (PAPERS[i] == m_info.getPaperSize()) {
                w = PAPERS[i + 1];
                h = PAPERS[i + 2];
            }
        // When neither the settings nor a code give a size, the job's default paper stays.
        if (w > 0 && h > 0) {
            java.awt.print.Paper paper = new java.awt.print.Paper();
            paper.setSize(w, h);
            // The whole paper is imageable because the margins are applied when paginating and
            // drawing.
            paper.setImageableArea(0, 0, w, h);
            format.setPaper(paper);
        }
        format.setOrientation(m_info.isLandscape() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        if (showDialog && !job.printDialog())
            return;
        paginate(format);
        // a book of the pages counted, so that no blank page follows the last (an empty sheet: one)
        java.awt.print.Book book = new java.awt.print.Book();
        book.append(this, format, Math.max(1, m_pages.size()));
        job.setPageable(book);
        try {
            job.print();
        } catch (PrinterException e) {
            // The printer failure is kept as the cause.
            BI.HF failed = new BI.HF();
            failed.initCause(e);
            throw failed;
        }
    }

    private XA painter(int scale)
    {
        XA p = new XA(m_view, 3);
        p.metrics(m_sheet, m_view.getSheetViewInfo(), 72, scale, m_info.isShowRowHeading(), m_info.isShowColHeading());
        return p;
    }

    private static int size(XA p, int first, int last, boolean cols)
    {
        int size = 0;
        // The bound first >= 0 makes an absent title range (-1) measure 0.
        for (int i = first; i >= 0 && i <= last; i++)
            size += p.px(i, cols);
        return size;
    }

    /** Splits the pages: in the room of a page between margins, at the scale or fitted. */
    void paginate(PageFormat format)
    {
        JG region = new JG();
        if (m_selection)
            region.add(m_view.getSelection().getAreaConst(0));
        else
            m_sheet.getPrintRegion(region);
        m_pages.clear();
        // Without a print region no pages are made, and m_pages stays empty.
        if (region.getAreaCount() == 0)
            return;
        KK area = region.getAreaConst(0);
        JG titles = new JG();
        m_sheet.getPrintTitles(titles);
        for (int i = 0; i < titles.getAreaCount(); i++) {
            KK t = titles.getAreaConst(i);
            if (t.isWholeRows()) {
                m_tr1 = t.getRow1();
                m_tr2 = t.getRow2();
            } else if (t.isWholeCols()) {
                m_tc1 = t.getCol1();
                m_tc2 = t.getCol2();
            }
        }
        // Margins are in inches, and 72 points make an inch: 612 - (0.7 + 0.7) * 72 = 511.2, which
        // becomes 511.
        int width = (int) (format.getWidth() - (m_info.getLeftMargin() + m_info.getRightMargin()) * 72);
        int height = (int) (format.getHeight() - (m_info.getTopMargin() + m_info.getBottomMargin()) * 72);
        m_scale = m_info.getScale() > 0 ? m_info.getScale() : 100;
        if (m_info.isFitToPage()) {
            // the scale at which the area fits the pages asked for, never above 100
            XA p = painter(100);
            // Headings and title lines repeat on every page, so they are charged once per page
            // asked for.
            int w = p.m_headW + size(p, m_tc1, m_tc2, true), h = p.m_headH + size(p, m_tr1, m_tr2, false);
            int aw = size(p, area.getCol1(), area.getCol2(), true), ah = size(p, area.getRow1(), area.getRow2(), false);
            m_scale = 100;
            if (m_info.getFitWidth() > 0 && aw > 0)
                m_scale = Math.min(m_scale, 100 * m_info.getFitWidth() * width / (aw + m_info.getFitWidth() * w));
            if (m_info.getFitHeight() > 0 && ah > 0)
                m_scale = Math.min(m_scale, 100 * m_info.getFitHeight() * height / (ah + m_info.getFitHeight() * h));
            // The fitted scale never goes below 10.
            m_scale = Math.max(10, m_scale);
        }
        XA p = painter(m_scale);
        // The room for cells on a page is what is left after the headings and title lines.
        ArrayList<int[]> rows = split(p, area.getRow1(), area.getRow2(), false,
            height - p.m_headH - size(p, m_tr1, m_tr2, false), m_info.getRowBreaks());
        ArrayList<int[]> cols = split(p, area.getCol1(), area.getCol2(), true,
            width - p.m_headW - size(p, m_tc1, m_tc2, true), m_info.getColBreaks());
        boolean across = m_info.isLeftToRight();
        // Left to right: within each band of rows, the column bands come first. Otherwise within
        // each band of columns, the row bands come first.
        for (int i = 0; i < (across ? rows : cols).size(); i++)
            for (int j = 0; j < (across ? cols : rows).size(); j++) {
                int[] r = (across ? rows : cols).get(i), c = (across ? cols : rows).get(j);
                // Either way a page is always {first row, first column, last row, last column}.
                m_pages.add(across ? new int[] { r[0], c[0], r[1], c[1] } : new int[] { c[0], r[0], c[1], r[1] });
            }
    }

    /** Bands of lines that fit in room, a break starting a new band. */
    private static ArrayList<int[]> split(XA p, int first, int last, boolean cols, int room, PA breaks)
    {
        ArrayList<int[]> bands = new ArrayList<int[]>();
        int start = first, size = 0;
        for (int i = first; i <= last; i++) {
            int s = p.px(i, cols);
            // i > start makes a band hold at least one line even when that line alone exceeds
            // room, so a band is never empty. A break at i makes i the first line of the new band.
            if (i > start && (size + s > room || breaks.isPageBreak(i))) {
                bands.add(new int[] { start, i - 1 });
                start = i;
                size = 0;
            }
            size += s;
        }
        // The last band always closes at last.
        bands.add(new int[] { start, last });
        return bands;
    }

    public int getNumberOfPages()
    {
        return m_pages.size();
    }

    public int print(Graphics g, PageFormat format, int index)
    {
        if (index >= m_pages.size())
            return NO_SUCH_PAGE;
        int[] page = m_pages.get(index);
        O.UI palette = m_view.getPalette();
        boolean mono = m_info.isNoColor();
        // Without colour the window colour prints white and every other colour black.
        java.util.function.IntFunction<Color> colors = n -> mono ? (n == XA.WINDOW ? Color.white : Color.black) : new Color(palette.getRGB(n));
        L_2 dc = new L_2(g, colors, true);
        int x = (int) (m_info.getLeftMargin() * 72), y = (int) (m_info.getTopMargin() * 72);
        int w = (int) (format.getWidth() - m_info.getRightMargin() * 72) - x;
        int h = (int) (format.getHeight() - m_info.getBottomMargin() * 72) - y;
        XA p = painter(m_scale);
        // title rows above and title columns left of the cells of the page, unless the page starts
        // in or before them (they are then among its own cells)
        int tw = m_tc1 < 0 || page[1] <= m_tc2 ? 0 : size(p, m_tc1, m_tc2, true);
        int th = m_tr1 < 0 || page[0] <= m_tr2 ? 0 : size(p, m_tr1, m_tr2, false);
        // Centring applies only on sheets with no print titles.
        boolean grid = m_info.isShowGridLines(), center = m_tc1 < 0 && m_tr1 < 0;
        // Title rows are drawn across the page's own columns, shifted right by the title columns
        // so they stay above the cells.
        if (th > 0)
            m_view.draw(dc, x + p.m_headW + tw, y, w, th, m_tr1, page[1], null, null, m_tr2, page[3], index, 0,
                false, false, mono, m_scale, false, false, grid);
        if (tw > 0)
            m_view.draw(dc, x, y + p.m_headH + th, tw, h, page[0], m_tc1, null, null, page[2], m_tc2, index, 0,
                false, false, mono, m_scale, false, false, grid);
        m_view.draw(dc, x + tw, y + th, w - tw, h - th, page[0], page[1], null, null, page[2], page[3], index, 0,
            true, true, mono, m_scale, center && m_info.isHCenter(), center && m_info.isVCenter(), grid);
        // the drawing over the cells of the page, placed as draw places them (centred or not)
        int cw = size(p, page[1], page[3], true), ch = size(p, page[0], page[2], false);
        // The offset mirrors the centring draw applies, so shapes stay on their cells.
        int cx = x + tw + p.m_headW + (center && m_info.isHCenter() ? Math.max(0, (w - tw - p.m_headW - cw) / 2) : 0);
        int cy = y + th + p.m_headH + (center && m_info.isVCenter() ? Math.max(0, (h - th - p.m_headH - ch) / 2) : 0);
        // Shapes are clipped to the printable area inside the margins.
        m_view.drawing(g, colors, true, p, page[0], page[1], cx, cy, Math.min(x + w, cx + cw), Math.min(y + h, cy + ch), m_scale);
        dc.setFont(m_sheet.m_book.getDefaultFont(), 100, 72);
        dc.setTextColor(XA.TEXT);
        int lineH = dc.getTextHeight();
        text(dc, m_info.getHeader(), index, x, (int) (m_info.getHeaderMargin() * 72), w, lineH);
        // The footer's line ends at the footer margin from the bottom of the paper.
        text(dc, m_info.getFooter(), index, x, (int) (format.getHeight() - m_info.getFooterMargin() * 72) - lineH, w, lineH);
        return PAGE_EXISTS;
    }

    /** Draws a header or footer: its left, centre and right sections. */
    private void text(L_2 dc, String s, int index, int x, int y, int w, int h)
    {
        String[] sections = sections(s, index);
        // Sections 0, 1 and 2 are drawn with alignment 1, 2 and 3, and empty ones are skipped.
        for (int i = 0; i < 3; i++)
            if (sections[i].length() > 0)
                dc.drawText(new BI.T_2(sections[i]), new PZ(x, y, x + w, y + h), i == 0 ? 1 : i == 1 ? 2 : 3);
    }

    /**
     * The sections of a header or footer: &L, &C and &R start them (centre first); &P is the
     * page number, &N the number of pages, &A the sheet, &F the book, &D and &T date and time,
     * && an ampersand. Font codes (&"name", sizes, styles) are left out.
     */
    String[] sections(String s, int index)
    {
        String[] out = { "", "", "" };
        StringBuilder b = new StringBuilder();
        // Text before any &L, &C or &R goes to the centre section.
        int section = 1;
        for (int i = 0; s != null && i < s.length(); i++) {
            char ch = s.charAt(i);
            // A '&' as the last character is kept as text.
            if (ch != '&' || i + 1 == s.length()) {
                b.append(ch);
                continue;
            }
            char code = Character.toUpperCase(s.charAt(++i));
            switch (code) {
            case 'L':
            case 'C':
            case 'R':
                out[section] += b;
                b.setLength(0);
                // L, C and R map to 0, 1 and 2. Returning to a section appends to its text.
                section = "LCR".indexOf(code);
                break;
            case 'P':
                // With automatic numbering page index 0 prints 1. With start number 5, index 2
                // prints 7.
                b.append(index + (m_info.isAutoPageNumbering() ? 1 : m_info.getStartPageNumber()));
                break;
            case 'N':
                // This counts the pages of the current pagination.
                b.append(m_pages.size());
                break;
            case 'A':
                b.append(m_sheet.getName());
                break;
            case 'F':
                b.append(m_sheet.m_book.getRealName());
                break;
            case 'D':
                b.append(java.text.DateFormat.getDateInstance().format(new java.util.Date()));
                break;
            case 'T':
                b.append(java.text.DateFormat.getTimeInstance().format(new java.util.Date()));
                break;
            case '&':
                b.append('&');
                break;
            case '"':
                // A font name is skipped to its closing quote; an unclosed one drops the rest of
                // the string.
                i = s.indexOf('"', i + 1) < 0 ? s.length() : s.indexOf('"', i + 1);
                break;
            default:
                // Other codes (&B, &I, a size such as &12) are dropped together with the digits
                // that follow.
                while (i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))
                    i++;
            }
        }
        out[section] += b;
        return out;
    }
}
