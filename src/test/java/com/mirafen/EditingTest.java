package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EditingTest {

    private static View numberFormatted(double value) throws Exception {
        View v = new View();
        v.setNumber(0, 0, value);
        v.setSelection(0, 0, 0, 0);
        CellFormat fmt = v.getCellFormat();
        R.EC ec = fmt.getFormat();
        ec.setValueFormat(ec.getBook().getValueFormat(4));
        v.setCellFormat(fmt);
        return v;
    }

    @Test
    public void copyAndPasteBringValuesFormatsAndMovedFormulas() throws Exception {
        View v = numberFormatted(1234.567);
        v.setFormula(0, 1, "A1*10");
        v.setNumber(4, 0, 5);
        v.setSelection(0, 0, 0, 1);
        v.editCopy();
        v.setSelection(3, 0, 3, 0);
        v.editPaste();
        assertEquals("1,234.57", v.getFormattedText(3, 0));
        assertEquals("A4*10", v.getFormula(3, 1));
        assertEquals(12345.67, v.getNumber(3, 1), 1e-9);
        // copyRange takes the same way; the copied formula is recalculated where it lands
        v.copyRange(0, 1, 0, 1, v, 4, 1, 4, 1);
        assertEquals("A5*10", v.getFormula(4, 1));
        assertEquals(50, v.getNumber(4, 1), 0);
        // values only: the formula arrives as its value
        v.setSelection(0, 1, 0, 1);
        v.editCopy();
        v.setSelection(6, 1, 6, 1);
        v.editPaste(View.CopyValues);
        assertEquals("", v.getFormula(6, 1));
        assertEquals(12345.67, v.getNumber(6, 1), 1e-9);
        // and into another book
        View other = new View();
        v.copyRange(0, 0, 0, 1, other, 2, 0, 2, 1);
        assertEquals("1,234.57", other.getFormattedText(2, 0));
        assertEquals("A3*10", other.getFormula(2, 1));
        assertEquals(1234.567, v.getNumber(0, 0), 0);
    }

    @Test
    public void cutPasteClearAndShiftKeepReferencesRight() throws Exception {
        View v = new View();
        v.setNumber(0, 0, 2);
        v.setFormula(0, 1, "A1*10");
        v.setFormula(0, 2, "A1+1");
        v.setFormula(0, 5, "D8");
        v.setSelection(0, 0, 0, 1);
        v.editCut();
        v.setSelection(7, 3, 7, 3);
        v.editPaste();
        assertEquals(0, v.getType(0, 0));
        assertEquals(2, v.getNumber(7, 3), 0);
        assertEquals("D8*10", v.getFormula(7, 4));
        assertEquals("D8+1", v.getFormula(0, 2));
        // the cell the block landed on is gone
        assertEquals("#REF!", v.getText(0, 5));
        // a row inserted above moves the cells and the references to them
        v.setSelection(7, 3, 7, 3);
        v.editInsert(View.ShiftVertical);
        assertEquals(2, v.getNumber(8, 3), 0);
        assertEquals("D9+1", v.getFormula(0, 2));
        v.editDelete(View.ShiftVertical);
        assertEquals("D8+1", v.getFormula(0, 2));
        // copy down fills the formula, relative to each row
        v.setSelection(7, 4, 9, 4);
        v.editCopyDown();
        assertEquals("D10*10", v.getFormula(9, 4));
        v.setSelection(7, 3, 7, 3);
        v.editClear(View.ClearCellValues);
        assertEquals(0, v.getType(7, 3));
        assertEquals(1, v.getNumber(0, 2), 0);
        v.clearRange(7, 4, 9, 4, View.ClearAll);
        assertEquals("", v.getFormula(7, 4));
    }

    @Test
    public void findAndReplaceFollowTheFlags() throws Exception {
        View v = new View();
        v.setText(0, 0, "Apple");
        v.setText(1, 0, "apple pie");
        v.setText(2, 1, "banana");
        FindReplaceInfo f = v.findFirst("apple", 0);
        assertEquals(0, f.getRow());
        assertEquals(1, v.findNext("apple", 0, f).getRow());
        assertNull(v.findNext("apple", 0, f));
        assertEquals(1, v.findFirst("apple", FindReplaceInfo.eMatchCase).getRow());
        assertEquals(0, v.findFirst("APPLE", FindReplaceInfo.eEntireCell).getRow());
        assertNull(v.findFirst("apple", FindReplaceInfo.eMatchCase | FindReplaceInfo.eEntireCell));
        f = v.findFirst("apple", FindReplaceInfo.eMatchCase);
        assertTrue(v.replace("pear", "apple", FindReplaceInfo.eMatchCase, f));
        assertEquals("pear pie", v.getText(1, 0));
        assertEquals("Apple", v.getText(0, 0));
        f = v.findFirst("a", 0);
        assertTrue(v.replace("o", "a", FindReplaceInfo.eReplaceAll, f));
        assertEquals("opple", v.getText(0, 0));
        assertEquals("peor pie", v.getText(1, 0));
        assertEquals("bonono", v.getText(2, 1));
    }

    @Test
    public void sortOrdersRowsByTheSignedKeyColumn() throws Exception {
        View v = new View();
        String[] names = {"c", "a", "b"};
        for (int r = 0; r < 3; r++) {
            v.setNumber(r, 0, 3 - r);
            v.setText(r, 1, names[r]);
        }
        v.setFormula(3, 0, "A1*100");
        // keys are 1-based columns of the range, negative for descending
        v.sort(0, 0, 2, 1, true, new int[] {1});
        assertEquals("bac", v.getText(0, 1) + v.getText(1, 1) + v.getText(2, 1));
        assertEquals(100, v.getNumber(3, 0), 0);
        v.sort(0, 0, 2, 1, true, new int[] {-2});
        assertEquals("cba", v.getText(0, 1) + v.getText(1, 1) + v.getText(2, 1));
        assertEquals(300, v.getNumber(3, 0), 0);
        try {
            v.sort(0, 0, 2, 1, true, new int[] {3});
            fail("a key outside the range");
        } catch (CellException expected) {
        }
    }

    @Test
    public void selectionIsKeptAndAnnounced() throws Exception {
        View v = new View();
        final int[] events = {0};
        v.addSelectionChangedListener(e -> events[0]++);
        v.setSelection(1, 2, 3, 4);
        RangeRef r = v.getSelection();
        assertEquals(1, r.getRow1());
        assertEquals(2, r.getCol1());
        assertEquals(3, r.getRow2());
        assertEquals(4, r.getCol2());
        assertEquals(1, events[0]);
        v.setSelection("B2:C5");
        r = v.getSelection();
        assertEquals(4, r.getRow2());
        assertEquals(2, r.getCol2());
        assertEquals(2, events[0]);
    }
}
