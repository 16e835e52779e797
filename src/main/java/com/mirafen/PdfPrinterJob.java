package com.mirafen;

import H.LI;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * A {@code PrinterJob} suitable for generating a PDF file. You can then
 * call {@code print()} to write the resulting PDF file to the {@code OutputStream}
 * passed in the constructor.
 */
public class PdfPrinterJob extends PrinterJob
{
    private Pageable pageable;
    private String jobName;
    private OutputStream output;

    private O_2 options;

    private DefaultFontMapper fontMapper;

    /**
     * Both arguments are required; the font mapper is built here from the options, before any
     * printing happens.
     */
    public PdfPrinterJob(OutputStream dest, O_2 opts)
    {
        if (dest == null)
            throw new IllegalArgumentException("dest must be non-null");
        if (opts == null)
            throw new IllegalArgumentException("opts must be non-null");

        output = dest;
        options = opts;

        initFontMapper();
    }

    @Override
    public void setPrintable(Printable painter)
    {
        // The painter is given the job's default page format.
        setPageable(new M_2(this.defaultPage(), painter));
    }

    @Override
    public void setPrintable(Printable painter, PageFormat format)
    {
        setPageable(new M_2(format, painter));
    }

    @Override
    public void setPageable(Pageable document) throws NullPointerException
    {
        // A null document is rejected here rather than at print time.
        if (document == null)
            throw new NullPointerException();
        pageable = document;
    }

    @Override
    public boolean printDialog() throws HeadlessException
    {
        // we do not support rendering the dialog,
        // so just return false;
        return false;
    }

    @Override
    public PageFormat pageDialog(PageFormat page) throws HeadlessException
    {
        // we do not support rendering the dialog,
        // so just return the current page;
        return page;
    }

    @Override
    public PageFormat defaultPage(PageFormat page)
    {
        // return a clone of the given page as default
        return (PageFormat) page.clone();
    }

    @Override
    public PageFormat validatePage(PageFormat page)
    {
        // PageFormat seems like a simple value holder with no constraints,
        // so just return a clone of page
        return (PageFormat) page.clone();
    }

