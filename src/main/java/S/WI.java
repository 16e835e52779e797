package S;

/**
 * Embedded object or form control shape (type 2): the base of the sheet's controls and charts.
 */
public class WI extends JB
{
    /**
     * The place of an embedded object read from a file: its drawing, shape record and group,
     * from which the object is then built.
     */
    public static class Stub
    {
        final II_2 m_dg;
        final SZ m_record;
        final DZ m_parent;

        public Stub(II_2 dg, int shapeId, DZ parent, BI.WD context) throws Exception
        {
            m_dg = dg;
            // The record is looked up now; an exception from the lookup passes out of the
            // constructor.
            m_record = dg.I(shapeId, context);
            m_parent = parent;
        }
    }

    /**
     * Host adapter of the view of a control: the mouse position and UI events of the host view.
     */
    public interface Adapter
    {
        public M.Z_2 getClient();

        public boolean wantsUIEvents();

        public int getMouseX();

        public int getMouseY();

        public void fireUIEvent(CI.K_2 event);

        public O.L_2 getDC();

        public void release(O.L_2 dc);
    }

    protected WI(WI copy, BI.EI copyInfo)
    {
        super(copy, copyInfo);
    }

    protected WI(II_2 dg, A_2 clientAnchor)
    {
        // Type code 2, the same as SI.eEmbeddedObject.
        super(dg, clientAnchor, (short) 2);
    }

    protected WI(II_2 dg, DZ parentGroup)
    {
        super(dg, parentGroup, (short) 2);
    }

    protected WI(Stub stub)
    {
        super(stub.m_dg, stub.m_record, stub.m_parent, (short) 2);
    }

    @Override
    protected BI.MB B(BI.EI copyInfo)
    {
        // A subclass must override this to be copied as its own class; this makes a plain WI.
        return new WI(this, copyInfo);
    }

    /**
     * A new control is white with a black outline, like a new auto shape.
     */
    public void initProperties()
    {
        O.UI palette = m_dg.m_dgg.m_client.getPalette();
        // Property 385 is the fill colour and 448 the line colour; palette entries 1 and 0 give
        // white and black.
        putInt((short) 385, GZ.getMsoColor(palette, 1));
        putInt((short) 448, GZ.getMsoColor(palette, 0));
    }
}
