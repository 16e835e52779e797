package S;

import O.PZ;
import O.XZ;

/**
 * View of one shape in a drawing view: lays out the shape's device rectangle from its anchor at
 * the view's scale, its geometry, rotation and flip transform, and its sizing and rotation
 * handles. Host views subclass it for shapes with views of their own (charts, controls).
 */
public abstract class LB
{
    /** Device rectangle of a shape. */
    public static class RC extends PZ
    {
        public boolean contains(int x, int y)
        {
            return ptInRect(x, y);
        }
    }

    /** Distance in pixels within which a handle is hit. */
    private static final int HANDLE = 4;

    private JB m_shape;
    private YZ m_outer;
    private final RC rc = new RC();
    /** The drawing group's layout version the rectangle was laid out for, -1 for none. */
    private int layoutVersion = -1;
    private YC geometry;
    private final O.IZ[] sizers = new O.IZ[9];
    private final O.IZ rotator = new O.IZ();
    public final PZ m_rcTextRect = new PZ();

    protected LB()
    {
        // Every slot, including the unused 0, gets a handle, so getSizers() never returns null
        // entries.
        for (int i = 0; i < sizers.length; i++)
            sizers[i] = new O.IZ();
    }

    /**
     * Starts showing the shape in the pane painter outer. Text editing goes through I(), so the
     * host's controller is not kept.
     */
    public void init(JB shape, boolean selected, YZ outer, JZ controller)
    {
        m_shape = shape;
        m_outer = outer;
        // -1 makes the next getRC() lay the rectangle out again for the new shape and painter.
        layoutVersion = -1;
        shape.addShapeView(this);
    }

    public void uninit()
    {
        // Checked, so uninit() before init() or twice in a row does nothing.
        if (m_shape != null)
            m_shape.removeShapeView(this);
        m_shape = null;
        m_outer = null;
    }

    /**
     * Text-box editing of the shape: it is selected for editing (selection type 5), and back to
     * a plain selection at the end.
     */
    public JZ I()
    {
        return new JZ() {
            public void startEditTextbox() throws BI.D_2
            {
                m_outer.m_view.getSelection().setSelection(m_shape, (short) 5);
            }

            public void endEditTextbox() throws BI.D_2
            {
                m_outer.m_view.getSelection().setSelection(m_shape, (short) 0);
            }
        };
    }

    public JB getShape()
    {
        return m_shape;
    }

    public YZ getPainter()
    {
        return m_outer;
    }

    /** The shape's rectangle in device pixels, laid out again when the layout changed. */
    public RC getRC()
    {
        // A new layout version of the drawing group makes every view lay out again, lazily and
        // only on its next access.
        if (layoutVersion != m_shape.m_dg.m_dgg.m_layoutVersion) {
            layoutVersion = m_shape.m_dg.m_dgg.m_layoutVersion;
            I(rc);
        }
        return rc;
    }

    /**
     * Puts the shape's rectangle in device pixels into rect: its place in EMUs (9525 per pixel
     * at 100%) at the view's scale.
     */
    public PZ I(PZ rect)
    {
        new BZ().getRectEMUs(m_shape, rect, true);
        // The scale is a long, so the products below are computed in long and large EMU values at
        // high scales do not overflow int. 952500 is 9525 EMUs per pixel times 100 percent: 952500
        // EMUs give 100 pixels at 100 and 50 pixels at 50.
        long scale = m_outer.m_view.C.getViewScale();
        rect.set((int) (rect.left * scale / 952500), (int) (rect.top * scale / 952500),
            (int) (rect.right * scale / 952500), (int) (rect.bottom * scale / 952500));
        return rect;
    }

    /** The outline of the shape relative to its rectangle. */
    public YC getShapeAdapter()
    {
        // Only shapes of type 1 use their auto-shape code; every other type gets outline 0. The
        // geometry object is rebuilt only when the kind changes, and otherwise only resized.
        short kind = m_shape.m_eType == 1 ? m_shape.m_eShape : 0;
        if (geometry == null || geometry.kind != kind)
            geometry = new YC(kind);
        PZ r = getRC();
        geometry.set(0, 0, r.getWidth(), r.getHeight());
        return geometry;
    }

    /**
     * The rotation and flips of the shape about the centre of its rectangle, or null when it
     * has neither.
     */
    public XZ getTransform()
    {
        double rotation = m_shape.getRotation();
        if (rotation == 0 && !m_shape.m_bFlipH && !m_shape.m_bFlipV)
            return null;
        PZ r = getRC();
        double cx = r.left + r.getWidth() / 2.0, cy = r.top + r.getHeight() / 2.0;
        XZ t = new XZ();
        // Moving the centre to the origin first and back last makes the rotation and flips turn
        // about the centre of the rectangle rather than the view origin.
        t.translate(cx, cy);
        t.rotate(rotation);
        t.scale(m_shape.m_bFlipH ? -1 : 1, m_shape.m_bFlipV ? -1 : 1);
        t.translate(-cx, -cy);
        return t;
    }

    /** The sizing handles: 1 top middle, clockwise to 8 top left (0 unused). */
    public O.IZ[] getSizers()
    {
        return sizers;
    }

    public O.IZ getRotator()
    {
        return rotator;
    }

    /** The host view paints the shape again, with its handles. */
    public void invalidate()
    {
        if (m_outer != null) {
            PZ r = new PZ(getRC());
            // Grown by the handle reach, and 18 pixels more up and down, so handles drawn outside
            // the rectangle are painted again too.
            r.inflate(HANDLE, HANDLE + 18);
            m_outer.m_view.invalidate(r);
        }
    }

    /** The shape is laid out and painted again. */
    public void invalidateView()
    {
        // The first call repaints the old rectangle. Once the layout is dropped, the second call's
        // getRC() lays out anew and repaints the new rectangle.
        invalidate();
        layoutVersion = -1;
        invalidate();
    }

    public void viewScaleChanged()
    {
        invalidateView();
    }

    /** Whether the view has a selection of its own inside the shape (a chart's). */
    public boolean isPrivateState()
    {
        return false;
    }

    /** Clears the view's own selection; a plain shape view has none. */
    public void clearPrivateState()
    {
    }

    public boolean isPaintOnTop()
    {
        return false;
    }

    public boolean isPaintOnBottom()
    {
        return false;
    }

    public boolean hit(int x, int y)
    {
        return getRC().ptInRect(x, y);
    }

    /** The handle at the point: 1 to 8 a sizer, 9 the rotator, 0 none. */
    public short hitSizers(int x, int y)
    {
        // Starts at 1 because slot 0 is unused. The test is a square of HANDLE pixels around each
        // handle, and sizers win over the rotator where they overlap.
        for (short i = 1; i < sizers.length; i++) {
            if (Math.abs(sizers[i].x - x) <= HANDLE && Math.abs(sizers[i].y - y) <= HANDLE)
                return i;
        }
        return Math.abs(rotator.x - x) <= HANDLE && Math.abs(rotator.y - y) <= HANDLE ? (short) 9 : 0;
    }

    /** The API object of an internal object of the view, or null when it has none. */
    public Object getAPIObject(Object token)
    {
        return null;
    }
}
