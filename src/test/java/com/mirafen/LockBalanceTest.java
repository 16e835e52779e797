/*
 * Checks that calls which take the book's lock or a drawing's lock give it back when they throw.
 * failsUnlocked requires the call to throw and then asserts that hasLock on the book's group is
 * false. The drawing-lock tests instead start a daemon thread that needs that lock and require it
 * to end within five seconds, so a lock left held shows up as a failed assert rather than a hung
 * test run.
 */
package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LockBalanceTest {

    @Test
    public void modeOfASheetWithoutDrawingReleasesTheLockOnce() throws Exception {
        View view = new View();
        // the lock is taken once, so it must be released once (a second release throws)
        assertEquals(0, view.getMode());
        // A cell write and read after getMode show the view is still usable.
        view.setNumber(0, 0, 2);
        assertEquals(2.0, view.getNumber(0, 0), 0);
    }

    /**
     * Like Runnable, but run may throw checked exceptions, so lambdas calling throwing API methods
     * fit it directly.
     */
    interface Call {
        void run() throws Exception;
    }

    /**
     * If the call returns, fail() throws an AssertionError, which is an Error rather than an
     * Exception, so it escapes the catch below and fails the test.
     */
    private static void failsUnlocked(View view, Call call) {
        try {
            call.run();
            fail();
        } catch (Exception e) {
            // Only the book group's lock is checked here; the drawing-lock tests use a second
            // thread instead.
            assertFalse(view.getBookModel().getSSView().getBook().getGroup().hasLock());
        }
    }

    @Test
    public void failedCallsReleaseTheLock() throws Exception {
        View view = new View();
        R.CZ book = view.getBookModel().getSSView().getBookViewInfo().getAPI();
        // Each call gets an argument it is expected to refuse, such as a negative or large index,
        // a path under a missing folder, a null or a malformed formula.
        failsUnlocked(view, () -> view.findFirst(-1, 0, 2, 2, "a", 0));
        failsUnlocked(view, () -> view.getBookModel().findFirst(0, 0, 0, 5, 0, 0, "a", 0));
        failsUnlocked(view, () -> view.setFileName("/nonexistent/a.xls"));
        failsUnlocked(view, () -> view.objectPosToTwips(1, 1, 2, 2, null));
        failsUnlocked(view, () -> book.getSheetView(9));
        // A sheet taken from a second View belongs to another book, so this book's lookup is
        // expected to throw.
        failsUnlocked(view, () -> book.getSheetView(new View().getBookModel().getSSView().getSheet()));
        // Type 4 is taken to make a chart here, as the cast to GRChart requires.
        B.BI_2 chart = ((GRChart) view.addObject((short) 4, 0, 0, 100, 100)).getChartModel();
        failsUnlocked(view, () -> chart.delete());
        failsUnlocked(view, () -> chart.getAxisFormat((short) 7, 9));
        failsUnlocked(view, () -> chart.getSeriesType());
        failsUnlocked(view, () -> chart.setAxisScaleMajorUnitAndInterval((short) 7, 9, (short) 0, 1));
        failsUnlocked(view, () -> chart.setValueScaleDisplayUnit((short) 7, 9, (short) 0, (short) 0));
        failsUnlocked(view, () -> chart.setChartFormat(null));
        failsUnlocked(view, () -> chart.setChartTitleFormat(null));
        failsUnlocked(view, () -> chart.setLegendFormat(null));
        failsUnlocked(view, () -> chart.setPlotFormat(null));
        failsUnlocked(view, () -> view.draw(null, 0, 0, 100, 100, 0, 0, null, null, 5, 5, 0, 0));
        R.LD rule = view.CreateDataValidation().getValidation();
        failsUnlocked(view, () -> rule.setFormula1("=(("));
        failsUnlocked(view, () -> rule.setFormula2("=(("));
    }

    @Test
    public void failedChartCallsReleaseTheDrawingLock() throws Exception {
        View view = new View();
        R.ChartShape.API chart = ((GRChart) view.addObject((short) 4, 0, 0, 100, 100)).getFcChart();
        R.ChartShape.API other = ((GRChart) view.addObject((short) 4, 5, 5, 100, 100)).getFcChart();
        // These calls get an out-of-range series index or axis, or a second chart, and may or may
        // not throw; the loop ignores the outcome and checks only that the drawing lock is free
        // afterwards.
        Call[] calls = {
            () -> chart.getSeriesName(99), () -> chart.getSeriesXValueFormula(99),
            () -> chart.getSeriesYValueFormula(99), () -> chart.getSeriesSizeValueFormula(99),
            () -> chart.removeSeries(99), () -> chart.setAxisTitle((short) 7, 9, "t"),
            () -> chart.getAxisTitle((short) 1, -5), () -> chart.copy(other) };
        for (Call call : calls) {
            try {
                call.run();
            } catch (Exception e) {
            }
            // another thread can take the drawing lock
            Thread t = new Thread(() -> chart.getTitle());
            t.setDaemon(true);
            t.start();
            // join waits up to 5000 ms; if getTitle is still blocked, isAlive stays true and the
            // assert fails, and the daemon flag keeps the stuck thread from holding the JVM open.
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void failedSheetNumberChecksReleaseTheBookLock() throws Exception {
        View view = new View();
        // Sheet 9, item 999 and start -1 are used as numbers the sheet and item checks are
        // expected to refuse.
        failsUnlocked(view, () -> view.getBookModel().copyDataFromArray(9, 0, 0, 1, 1, new double[1][1]));
        failsUnlocked(view, () -> view.getBookModel().copyDataToArray(9, 0, 0, 1, 1, new double[1][1]));
        failsUnlocked(view, () -> view.getBookModel().deleteAutoFillItems(999));
        failsUnlocked(view, () -> view.getBookModel().getTabbedText(-1, 0, 1, 1, false));
        failsUnlocked(view, () -> view.getText(0, 0, 9));
        failsUnlocked(view, () -> view.setNumber(0, 0, 9, 1));
    }

    /**
     * Runs getShapeCount on another thread that must end within five seconds, so a drawing lock
     * left held makes the assert fail.
     */
    private static void drawingFree(R.GF drawing) throws Exception {
        Thread other = new Thread(() -> drawing.getShapeCount());
        other.setDaemon(true);
        other.start();
        other.join(5000);
        assertFalse(other.isAlive());
    }

    @Test
    public void failedDrawingCallsReleaseTheDrawingLock() throws Exception {
        View view = new View();
        R.GF drawing = view.getBookModel().getDrawing();
        GRObject rect = view.addObject((short) 1, 1, 1, 3, 3);
        int id = rect.getShapeImpl().getID();
        // a valid id is found through the drawing's own API
        assertEquals(1, rect.getShapeImpl().m_dg.getAPI().findShapes(new int[] { id }).getShapeCount());
        // The probe runs before and after each failing call, so a lock left held is pinned to the
        // call just made.
        drawingFree(drawing);
        try {
            drawing.findShape(99999);
            fail();
        } catch (BI.OC e) {
        }
        drawingFree(drawing);
        try {
            drawing.getShape(99);
            fail();
        } catch (RuntimeException e) {
        }
        drawingFree(drawing);
        // Protecting sheet 0 makes the picture and chart additions below throw CellException, the
        // failure path whose lock release is checked.
        view.getBookModel().setSheetProtection(0, true, null, 0);
        try {
            drawing.addPicture(new byte[] { 1, 2, 3 }, drawing.createShapeAnchor(1, 1, 3, 3));
            fail();
        } catch (CellException e) {
        }
        drawingFree(drawing);
        try {
            drawing.addChart(drawing.createShapeAnchor(1, 1, 5, 5));
            fail();
        } catch (CellException e) {
        }
        drawingFree(drawing);
    }

    @Test
    public void failedRangeCallsReleaseTheLock() throws Exception {
        View view = new View();
        view.setSelection(0, 0, 2, 2);
        // The range API of a 3x3 selection; each call below must throw with the book lock
        // released.
        R.IG range = view.getBookModel().getSSView().getSelection().getRangeAPI();
        failsUnlocked(view, () -> range.setEntry("x"));
        failsUnlocked(view, () -> range.setEntry(new BI.T_2("x"), null));
        failsUnlocked(view, () -> range.getArea(9));
        failsUnlocked(view, () -> range.getArea(null, 9));
        failsUnlocked(view, () -> range.removeSheet(0));
        failsUnlocked(view, () -> range.addSheet(new View().getModelBook().getSheet(0)));
    }

    @Test
    public void reorderingARangeWithARemovedShapeReleasesTheDrawingLock() throws Exception {
        View view = new View();
        GRObject rect = view.addObject((short) 1, 1, 1, 3, 3);
        view.addObject((short) 1, 5, 5, 8, 8);
        S.EB all = view.getBookModel().getDrawing().getAllShapes();
        // all was gathered while rect still existed; once it is removed, reordering the collection
        // is expected to throw.
        view.removeObject(rect);
        failsUnlocked(view, () -> all.bringToFront());
        failsUnlocked(view, () -> all.sendToBack());
        // the drawing's own lock is free: another thread can take it
        Thread other = new Thread(() -> all.getDescription());
        other.setDaemon(true);
        other.start();
        other.join(5000);
        assertFalse(other.isAlive());
    }
}
