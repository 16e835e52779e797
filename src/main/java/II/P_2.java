package II;

import R.JB;
import R.TJ;

import com.mirafen.AdapterPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * The drop-down list of a combo box: a popup below the box that shows the list view (m_ssPopup)
 * on a panel of its own, scrolled to the selected item.
 */
public class P_2 extends JPopupMenu
{
    public final static long serialVersionUID = 1L;

    public transient JB m_ssPopup;

    public P_2(TJ.View parent)
    {
        Q_2 adapter = new Q_2();
        AdapterPanel panel = new AdapterPanel(adapter);
        JB.View view = new JB.View(parent, adapter);
        JB.Controller controller = new JB.Controller(view);
        view.setController(controller);
        adapter.init(this, view, controller);
        m_ssPopup = new JB(view, controller);
        addPopupMenuListener(adapter);

        // the list is as wide as the box and shows its visible rows
        O.PZ box = parent.getViewRect();
        int width = box.getWidth();
        panel.setPreferredSize(new Dimension(width, adapter.getHeight()));
        JScrollPane scroll = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.getVerticalScrollBar().setUnitIncrement(Math.max(1, adapter.getScrollUnit()));
        Insets border = scroll.getInsets();
        scroll.setPreferredSize(new Dimension(width, adapter.getVisibleHeight() + border.top + border.bottom));
        scroll.getViewport().setViewPosition(adapter.getSelectionPosition());
        setLayout(new BorderLayout());
        add(scroll);

        M.Z_2 host = parent.m_fcv.m_ssView.getAdapter();
        Container c = host instanceof B_2 ? ((B_2) host).getContainer() : null;
        if (c != null && c.isShowing()) {
            setInvoker(c);
            Point p = c.getLocationOnScreen();
            setLocation(p.x + box.left, p.y + box.bottom);
        }
    }
}