    @Override
    public void print() throws PrinterException
    {
        if (pageable == null)
            throw new IllegalStateException("nothing to print!");
        if (output == null)
            throw new IllegalStateException("output stream is null!");

        // Create a PDFDocument
        Document pdfDoc = new Document();

        // create a java.awt.print.PageFormat based on document
        PageFormat pjFormat = pageable.getPageFormat(0);
        // Pages are printed until the printable returns NO_SUCH_PAGE or the pageable has no more
        // pages.
        int pjPageNumber = 0;
        int pjReturnValue = Printable.PAGE_EXISTS;
        try
        {
            // apply this PageFormat to document
            applyPageFormat(pdfDoc, pjFormat);

            // Print job to a temporary buffer, so we can later import all PDF
            // pages into a final PDF file using PdfStamper.
            ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();
            // Output goes to an in-memory buffer first and is copied to the real stream only after
            // the document is closed, so a failure part way through writes nothing to the
            // destination.
            PdfWriter pdfWriter = PdfWriter.getInstance(pdfDoc, tmpOutput);

            pdfDoc.open();

            // Get PdfContentByte from pdfWriter
            // and then create a Graphics2D using the PdfWriter
            PdfContentByte cb = pdfWriter.getDirectContent();

            while (pjReturnValue != Printable.NO_SUCH_PAGE && pjPageNumber < pageable.getNumberOfPages())
            {
                Printable printable = pageable.getPrintable(pjPageNumber);

                //
                // Create Graphics2D from Pdf file
                //
                DefaultFontMapper freeFontMapper = null;
                // Fonts are mapped only when embedding is enabled; otherwise a null mapper is
                // passed to createPrinterGraphics.
                if (this.options.getEmbedFonts())
                    freeFontMapper = this.fontMapper;
                Graphics2D g2d = cb.createPrinterGraphics(
                                    (float) pjFormat.getWidth(),
                                    (float) pjFormat.getHeight(),
                                    freeFontMapper,
                                    this);

                // call print on printable
                pjReturnValue = printable.print(g2d, pjFormat, pjPageNumber);

                // !!!!!!!!! cleanup Graphics2D after print call !!!!!!!!!!!
                g2d.dispose();

                pjPageNumber += 1;
                // A new PDF page is started only when another page follows, which avoids a blank
                // trailing page.
                if (pjPageNumber < pageable.getNumberOfPages())
                {
                    // get next PageFormat from pageable
                    pjFormat = pageable.getPageFormat(pjPageNumber);

                    // apply the new page format to pdfDoc
                    applyPageFormat(pdfDoc, pjFormat);

                    // start a new pdf page
                    if (pdfDoc.newPage() == false)
                        throw new DocumentException(
                                "com.lowagie.text.Document.newPage returned false.");
                }
            }

            pdfDoc.close();

            // Final PDF generation: Copy all PDF pages from the temp buffer to the output stream
            this.copyPages(tmpOutput.toByteArray(), this.output);

        }
        catch (Exception e)
        {
            // Every failure is rethrown as a PrinterException, with the original exception kept as
            // its cause.
            PrinterException ex = new PrinterException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    private void initFontMapper()
    {
        this.fontMapper = new DefaultFontMapper();

        // -------------------
        // Register all font directories in reverse order.

        List<String> fontDirs = this.options.getFontDirectories();
        if (fontDirs == null)
        {
            fontDirs = this.options.getDefaultFontDirectories();
        }
        Map<String, String> fontEncodings = null;
        // Directories are added in reverse order, so the font directories listed first are
        // inserted last by insertDirectory.
        LI.ReverseIterator dirIterator = new LI.ReverseIterator(fontDirs);
        while (dirIterator.hasNext())
        {
            String fontDir = (String) dirIterator.next();
            this.fontMapper.insertDirectory(fontDir);
        }

        // -------------------
        // Now set font encoding for all registered fonts

        fontEncodings = this.options.getFontEncodings();

        for (String aliasKey : this.fontMapper.getMapper().keySet())
        {
            DefaultFontMapper.BaseFontParameters fontParams = this.fontMapper.getBaseFontParameters(aliasKey);
            String enc = (fontEncodings == null)? null: fontEncodings.get(aliasKey);
            // A font with no configured encoding falls back to IDENTITY_H.
            fontParams.encoding =  (enc == null)? BaseFont.IDENTITY_H : enc;
        }
    }

    /**
     * Copies all pages of the PDF in pdfbytes to the final output stream
     * without closing that stream.
     *
     * @param pdfbytes
     * @param finalOutput Final output stream to copy the pages to
     * @throws IOException
     * @throws DocumentException
     */
    private void copyPages(byte[] pdfbytes, OutputStream finalOutput)
        throws IOException, DocumentException
    {
        // we create a reader for a certain document
        PdfReader reader = new PdfReader(pdfbytes);

        // we retrieve the total number of pages
        int n = reader.getNumberOfPages();
        // All pages from 1 to n are selected, so the whole temporary document is copied.
        reader.selectPages("1-" + n);


        //
        // write PDF with selected pages
        //

        // step 1: creation of a stamper
        PdfStamper stamp2;

        // dont close output stream ('finalOutput')
        OutputStream wrapper = new NoCloseWrapper(finalOutput);

        // The wrapper stops PdfStamper from closing the caller's stream, and the caller keeps
        // ownership of that stream.
        stamp2 = new PdfStamper(reader, wrapper);

        stamp2.close();

        reader.close();
    }

    private static class NoCloseWrapper extends OutputStream
    {
        private final OutputStream delegate;

        NoCloseWrapper(OutputStream toWrap)
        {
            this.delegate = toWrap;
        }

        @Override
        public void write(int b) throws IOException
        {
            this.delegate.write(b);
        }

        @Override
        public void write(byte[] b) throws IOException
        {
            this.delegate.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            this.delegate.write(b, off, len);
        }

        @Override
        public void flush() throws IOException
        {
            this.delegate.flush();
        }

        /**
         * The idea of this wrapper is to flush the content of the stream instead of closing
         * it. Else the iText PDF library would call "os.close()".
         */
        @Override
        public void close() throws IOException
        {
            this.delegate.flush();
        }
    }

    private void applyPageFormat(Document pdfDoc, PageFormat pjFormat)
        throws DocumentException
    {
        Rectangle size = new Rectangle((float)pjFormat.getWidth(),
                                       (float)pjFormat.getHeight());

        float left = (float)pjFormat.getImageableX();
        // The right margin is the page width minus the imageable width and the left margin; for
        // example, 612 minus 468 minus 72 gives 72.
        float right = (float)(pjFormat.getWidth()
                          - pjFormat.getImageableWidth()
                          - left);
        float top = (float)pjFormat.getImageableY();
        // The bottom margin is worked out the same way, from the page height and the top margin.
        float bottom = (float)(pjFormat.getHeight()
                          - pjFormat.getImageableHeight()
                          - top);

        if (pdfDoc.setPageSize(size) == false)
            throw new DocumentException(
                    "com.lowagie.text.Document.setPageSize returned false.");

        if (pdfDoc.setMargins(left, right, top, bottom) == false)
            throw new DocumentException(
                    "com.lowagie.text.Document.setMargins returned false.");
    }

    @Override
    public void setCopies(int copies)
    {
        // NOP
    }

    @Override
    public int getCopies()
    {
        // Copies are ignored, so exactly one copy is always reported.
        return 1;
    }

    @Override
    public String getUserName()
    {
        return System.getProperty("user.name");
    }

    @Override
    public void setJobName(String jobName)
    {
        if (jobName == null)
            throw new NullPointerException("jobName cannot be null");
        this.jobName = jobName;
    }

    @Override
    public String getJobName()
    {
        return jobName;
    }

    @Override
    public void cancel()
    {
        // NOP
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }
}
