package B;

/**
 * Location of a chart label: automatic, or manual as fractions of the chart's size. The last
 * laid-out rectangle (twips) is kept for the conversion between the two.
 */
public class KC extends BI.FJ
{
    private boolean m_bManual;
    private PercentCoordinates m_coords = new PercentCoordinates();
    O.QZ m_laidOut = new O.QZ();

    /** Position and size as fractions of the chart's width and height. */
    public static class PercentCoordinates
    {
        double x, y, width, height;
        boolean valid;

        /**
         * Setting any one coordinate marks all four valid, so the others keep their old values,
         * which start at 0.
         */
        public void setX(double v) { x = v; valid = true; }
        public void setY(double v) { y = v; valid = true; }
        public void setWidth(double v) { width = v; valid = true; }
        public void setHeight(double v) { height = v; valid = true; }
    }

    /** A location that its holder may read and change. */
    public class RWLocation
    {
    }

    public KC()
    {
    }

    public void Z(BI.II_2 item, BI.EI context)
    {
        init((KC)item);
    }

    public void init(boolean initialize)
    {
        // The flag is ignored: this always goes back to automatic.
        D();
    }

    public void init(KC src)
    {
        m_bManual = src.m_bManual;
        // The source's coordinates and rectangle are copied into new objects, so the copy never
        // shares them and C() on one does not change the other.
        m_coords = new PercentCoordinates();
        m_coords.x = src.m_coords.x;
        m_coords.y = src.m_coords.y;
        m_coords.width = src.m_coords.width;
        m_coords.height = src.m_coords.height;
        m_coords.valid = src.m_coords.valid;
        m_laidOut = new O.QZ();
        m_laidOut.copy(src.m_laidOut);
    }

    /** Whether the location is manual and its coordinates are set. */
    public boolean Z()
    {
        return m_bManual && m_coords.valid;
    }

    /** Makes the location manual. */
    public void B()
    {
        m_bManual = true;
    }

    public PercentCoordinates C()
    {
        return m_coords;
    }

    /** Back to automatic. */
    public void D()
    {
        m_bManual = false;
        // After this, B() alone leaves Z() false until a coordinate is set again.
        m_coords.valid = false;
    }

    public RWLocation getRWLocation()
    {
        return new RWLocation();
    }

    /** The manual rectangle within a chart of the given size, or false when automatic. */
    boolean getRect(int width, int height, O.QZ rect)
    {
        if (!Z())
            return false;
        // The cast truncates toward zero: x 0.25 in a width of 4001 twips gives 1000.
        rect.setBounds((int)(m_coords.x * width), (int)(m_coords.y * height),
                       (int)(m_coords.width * width), (int)(m_coords.height * height));
        return true;
    }
}
