package S;

import BI.AC;
import BI.CC;
import BI.EI;
import BI.WD;
import BI.XF;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Drawing group of a book: registers its drawings, hands out drawing numbers and shape IDs,
 * keeps the image table and the fill patterns, and holds the lock of the drawing API.
 */
public class X_2 extends XF
{
    /** Copy subset of a clipboard copy of shapes (EI.getSubset()). */
    public static final Object COPY_SUBSET = new Object();

    /**
     * Images of the group. An image is stored once: adding an equal one gives its index.
     */
    public static class ImageTable
    {
        private final ArrayList<LZ> images = new ArrayList<LZ>();
        private final ArrayList<Integer> refs = new ArrayList<Integer>();

        /**
         * Images are matched by primary GUID with a linear search, so an equal image gives the
         * index of the first one stored. Nothing is removed, so indexes stay valid.
         */
        public int makeNewIndex(LZ image)
        {
            String guid = image.getPrimaryGUID();
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getPrimaryGUID().equals(guid))
                    return i;
            }
            images.add(image);
            // refs runs parallel to images, so an index means the same image in both lists. A new
            // image starts with no users.
            refs.add(0);
            return images.size() - 1;
        }

        public LZ getImage(int index)
        {
            return images.get(index);
        }

        /** Counts one more shape that uses the image. */
        void addRef(int index)
        {
            // The index must come from makeNewIndex; any other value throws
            // IndexOutOfBoundsException.
            refs.set(index, refs.get(index) + 1);
        }
    }

    public CZ m_client;
    public ImageTable m_imageTable = new ImageTable();
    public final S_2 m_cache = new S_2();
    private final ArrayList<II_2> drawings = new ArrayList<II_2>();
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * The highest drawing number handed out or read so far; new drawings number on from it.
     */
    private int lastDrawing;
    /** Raised by Z(): shape views lay themselves out again when it changed. */
    int m_layoutVersion;

    public X_2(CZ client)
    {
        m_client = client;
    }

    protected X_2(X_2 src, EI ei)
    {
        super(src, ei);
    }

    @Override
    protected BI.MB B(EI ei)
    {
        return new X_2(this, ei);
    }

    /**
     * The copied group shares the images (they don't change) and continues the drawing numbers.
     * Drawings register themselves when they are copied.
     */
    @Override
    protected void Z(BI.II_2 srcObj, EI ei)
    {
        X_2 src = (X_2) srcObj;
        m_client = (CZ) AC.getDstCopy(src.m_client, ei);
        m_imageTable = new ImageTable();
        // New lists share the same LZ objects. An image added later to either group is not seen by
        // the other.
        m_imageTable.images.addAll(src.m_imageTable.images);
        m_imageTable.refs.addAll(src.m_imageTable.refs);
        // The copy continues numbering from the source, so its new drawings don't reuse numbers
        // already in the copied drawings.
        lastDrawing = src.lastDrawing;
    }

    public void getLock()
    {
        lock.lock();
    }

    public void releaseLock()
    {
        // Does nothing when this thread holds no lock, so a surplus call doesn't throw. Nested
        // getLock calls need as many releases.
        if (lock.isHeldByCurrentThread())
            lock.unlock();
    }

    public CC getGroup()
    {
        return m_client.getGroup();
    }

    /**
     * A fresh copy context for copies of anchors and other values that need no mapping.
     */
    public EI getNullCopyInfo()
    {
        // A new context each call, so no mapping carries over between copies.
        return new EI();
    }

    public void addDrawing(II_2 drawing)
    {
        // Registering twice keeps a single entry.
        if (!drawings.contains(drawing))
            drawings.add(drawing);
    }

    /** Whether the drawing is registered in this group. */
    public boolean I(II_2 drawing)
    {
        return drawings.contains(drawing);
    }

    /** Takes the drawing out of the group. */
    public void Z(II_2 drawing)
    {
        drawings.remove(drawing);
    }

    /**
     * The shape layout of the group's drawings changed.
     */
    public void Z()
    {
        m_layoutVersion++;
    }

    /**
     * The shape-record factory of a new drawing, with the next drawing number.
     */
    public EZ I(EZ.Client client)
    {
        // Pre-increment: the first new drawing of an empty group gets 1.
        return new EZ(this, ++lastDrawing);
    }

    /**
     * The factory of a drawing read from a file with the given drawing number.
     */
    public EZ I(EZ.Client client, int drawingId, WD context)
    {
        // Keeps the maximum, so files read out of order never lower it. For example, reading 3 and
        // then 2 leaves 3, and the next new drawing gets 4.
        lastDrawing = Math.max(lastDrawing, drawingId);
        return new EZ(this, drawingId);
    }

    /**
     * The record of a shape read from a file with the given shape ID.
     */
    public SZ I(EZ factory, int shapeId, WD context) throws Exception
    {
        return factory.I(shapeId);
    }

    /**
     * The number of the shape in its drawing, used in default names.
     */
    public int I(JB shape)
    {
        // Only the low ten bits are kept, giving 0 to 1023. For example, ID 2049 gives 1.
        return shape.getID() & 1023;
    }
}
