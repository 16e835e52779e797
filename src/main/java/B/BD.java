package B;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import com.mirafen.CellException;

/**
 * Print job of a chart: the chart is drawn on one page, filling the printable area or at its own
 * size.
 */
public class BD implements Printable
{
    private final II_2 m_chart;
    private final OF m_view;
    private final Object m_context;
    private boolean m_bFit;

    public BD(II_2 chart, M.Z_2 adapter, OF view, Object context)
    {
        m_chart = chart;
        m_view = view;
        m_context = context;
    }

    /**
     * Prints on the job given as context (such as a PdfPrinterJob), else on the default printer,
     * after the print dialog when asked; a cancelled dialog prints nothing.
     */
    public void filePrint(boolean showDialog, boolean fit) throws CellException
    {
        // A PrinterJob passed as the context is used as given. Any other context, or null, gets
        // the default printer's job.
        PrinterJob job = m_context instanceof PrinterJob ? (PrinterJob)m_context : PrinterJob.getPrinterJob();
        // A String context only names the default job.
        if (m_context instanceof String)
            job.setJobName((String)m_context);
        m_bFit = fit;
        // a book of the one page, so that no blank page follows it
        java.awt.print.Book book = new java.awt.print.Book();
        book.append(this, job.defaultPage());
        job.setPageable(book);
        // printDialog returns false when the user cancels, and then nothing is printed.
        if (showDialog && !job.printDialog())
            return;
        try
        {
            job.print();
        }
        catch (PrinterException e)
        {
            // Every printer failure becomes CellException code 2. The PrinterException is not
            // passed on.
            throw new CellException((short)2);
        }
    }

    public int print(java.awt.Graphics g, PageFormat pf, int page)
    {
        // The book holds one page, so index 0 is the only page that exists.
        if (page > 0)
            return NO_SUCH_PAGE;
        // Drawing goes through a copy of the graphics, so the translation stays off the job's own
        // context. The copy is disposed afterwards.
        Graphics2D g2 = (Graphics2D)g.create();
        g2.translate(pf.getImageableX(), pf.getImageableY());
        O.UI palette = m_chart.getModelSource().getPalette();
        O.L_2 dc = new O.L_2(g2, n -> new Color(palette.getRGB(n)), true);
        // the chart's own size: twips to points
        O.QZ twips = m_chart.getTwipsCoordinates();
        int w = (int)pf.getImageableWidth(), h = (int)pf.getImageableHeight();
        // A twip is 1/20 point, and page units are points. A chart 2880 twips wide prints at 144
        // points, capped at the printable width unless fit fills the whole area.
        m_view.draw(dc, m_bFit ? w : Math.min(w, twips.width / 20), m_bFit ? h : Math.min(h, twips.height / 20));
        g2.dispose();
        return PAGE_EXISTS;
    }
}
