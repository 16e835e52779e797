package S;

import com.mirafen.CellException;

import java.awt.Color;
import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;

/**
 * Drawing view: the layer of a host view (C) that shows the drawings of a drawing group (Z),
 * with the host's drawing selection, the drawing controller, device contexts and the
 * clipboard.
 */
public class WB
{
    /** Services of the view: transforms and the clipboard. */
    public class Adapter
    {
        public O.XZ createTransform()
        {
            return new O.XZ();
        }

        /** The host view's clipboard, or one of the drawing layer without a host view. */
        public M.F_2 getClipboardAdapter()
        {
            M.VI host = hostView();
            // A static clipboard: every drawing layer without a host view shares this one.
            return host != null ? host.getAdapter().getClipboardAdapter() : s_clipboard;
        }
    }

    /**
     * A private clipboard, not the system clipboard.
     */
    private static final M.F_2 s_clipboard = new M.F_2(new Clipboard(WB.class.getName()));

    public final L_2 C;
    public final X_2 Z;
    private O_2 controller;
    private final Adapter adapter = new Adapter();
    /** Image the device contexts draw on when the host view has no component. */
    private BufferedImage image;

    public WB(X_2 dgg, L_2 view)
    {
        Z = dgg;
        C = view;
    }

    /**
     * The host view: the client view itself or the view of its controller.
     */
    private M.VI hostView()
    {
        // The view itself comes first, then its controller's view; null when neither exists.
        // invalidate then does nothing, and getDC and the clipboard fall back.
        if (C instanceof M.VI)
            return (M.VI) C;
        E_2 controller = C.getClientController();
        return controller instanceof M.MouserController ? ((M.MouserController) controller).getView() : null;
    }

    /** The host view paints the rectangle again. */
    void invalidate(O.PZ rect)
    {
        M.VI host = hostView();
        if (host != null)
            host.invalidate(rect);
    }

    public UC getSelection()
    {
        return C.getDrawingSelection();
    }

    public O_2 getController()
    {
        return controller;
    }

    public void setController(O_2 controller)
    {
        this.controller = controller;
    }

    public E_2 getClientController()
    {
        return C.getClientController();
    }

    public Adapter getAdapter()
    {
        return adapter;
    }

    public int getViewScale()
    {
        return C.getViewScale();
    }

    public O.UI getPalette()
    {
        return Z.m_client.getPalette();
    }

    /**
     * A device context on the host view's component at the view's scale, with the drawing
     * group's palette; give it back with release.
     */
    public P_2 getDC()
    {
        M.VI host = hostView();
        Object comp = host != null ? host.getAdapter().getMouseComponent() : null;
        java.awt.Graphics g = comp instanceof java.awt.Component ? ((java.awt.Component) comp).getGraphics() : null;
        // No component, or getGraphics returned null: drawing goes to a 1 x 1 image, which still
        // gives a context for measuring.
        if (g == null) {
            // Made once and reused by later calls.
            if (image == null)
                image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            g = image.getGraphics();
        }
        final O.UI palette = getPalette();
        // Colour numbers are looked up in the palette each time a colour is needed.
        P_2 dc = new P_2(g, c -> new Color(palette.getRGB(c)), false);
        // The view scale is set after construction and is fixed for this context.
        dc.setScale(getViewScale());
        return dc;
    }

    public void release(P_2 dc)
    {
        // Disposes the graphics; every getDC needs exactly one release.
        dc.dispose();
    }

    /**
     * The API object of an internal object: a shape's API, or what a view of a shape of the
     * active drawing makes of it.
     */
    public Object getAPIObject(Object obj)
    {
        // A shape answers for itself. Otherwise the first shape view of the active drawing that
        // knows obj wins; null when none does.
        if (obj instanceof JB)
            return ((JB) obj).getAPI();
        II_2 dg = C.getActiveDrawing();
        for (int i = 0; i < dg.getShapeCount(); i++) {
            LB view = dg.getShapeImpl(i).H();
            Object res = view == null ? null : view.getAPIObject(obj);
            if (res != null)
                return res;
        }
        return null;
    }

    /** The shapes are laid out again at the new scale. */
    public void viewScaleChanged()
    {
        Z.Z();
    }

    /**
     * Deletes the selected shapes, as one undoable edit.
     */
    public void deleteSelection() throws CellException
    {
        // TB copies the drawing when it is made, so it must be made before delete.
        TB edit = controller != null && controller.wantsUndoableEdit()
            ? TB.getInsDelShapeEdit(this, 1073741825) : null;
        getSelection().delete();
        if (controller != null)
            controller.fireUndoableEdit(edit);
    }

    /**
     * Paints the shape in rect of the device context (a printed page) through its painter: fill,
     * a picture's image, outline, and its text box through the client painter text. A hidden
     * shape, or one not to be printed on a printing context, is left out.
     */
    public void paint(P_2 dc, final JB shape, O.PZ rect, final G_2 text)
    {
        // The painter works on this copy; rect is left unchanged.
        final LB.RC rc = new LB.RC();
        rc.copy(rect);
        LB view = new LB() {
            public RC getRC()
            {
                return rc;
            }
        };
        // The text box is drawn through the given text painter.
        view.init(shape, false, new YZ(this, 0) {
            public G_2 getClientPainter()
            {
                return text;
            }
        }, null);
        B_2 painter = new B_2(this) {
            void paintOverlay(P_2 dc, LB view)
            {
                java.awt.Image img = null;
                try {
                    // ImageIO.read gives null for a format it has no reader for; nothing is then
                    // drawn.
                    if (shape instanceof JC && ((JC) shape).hasImage())
                        img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(((JC) shape).getImage()));
                } catch (java.io.IOException e) {
                    // an image ImageIO does not read is left out
                }
                if (img != null)
                    dc.drawImage(img, rc);
            }
        };
        // The text rectangle is needed before paint draws the text box.
        if (shape.hasClientTextbox())
            painter.computeTextRect(dc, view);
        painter.paint(dc, view);
        // Detaches the temporary view from the shape after painting.
        view.uninit();
    }
}
