/*
 * Drives the sheet controller DD through a View subclass that exposes the OG sheet view. The tests
 * cover fill-handle drags through BS, clicks on hyperlinks, and mouse events dispatched to the
 * view for object listeners. They also cover VML output of a form control and picks in drop-down
 * lists backed by a control or a cell's validation. The helpers fill, click and press perform the
 * user's actions, and entries reads a column back as a bar-separated string.
 */
package R;

import static org.junit.Assert.assertEquals;

import com.mirafen.GRObject;
import com.mirafen.ObjectEvent;
import com.mirafen.ObjectListener;
import com.mirafen.View;

import java.awt.event.MouseEvent;

import org.junit.Test;

/** The sheet's controller: the fill handle, links and object events as the mouse gives them. */
public class DDTest {

    /**
     * ModelView only widens access: sheetView returns the book model's OG view, and select sets
     * the selected object.
     */
    static class ModelView extends View {
        ModelView() throws Exception {
        }

        OG sheetView() {
            return getBookModel().getSSView();
        }

        void select(GRObject object) {
            setSelection(object);
        }
    }

    /** Drags the fill handle of the area row1:col1..row2:col2 to the cell and lets go. */
    private static void fill(ModelView v, int row1, int col1, int row2, int col2, int row, int col) throws Exception {
        // The handle's r is set to the source area and the selection is stretched to the target
        // cell before up acts as the release.
        BS handle = new BS((DD) v.sheetView().getController());
        handle.r.set(row1, col1, row2, col2);
        v.setSelection(row1, col1, row, col);
        handle.up();
    }

    @Test
    public void fillHandleCopiesCellsAndContinuesAList() throws Exception {
        ModelView v = new ModelView();
        v.setNumber(0, 5, 1);
        v.setNumber(1, 5, 3);
        v.setFormula(0, 4, "F1*2");
        // F1:F2 hold 1 and 3 and E1 holds F1*2, and E1:F2 is dragged to row 5. F3:F5 repeat 1, 3,
        // 1. E3 and E5 get the formula shifted by two and four rows, and E4 stays empty like E2.
        fill(v, 0, 4, 1, 5, 4, 5);
        assertEquals("1|3|1|=F3*2||=F5*2", entries(v, 2, 5) + "|" + entries(v, 2, 4));
        // The custom list is added at the next free index, so Jan and Feb continue as Mar, Apr and
        // May.
        v.setAutoFillItems(v.getAutoFillItemsCount(), "Jan,Feb,Mar,Apr,May");
        v.setText(0, 6, "Jan");
        v.setText(1, 6, "Feb");
        fill(v, 0, 6, 1, 6, 4, 6);
        assertEquals("Jan|Feb|Mar|Apr|May", entries(v, 0, 6));
    }

    /** A click on the one cell: the selection it makes is done. */
    private static void click(ModelView v, int row, int col) throws Exception {
        v.setSelection(row, col, row, col);
        ((DD) v.sheetView().getController()).I(true);
    }

    @Test
    public void linkToAPlaceSelectsItAndAUrlIsNoPlace() throws Exception {
        ModelView v = new ModelView();
        v.setNumSheets(2);
        v.addHyperlink(0, 0, 0, 0, "Sheet2!B5", 2, null);
        v.addHyperlink(1, 0, 1, 0, "http://example.com/", 0, null);
        StringBuilder types = new StringBuilder();
        // the listener keeps the URL from being opened
        v.addHyperlinkListener(e -> {
            types.append(e.getLinkType()).append(' ');
            return e.getLinkType() != 0;
        });
        // The URL click leaves the sheet at 0, and the Sheet2!B5 link then switches to sheet 1 and
        // selects B5.
        click(v, 1, 0);
        assertEquals(0, v.getSheet());
        click(v, 0, 0);
        assertEquals("2 0 ", types.toString());
        assertEquals(1, v.getSheet());
        assertEquals("B5", v.getSelection().toString());
    }

    /** A press of the mouse at the point of the view (twice for a double click). */
    private static void press(View v, int x, int y, int clicks) {
        // Each call sends MOUSE_PRESSED then MOUSE_RELEASED with the given click count, so a count
        // of 2 arrives as a double click.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
            v.dispatchEvent(new MouseEvent(v, id, 0, 0, x, y, clicks, false, MouseEvent.BUTTON1));
    }

