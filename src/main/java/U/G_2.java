package U;

import R.CC;
import R.KK;
import R.YH;

import java.util.ArrayList;
import java.util.List;

/**
 * The hyperlinks of a sheet found in a cell range, in the sheet's order.
 */
public class G_2
{
    private final List<E_2> m_links = new ArrayList<>();
    // For single-cell links: the cell each link was on when the group was made (null for an
    // empty cell), so the link can follow that cell when it moves.
    private final List<CC> m_cells = new ArrayList<>();

    private G_2()
    {
    }

    /**
     * The links that intersect the range, or null when there are none.
     */
    public static G_2 getHyperlinks(YH sheet, int row1, int col1, int row2, int col2)
    {
        G_2 group = new G_2();
        for (int i = 0, n = sheet.getHyperlinkCount(); i < n; i++)
        {
            E_2 link = sheet.getHyperlink(i);
            if (link.getBounds().intersects(row1, col1, row2, col2))
            {
                group.m_links.add(link);
                // Keeps m_cells index for index with m_links. A null entry never matches in
                // moveLinkWithCell, so these links stay put.
                group.m_cells.add(null);
            }
        }
        return group.m_links.isEmpty() ? null : group;
    }

    /**
     * The links on one cell inside the range, each with the cell it is on, or null when there
     * are none. Used when cells are reordered, so the links move with their cells.
     */
    public static G_2 getSingleCellLinks(YH sheet, KK range)
    {
        G_2 group = new G_2();
        for (int i = 0, n = sheet.getHyperlinkCount(); i < n; i++)
        {
            E_2 link = sheet.getHyperlink(i);
            R.HK b = link.getBounds();
            int row = b.getRow1();
            int col = b.getCol1();
            // Only links on exactly one cell, with that cell inside the range. Links spanning
            // several cells are left out even when they overlap.
            if (row == b.getRow2() && col == b.getCol2()
                && row >= range.getRow1() && row <= range.getRow2()
                && col >= range.getCol1() && col <= range.getCol2())
            {
                group.m_links.add(link);
                // Null for an empty cell. Such a link cannot follow its cell.
                group.m_cells.add(sheet.getCell(row, col));
            }
        }
        return group.m_links.isEmpty() ? null : group;
    }

    public int getHyperlinkCount()
    {
        return m_links.size();
    }

    public E_2 getHyperlink(int index)
    {
        return m_links.get(index);
    }

    /**
     * Moves the links that were on the cell to (row, col). Links on empty cells cannot be told
     * apart, so a null cell moves nothing.
     */
    public void moveLinkWithCell(CC cell, int row, int col)
    {
        if (cell == null)
            return;
        for (int i = 0, n = m_cells.size(); i < n; i++)
        {
            // Compares the cell object itself, not its value. Every link recorded on that cell
            // moves, not just the first.
            if (m_cells.get(i) == cell)
                m_links.get(i).moveTo(row, col);
        }
    }
}
