package II;

import java.awt.Container;

import javax.swing.ScrollPaneLayout;

/**
 * Layout of the edit bar's scroll pane: its vertical scrollbar moves by whole text rows.
 */
class II_2 extends ScrollPaneLayout
{
    public final static long serialVersionUID = 1L;

    II_2()
    {
    }

    public void layoutContainer(Container parent)
    {
        super.layoutContainer(parent);
        CI_2 bar = (CI_2) parent;
        int row = Math.max(1, bar.getRowHeight());
        bar.getVerticalScrollBar().setUnitIncrement(row);
        bar.getVerticalScrollBar().setBlockIncrement(Math.max(row, bar.getViewport().getHeight() / row * row));
    }
}
