package V;

import java.util.ArrayList;

import R.HK;
import R.KK;
import R.YH;

/**
 * The row (type 1) or column (type 2) area of a pivot table. Its lines are the item
 * combinations that the table shows, one per row (row area) or per data column (column area);
 * each field has a label position across the lines. The lines are given by CJ's layout (I(...));
 * each line has a KD with the buttons of its items.
 */
public class PJ extends U_2
{
    private final short type;
    private final ArrayList<KD.Record> lines = new ArrayList<KD.Record>();
    private final ArrayList<KD> levels = new ArrayList<KD>();
    /** The first line's cell along the lines, and the first label cell across them. */
    private int first, labels;
    private LayoutInfo layoutInfo;

    PJ(CJ owner, short type)
    {
        super(owner, type);
        this.type = type;
    }

    @Override
    protected short getType()
    {
        return type;
    }

    /**
     * Takes the lines of a new layout: the items of each line, the row (row area) or column
     * (column area) of the first line, and the column or row of the first field's labels.
     */
    void I(ArrayList<K_2[]> items, int first, int labels)
    {
        // Lines and levels are rebuilt together, so lines.get(l) and levels.get(l) always describe
        // the same line.
        lines.clear();
        levels.clear();
        this.first = first;
        this.labels = labels;
        for (K_2[] line : items) {
            KD level = new KD();
            for (K_2 item : line) {
                // A position with no item gets no button, so a level may have fewer buttons than
                // field positions.
                if (item != null) {
                    level.add(item);
                }
            }
            // The record keeps the full array, nulls included, so itemAt can index it by field
            // position.
            lines.add(new KD.Record(line));
            levels.add(level);
        }
        // An empty area still spans one cell. With first 5 and 3 lines, last is 7; with labels 2
        // and 2 fields, end is 3; with no lines last is first, and with no fields end is labels.
        int last = first + Math.max(lines.size(), 1) - 1, end = labels + Math.max(G(), 1) - 1;
        for (int i = 0; i < G(); i++) {
            // Titles sit just before the first line, one per field position.
            if (type == 1) {
                C(first - 1, labels + i);
            } else {
                C(labels - 1, first + i);
            }
        }
        // The arguments swap between the types: for the row area lines run down the rows, for the
        // column area across the columns.
        if (type == 1) {
            // The first range starts one cell before the first line to take in the titles; the
            // other two start at the first line.
            Z(first - 1, labels, last, end);
            I(first, labels, last, end);
            K().set(first, labels, last, end);
        } else {
            Z(labels - 1, first, end, last);
            I(labels, first, end, last);
            K().set(labels, first, end, last);
        }
        layoutInfo = I(getSelectionArea(), G() > 0, G(), type == 1 ? 1 : 0, type == 1 ? 0 : 1,
                type == 1);
    }

    /** The number of lines. */
    protected int z()
    {
        // This always equals lines.size().
        return levels.size();
    }

    /** The buttons of the line. */
    protected KD B(int line)
    {
        return levels.get(line);
    }

    /** The offset of the first field position: the number of fields. */
    protected int M()
    {
        return G();
    }

    /** The item of the field shown in the line, or null. */
    K_2 itemAt(int line, JB field)
    {
        int pos = C(field);
        // Null for a field not in this area, a line out of range, or a position with no item.
        return pos < 0 || line < 0 || line >= lines.size() ? null : lines.get(line).I(pos);
    }

    @Override
    protected LayoutInfo getLayoutInfo(int i)
    {
        return layoutInfo;
    }

    @Override
    protected int getLayoutInfoCount()
    {
        return layoutInfo != null ? 1 : 0;
    }

    /** The field whose title or labels take the cell, or null. */
    @Override
    protected BF getField(int row, int col)
    {
        // Offsets from the first label cell across and the first line along; a negative offset
        // lies before them.
        int across = (type == 1 ? col : row) - labels;
        int along = (type == 1 ? row : col) - first;
        // Titles are checked first, since they lie outside the label block, one cell before the
        // first line.
        for (int i = 0; i < L().getAreaCount(); i++) {
            if (L().getArea(i).contains(row, col)) {
                return Z(i);
            }
        }
        // Inside the label block, the field is the one at the position across, whatever the line.
        return across >= 0 && across < G() && along >= 0 && along < lines.size()
            ? Z(across) : null;
    }

    /**
     * Writes the field titles and the item labels; a label is written where the line's item
     * or an outer item differs from the line before.
     */
    @Override
    protected void populateCells()
    {
        YH sheet = B();
        OB formats = Z().KI();
        for (int i = 0; i < G(); i++) {
            JB field = (JB)Z(i);
            HK title = L().getArea(i);
            sheet.setTextAndFormat(title.getRow1(), title.getCol1(), field.getName(),
                    formats.I(title.getRow1(), title.getCol1(), field), false);
        }
        for (int l = 0; l < lines.size(); l++) {
            // The first line always writes all its labels.
            boolean changed = l == 0;
            for (int i = 0; i < G(); i++) {
                K_2 item = lines.get(l).I(i);
                // Items are compared by identity. Once an outer position differs, every inner one
                // is written too, since changed is not reset within a line. For example, lines
                // (A,x), (A,y), (B,y) write A and x, then y, then B and y.
                changed |= item != lines.get(Math.max(l - 1, 0)).I(i);
                // A position with no item leaves its cell as it is.
                if (changed && item != null) {
                    int row = type == 1 ? first + l : labels + i;
                    int col = type == 1 ? labels + i : first + l;
                    sheet.setTextAndFormat(row, col, item.getName(),
                            formats.I(row, col, (JB)Z(i)), false);
                }
            }
        }
    }

    /** Adds the title rule of each field whose title the range covers. */
    @Override
    protected void getRules(VJ cachedFormats, KK r)
    {
        for (int i = 0; i < G(); i++) {
            // Only fields whose whole title area r contains get a rule.
            if (r.contains(L().getArea(i))) {
                cachedFormats.addRule(ZS.createFieldTitleRule(Z(), Z(i)));
            }
        }
    }
}