    @Test
    public void objectEventsFollowTheMouseAndTheSelection() throws Exception {
        ModelView v = new ModelView();
        v.setSize(900, 600);
        v.doLayout();
        // a over E7:G10, about 300 to 430 pixels across and 125 to 180 down
        GRObject a = v.addObject((short) 1, 4, 6, 6, 9), b = v.addObject((short) 2, 1, 20, 2, 22);
        StringBuilder events = new StringBuilder();
        v.addObjectListener(new ObjectListener() {
            private void add(String kind, ObjectEvent e) {
                events.append(kind).append(e.getObject() == a ? " a " : e.getObject() == b ? " b " : " ? ");
            }
            public void objectClicked(ObjectEvent e) { add("clicked", e); }
            public void objectDblClicked(ObjectEvent e) { add("dblClicked", e); }
            public void objectGotFocus(ObjectEvent e) { add("got", e); }
            public void objectLostFocus(ObjectEvent e) { add("lost", e); }
            public void objectValueChanged(ObjectEvent e) { add("changed", e); }
        });
        // Both presses at 360,150 land on a: the first gives it focus and a click, the second a
        // double click. Selecting b then takes focus from a, and the cell selection takes it from
        // b.
        press(v, 360, 150, 1);
        press(v, 360, 150, 2);
        v.select(b);
        v.setSelection(2, 2, 2, 2);
        assertEquals("got a clicked a dblClicked a lost a got b lost b ", events.toString());
    }

    /** A form control without a text box is written as a VML checkbox, without text. */
    @Test
    public void checkboxWithoutTextBoxIsWritten() throws Exception {
        GRObject box = new ModelView().addObject((short) 20, 4, 6, 6, 7);
        java.io.StringWriter vml = new java.io.StringWriter();
        new OC().Serialize(vml, (S.JB) box.getShapeImpl(), null);
        assertEquals(true, vml.toString().contains("<x:ClientData ObjectType=\"Checkbox\">"));
    }

    @Test
    public void pickInAListBoxSetsItsCellAndTellsTheListeners() throws Exception {
        ModelView v = new ModelView();
        v.setSize(900, 600);
        v.doLayout();
        // over E7:F7, about 300 to 430 pixels across and 125 to 143 down
        GRObject box = v.addObject((short) 20, 4, 6, 6, 7);
        box.setValidationItems("red;green;blue", 0);
        ((TJ) box.getShapeImpl()).setCellLink("E9");
        StringBuilder events = new StringBuilder();
        v.addObjectListener(new ObjectListener() {
            public void objectClicked(ObjectEvent e) { events.append("clicked "); }
            public void objectDblClicked(ObjectEvent e) { }
            public void objectGotFocus(ObjectEvent e) { events.append("got "); }
            public void objectLostFocus(ObjectEvent e) { }
            public void objectValueChanged(ObjectEvent e) { events.append(e.getObject() == box ? "changed" : "?"); }
        });
        // the press opens the list (its button goes down) and selects nothing
        press(v, 360, 134, 1);
        // The drop-down view belonging to the box's shape is found in m_dropDowns.
        TJ.View view = (TJ.View) v.sheetView().m_dropDowns.get(box.getShapeImpl()).m_view;
        assertEquals(true, view.m_bDown);
        JB.View list = ((A_2) v.sheetView().getAdapter()).createComboBoxPopup(view).parentView;
        // A point one and a half item heights down lies in the second row, green. That value goes
        // to the linked cell E9, which is row 8, column 4.
        list.handleSelection(0, list.getItemHeight() * 3 / 2);
        assertEquals("changed", events.toString());
        assertEquals("green", v.getText(8, 4));
    }

    @Test
    public void pickInACellsValidationListEntersItInTheCell() throws Exception {
        ModelView v = new ModelView();
        v.setSize(900, 600);
        v.doLayout();
        v.setNumber(0, 0, 7);
        com.mirafen.DataValidation dv = v.CreateDataValidation();
        dv.getValidation().setType(LD.eUser);
        dv.getValidation().setFormula1("red,green,blue");
        v.setSelection(1, 0, 1, 0);
        v.setDataValidation(dv);
        // as a press on A2 (RG) gives the sheet's validation list its cell and items, the first
        // selected; A1 is not its link
        GRObject box = v.sheetView().getSheet().getValidationBox();
        box.setCell((short) 2, 1, 0);
        box.setValidationItems("red;green;blue", 1);
        // dropDown opens the validation box directly, giving the same view that the press would
        // give.
        TJ.View view = (TJ.View) v.sheetView().dropDown(box.getShapeImpl(), new O.PZ(), v.sheetView().getPainter(0, 0)).m_view;
        JB.View list = ((A_2) v.sheetView().getAdapter()).createComboBoxPopup(view).parentView;
        // Again the second row, green, is picked; it goes into A2 while A1 keeps 7.
        list.handleSelection(0, list.getItemHeight() * 3 / 2);
        assertEquals("green", v.getText(1, 0));
        assertEquals(7, v.getNumber(0, 0), 0);
    }

    /**
     * Joins the entries of the column from row from through row 4 with bars. A formula shows with
     * its "=", and an empty cell shows as nothing.
     */
    private static String entries(View v, int from, int col) throws Exception {
        StringBuilder s = new StringBuilder(v.getEntry(from, col));
        for (int row = from + 1; row < 5; row++)
            s.append('|').append(v.getEntry(row, col));
        return s.toString();
    }
}
