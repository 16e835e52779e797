/*
 * Tests drawing objects, hyperlinks, data validation and conditional formats through View. Shapes
 * are counted by walking getFirstObject/getNextObject. Their z-order and grouping are read from
 * the drawing of the shape implementation. The other tests put a feature on a selected range and
 * read it back by cell or by selection, checking that cells outside the range get nothing.
 */
package com.mirafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;

public class ObjectsTest {

    // the shapes of the active sheet in getFirstObject/getNextObject order
    private static int objectCount(View v) {
        int n = 0;
        for (GRObject o = v.getFirstObject(); o != null; o = o.getNextObject()) {
            n++;
        }
        return n;
    }

    @Test
    public void shapesAreAddedReorderedAndGrouped() throws Exception {
        View v = new View();
        // Later counts are compared against this starting value rather than against zero.
        int before = objectCount(v);
        GRObject rect = v.addObject((short) 1, 1, 1, 3, 3);
        File png = File.createTempFile("objects", ".png");
        png.deleteOnExit();
        // A 4x4 black PNG in a temp file gives addPicture a real image to load; deleteOnExit
        // removes the file when the JVM ends.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        GRObject pic = v.addPicture(4, 4, 6, 6, png.getPath());
        assertEquals(before + 2, objectCount(v));
        assertEquals(7, pic.getType());

        S.II_2 drawing = rect.getShapeImpl().m_dg;
        // The shape count with both new shapes in it; grouping the two must lower it by one and
        // ungrouping must bring it back.
        int top = drawing.getShapeCount();
        int picAt = pic.getShapeImpl().getZOrderPosition();
        v.setSelection(rect);
        v.objectBringToFront();
        // The picture was added last, so bringing rect to the front moves it to the picture's old
        // position, and sending it to the back puts it at position 1.
        assertEquals(picAt, rect.getShapeImpl().getZOrderPosition());
        v.objectSendToBack();
        assertEquals(1, rect.getShapeImpl().getZOrderPosition());

        v.addSelection(pic);
        assertEquals(2, v.getSelectedObjectCount());
        v.groupShapes();
        // the group takes the place of its two shapes and is the one selected object
        assertEquals(1, v.getSelectedObjectCount());
        assertEquals(top - 1, drawing.getShapeCount());
        v.ungroupShapes();
        assertEquals(2, v.getSelectedObjectCount());
        assertEquals(top, drawing.getShapeCount());
        // Removing one ungrouped member leaves the other selected and one object more than at the
        // start.
        v.removeObject(pic);
        assertEquals(1, v.getSelectedObjectCount());
        assertEquals(before + 1, objectCount(v));
    }

    @Test
    public void hyperlinkIsReadBackFromItsCells() throws Exception {
        View v = new View();
        assertEquals(0, v.getHyperlinks(0).length);  // a sheet without links
        v.addHyperlink(1, 1, 2, 2, "http://example.com/", 0, null);
        HyperLink link = v.getHyperlink(2, 2);
        assertEquals("http://example.com/", U.E_2.fromAPI(link.I()).getLinkString());
        assertEquals(1, v.getHyperlinks(0).length);
        // The query range (0,0)-(1,1) overlaps the link's cells only at (1,1), which is enough to
        // return it; (3,3)-(4,4) misses it.
        assertEquals(1, v.getHyperlinks(0, 0, 1, 1).length);
        assertEquals(0, v.getHyperlinks(3, 3, 4, 4).length);
        assertNull(v.getHyperlink(3, 3));
        v.removeHyperlink(link);
        assertNull(v.getHyperlink(2, 2));
    }

    @Test
    public void listValidationRefusesOtherEntries() throws Exception {
        View v = new View();
        v.setText(0, 3, "red");
        v.setText(1, 3, "green");
        // The range rule D1:D2, with its error box text, guards A1:A5; column B then gets an
        // inline list of x and y.
        v.setSelection(0, 0, 4, 0);
        DataValidation fromRange = v.CreateDataValidation();
        fromRange.I().setType(R.LD.eUser);
        fromRange.I().setFormula1("$D$1:$D$2");
        fromRange.I().setErrorBoxText("pick a colour");
        v.setDataValidation(fromRange);
        v.setSelection(0, 1, 4, 1);
        DataValidation inline = v.CreateDataValidation();
        inline.I().setType(R.LD.eUser);
        inline.I().setFormula1("\"x,y\"");
        v.setDataValidation(inline);

        assertEquals("$D$1:$D$2", v.getValidation(4, 0).I().getFormula1());
        // Row 5 is just past A1:A5, so it has no rule.
        assertNull(v.getValidation(5, 0));
        // "Green" is taken although D2 holds "green", so the list match here ignores case.
        v.setTextAsValue(2, 0, "Green");
        v.setTextAsValue(2, 1, "y");
        try {
            v.setTextAsValue(2, 0, "blue");
            fail("an entry outside the list was taken");
        } catch (CellException e) {
            // A refused entry in a rule that has error box text throws with that text as its
            // message.
            assertEquals("pick a colour", e.getMessage());
        }
        try {
            v.setTextAsValue(2, 1, "z");
            fail("an entry outside the list was taken");
        } catch (CellException e) {
        }
        // a refused entry leaves the cell as it was
        assertEquals("Green", v.getText(2, 0));
        assertEquals("y", v.getText(2, 1));
    }

    @Test
    public void conditionalFormatIsReadBackOnItsRange() throws Exception {
        View v = new View();
        v.setSelection(0, 0, 2, 2);
        ConditionFormat cf = v.CreateConditionFormat();
        // a cell-value format (type 1) with operator 5
        cf.I().setType((short) 1);
        cf.I().setOperator((short) 5);
        cf.I().setFormula1("10", 0, 0);
        v.setConditionalFormats(new ConditionFormat[] { cf });
        // The format set on A1:C3 is read back from B2 alone; formula1 read relative to (1,1) is
        // still "10", a constant with no references to shift.
        v.setSelection(1, 1, 1, 1);
        ConditionFormat[] read = v.getConditionalFormats();
        assertEquals(1, read.length);
        assertEquals(5, read[0].I().getOperator());
        assertEquals("10", read[0].I().getFormula1(1, 1));
        v.setSelection(4, 4, 4, 4);
        assertEquals(0, v.getConditionalFormats().length);
    }

    @Test
    public void groupingKeepsTheFirstMembersOwnAnchor() throws Exception {
        View v = new View();
        GRObject first = v.addObject((short) 1, 1, 1, 3, 3);
        GRObject second = v.addObject((short) 1, 5, 5, 8, 8);
        v.setSelection(first);
        v.addSelection(second);
        v.groupShapes();
        // the group grows to cover the second member, the first member's anchor does not
        R.HK group = (R.HK) first.getShapeImpl().getParentGroupShape().getClientAnchorReadOnly();
        R.HK own = (R.HK) first.getShapeImpl().getClientAnchorReadOnly();
        // The group spans rows 1 to 8 after taking in the second shape at rows 5 to 8, while the
        // first member's own anchor still ends at row 3, column 3.
        assertEquals(8, group.getRow2());
        assertEquals(3, own.getRow2());
        assertEquals(3, own.getCol2());
    }
}
