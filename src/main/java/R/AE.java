package R;

/**
 * The visible rows or columns of one pane of the sheet view, in pixels along that axis: the
 * pane runs from M to A, its heading band from O to P (empty when the pane shows no heading),
 * and one entry per visible line follows the heading. Hidden lines get no entry.
 */
public class AE
{
    /** One visible row or column: its index C, and pixel edges B (start) and Z (end). */
    public static class Line
    {
        /**
         * Edges are half-open: the line covers B up to, but not including, Z.
         */
        public int C, B, Z;

        /**
         * Never 0 for an entry, since layout gives hidden lines none.
         */
        public int I()
        {
            return Z - B;
        }
    }

    private final XA painter;
    private final boolean cols;
    /** Pane start, heading band start and end, end of heading (same as P), last pixel. */
    public int M, O, P, E, A;
    /** First index shown and number of visible lines. */
    public int G, z;
    /**
     * Entries are reused from one layout to the next; only the first z are current.
     */
    public Line[] J = new Line[0];

    AE(XA painter, boolean cols)
    {
        this.painter = painter;
        this.cols = cols;
    }

    /** Lays the lines out from index first, between start (heading first) and end. */
    void layout(int start, int heading, int end, int first, int max)
    {
        M = O = start;
        P = E = start + heading;
        // A is inclusive, so the pane covers start to end - 1.
        A = end - 1;
        G = first;
        z = 0;
        // The last line may run past end; the loop stops only once pos has reached end.
        for (int i = first, pos = P; i <= max && pos < end; i++) {
            int size = painter.px(i, cols);
            if (size == 0)
                continue;
            if (z == J.length)
                J = java.util.Arrays.copyOf(J, z * 2 + 16);
            Line line = J[z] != null ? J[z] : (J[z] = new Line());
            line.C = i;
            line.B = pos;
            line.Z = pos += size;
            z++;
        }
    }

    /** The last index of the axis. */
    public int D()
    {
        return cols ? 16383 : 1048575;
    }

    /** Whether the line is shown (not hidden). */
    public boolean I(int index)
    {
        return painter.px(index, cols) > 0;
    }

    /** The first index shown. */
    public int I()
    {
        return G;
    }

    /**
     * Puts the index of the line at pixel px into the cell. Past the last visible line the
     * index goes on over the lines beyond the pane. Before the first line the index is -1,
     * or with clamp the first index. Returns whether px lies on a line of the pane.
     */
    public boolean I(int px, LK cell, boolean clamp)
    {
        int index = -1;
        boolean hit = false;
        if (px < P) {
            if (clamp)
                index = G;
        } else {
            int i = 0;
            // Lines are in pixel order, so the first one ending after px holds it.
            while (i < z && J[i].Z <= px)
                i++;
            if (i < z) {
                index = J[i].C;
                hit = true;
            } else {
                // beyond the pane: keep counting with the sizes of the lines that follow
                int pos = z > 0 ? J[z - 1].Z : P;
                // With no visible lines, counting starts just before the first index G.
                index = z > 0 ? J[z - 1].C : G - 1;
                // Hidden lines add 0 pixels but still move the index; D() stops it at the axis
                // end.
                while (pos <= px && index < D())
                    pos += painter.px(++index, cols);
                // Past the visible lines, a pixel up to A still counts as on the pane.
                hit = px <= A;
            }
        }
        if (cols)
            cell.setCol(index);
        else
            cell.setRow(index);
        return hit;
    }
}
