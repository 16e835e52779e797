package S;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

/**
 * Shapes on the clipboard: copies of the selected shapes of a drawing view, which paste makes
 * into new shapes (with new IDs) of the active drawing.
 */
public class M_2 implements Transferable
{
    /** Flavour of shapes copied in this program. */
    public static final DataFlavor eShapeFlavor = flavor();

    private final ArrayList<JB> shapes = new ArrayList<JB>();
    private II_2 source;

    private static DataFlavor flavor()
    {
        try {
            // A JVM-local flavour passes the object itself within this JVM, without serializing
            // it.
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + M_2.class.getName(),
                null, M_2.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // A static initializer cannot throw a checked exception.
            throw new IllegalStateException(e);
        }
    }

    public M_2(WB view)
    {
        source = view.C.getActiveDrawing();
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { eShapeFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return eShapeFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        // The flavour's class is M_2, so the transferable is its own data.
        return this;
    }

    /** Keeps copies of the selected shapes. */
    public void copy(WB view)
    {
        UC selection = view.getSelection();
        // Paste maps the shapes from this drawing, so it is taken again with every copy.
        source = view.C.getActiveDrawing();
        shapes.clear();
        BI.EI ei = new BI.EI();
        ei.setSubset(X_2.COPY_SUBSET);
        for (int i = 0; i < selection.getSelectionCount(); i++)
            shapes.add((JB) selection.getSelection(i).clone(ei));
    }

    /** Keeps copies of the selected shapes and deletes them. */
    public void cut(WB view) throws com.mirafen.CellException
    {
        // Copy reads the selection before delete empties it.
        copy(view);
        view.getSelection().delete();
    }

    /**
     * Adds copies of the kept shapes to the active drawing and selects them.
     */
    public void paste(WB view) throws BI.D_2
    {
        II_2 dg = view.C.getActiveDrawing();
        // Checked before the selection is cleared, so a refused paste leaves the selection as it
        // was.
        dg.getClient().checkAllowNewShapes();
        view.getSelection().clearSelection();
        for (JB shape : shapes) {
            // Fresh copy info for each shape, so each paste gives new IDs and one shape's mappings
            // do not reach the next.
            BI.EI ei = new BI.EI();
            GZ.initCopyInfo(ei, source, dg);
            ei.setDstCopy(source.getPatriarchGroupShape(), dg.getPatriarchGroupShape());
            // The new records must be mapped before clone, which reads the mappings.
            newRecords(shape, dg, ei);
            JB copy = (JB) shape.clone(ei);
            dg.addShape(copy);
            view.getSelection().addSelection(copy, (short) 0);
        }
        // Layout is invalidated once, after all shapes are added.
        dg.invalidateObjLayout();
    }

    /** Gives the copies of the shape and of its children shape records with new IDs. */
    private static void newRecords(JB shape, II_2 dg, BI.EI ei)
    {
        // Recurses so that each child shape of a group gets a record of its own.
        ei.setDstCopy(shape.D, dg.getHandleFactory().I());
        if (shape instanceof DZ) {
            DZ group = (DZ) shape;
            for (int i = 0; i < group.getShapeCount(); i++)
                newRecords(group.getShapeImpl(i), dg, ei);
        }
    }

    /**
     * Adds a picture of the image bytes in its own size, at the selected shape or else at the
     * top left corner, and selects it.
     */
    public static void pasteImage(WB view, byte[] data) throws BI.D_2, BI.OC
    {
        II_2 dg = view.C.getActiveDrawing();
        LZ image = new LZ(data, false);
        O.LI at = new O.LI();
        JB focus = view.getSelection().getFocus();
        if (focus != null && focus.getClientAnchorReadOnly() != null)
            dg.getClient().getRectEMUs(focus.getClientAnchorReadOnly(), at);
        JB pict = dg.addPicture(data, dg.getClient().getClientAnchor(at.left, at.top,
            at.left + image.B, at.top + image.D));
        view.getSelection().setSelection(pict, (short) 0);
    }
}
