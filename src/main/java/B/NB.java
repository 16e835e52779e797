package B;

import java.util.ArrayList;

/**
 * One of the four drawing layers of a chart view (background, plot, axes and labels, titles and
 * legend). It holds the laid-out items of its layer, paints them and hit-tests them.
 */
public class NB
{
    private final DB m_view;
    final ArrayList<DB.Item> m_items = new ArrayList<DB.Item>();

    NB(DB view)
    {
        m_view = view;
    }

    /** Paints the layer. */
    void I(O.L_2 dc)
    {
        // Items are painted in list order, so later items cover earlier ones.
        for (int i = 0; i < m_items.size(); i++)
            m_items.get(i).paint(dc);
    }

    /**
     * Paints the layer, or with no device context hit-tests it: in API mode the item that matches
     * the wanted selection, otherwise the last (topmost) item under the point becomes pending.
     */
    void I(O.L_2 dc, OD state)
    {
        if (dc != null)
        {
            I(dc);
            return;
        }
        // Every item is tried with no early exit, so a later match replaces an earlier one.
        for (int i = 0; i < m_items.size(); i++)
        {
            DB.Item item = m_items.get(i);
            if (state.isAPIMode())
                state.checkAPISelection(item);
            else if (item.contains(state.m_x, state.m_y))
                state.setNewSelectable(item);
        }
    }

    /** Lays the chart out again when it changed; the first layer does it for all. */
    void Z(O.L_2 dc)
    {
        if (m_view.F)
            m_view.layout(dc);
    }
}
