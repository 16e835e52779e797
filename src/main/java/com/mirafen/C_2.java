package com.mirafen;

import java.awt.print.PrinterJob;

/**
 * Prints a View into a printer job of its own (such as a PdfPrinterJob), with the print settings
 * of the View's book.
 */
class C_2
{
    private final View view;
    private final PrinterJob job;

    /**
     * @param flags 0: the pages as the book's print settings lay them out
     */
    C_2(View view, PrinterJob job, int flags)
    {
        // flags is not kept.
        this.view = view;
        this.job = job;
    }

    /**
     * Prints without a dialog.
     *
     * @param setup a print document to print to instead of the job, or null for the job
     */
    void filePrint(Object setup) throws CellException
    {
        // A given setup takes the place of this object's job.
        view.filePrint(false, setup != null ? setup : job);
    }
}
