/*
 * Wraps an attached adapter (B_2) in a Swing panel and forwards locking, layout, painting,
 * tooltips and destruction to it; attach gives the adapter this panel as its container. Painting
 * runs only on the event dispatch thread, under the AWT tree lock and then the adapter's lock;
 * calls from other threads become repaint requests. The panel also tracks focus from focus events,
 * keeps an untyped view-data object, and relays drag-drop events to a listener collection. The
 * no-argument constructor attaches no adapter, so init must run before any method that calls the
 * adapter without a null check.
 */
package com.mirafen;

import II.B_2;
import II.V_2;
import II.W_2;
import II.X_2;
import II.Y_2;

import M.RI;
import M.VI;

import O.QZ;
import O.UI;

import R.XK;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Base Panel to adapt CellTarget & UI events
 */
public class AdapterPanel extends JPanel implements CI.J_2, Y_2
{
    public final static long serialVersionUID = 1L;

    protected transient B_2 adapter;
    protected transient VI view;

    /**
     * Set and cleared only by processEvent on FOCUS_GAINED and FOCUS_LOST, and read by isFocus.
     */
    private transient boolean focus;
    /**
     * One instance shared by every panel and returned as-is by getInsets, so callers must not
     * change it.
     */
    private static Insets zeroInsets = new Insets(0, 0, 0, 0);
    private transient Object viewData;
    private X_2 dragDropListeners;

    public AdapterPanel(B_2 adapt)
    {
        // Both constructors create the collection, so drag-drop listeners can be added before an
        // adapter is attached.
        dragDropListeners = new X_2();
        init(adapt);
    }

    public AdapterPanel()
    {
        dragDropListeners = new X_2();
    }

    /**
     * Registering with ToolTipManager makes Swing ask getToolTipText(MouseEvent) as the mouse
     * moves; 288x216 is only a default that callers such as ChartPanel.create override.
     */
    protected void init(B_2 adapt)
    {
        this.attach(adapt);
        ToolTipManager.sharedInstance().registerComponent(this);
        this.setPreferredSize(new Dimension(288, 216));
    }

    public Insets getInsets()
    {
        // The insets taken up by a panel or view can cause the view to shift
        // relative to the canvas.  Although this is incorrect behaviour when
        // calculating the absolute coordinates from the image buffer, the
        // displayed image is correct.  This can result in a clickable region
        // of a hyper-link to not match the displayed region of the hyper-link.
        return zeroInsets;
    }

    public void getLock()
    {
        adapter.getLock();
    }

    public void releaseLock()
    {
        adapter.releaseLock();
    }

    public void destroy()
    {
        if (adapter != null)
            adapter.destroy();
    }

    public boolean isDestroyed()
    {
        // A panel with no adapter counts as not destroyed.
        return (adapter == null) ? false : adapter.isDestroyed();
    }

    public void doLayout()
    {
        // The adapter lays out first, then Swing lays out the child components.
        if (adapter != null) adapter.doLayout();
        super.doLayout();
    }

    public M.Z_2 getAdapter()
    {
        return adapter;
    }

    public void getBounds(QZ result)
    {
        Rectangle r = getBounds();
        // Copies the Swing bounds into the caller's QZ instead of returning a new object.
        result.setBounds(r.x, r.y, r.width, r.height);
    }

    public M.Q_2 getController()
    {
        return adapter.getController();
    }

    public VI getView()
    {
        return adapter.getView();
    }

    public boolean isFocus()
    {
        return focus;
    }

    public void paint(Graphics g)
    {
        // A call from another thread only schedules a repaint, so all drawing happens on the event
        // dispatch thread.
        if (!SwingUtilities.isEventDispatchThread())
        {
            this.repaint();
            return;
        }
        // Locks are taken in a fixed order, tree lock then adapter lock, and the finally releases
        // the adapter lock even when painting throws.
        synchronized (getTreeLock())
        {
            if (!isDestroyed())
            {
                try
                {
                    getLock();

                    // When the adapter reports no repaint, nothing is drawn for this call.
                    if (adapter.isRepaint())
                    {
                        // Order matters: validate lays out, the adapter paints the background
                        // content, children are drawn over it, and selections go last so they sit
                        // on top of the children.
                        validate();
                        adapter.paint(g);
                        super.paintChildren(g);
                        adapter.paintSelections(g);
                    }
                }
                finally
                {
                    releaseLock();
                }
            }
        }
    }

    public void repaint(long tm, int x, int y, int width, int height)
    {
        // Swing's other repaint overloads end up in this one, so the off-thread repaint in paint
        // is also dropped when there is no adapter or it refuses repaints.
        if (adapter != null && adapter.isRepaint())
        {
            super.repaint(tm, x, y, width, height);
        }
    }

    /**
     * The clip rectangle is ignored; only the bounds are applied.
     */
    public void setBoundsWithClip(int x, int y, int width, int height, int rx, int ry, int rw, int rh)
    {
        setBounds(x, y, width, height);
    }

    public String getToolTipText()
    {
        return (adapter != null) ? adapter.getToolTipText() : null;
    }

    public String getToolTipText(MouseEvent event)
    {
        return adapter.getToolTipText(event);
    }

    public void update(Graphics g)
    {
        // Skips the background clear that Swing's default update does before painting.
        paint(g);
    }

    protected void processEvent(AWTEvent e)
    {
        // track whether the view has focus
        switch (e.getID())
        {
            case FocusEvent.FOCUS_GAINED:
                // The flag is set before super dispatches the event, so focus listeners already
                // see the new value.
                focus = true;
                break;
            case FocusEvent.FOCUS_LOST:
                focus = false;
                break;
        }
        super.processEvent(e);
    }

    public boolean isManagingFocus()
    {
        return true;
    }

    public void setViewData(Object data)
    {
        this.viewData = data;
    }

    public Object getViewData()
    {
        return this.viewData;
    }

    protected void attach(B_2 adapt)
    {
        // absolute layout
        setLayout(null);
        // The field is set before setContainer so that callbacks from the adapter during
        // setContainer find it.
        this.adapter = adapt;

        adapt.setContainer(this);
    }

    public void addDragDropListener(W_2 listener)
    {
        dragDropListeners.add(listener);
    }

    public void removeDragDropListener(W_2 listener)
    {
        dragDropListeners.remove(listener);
    }

    public Cursor processDragDropEvent(V_2 event)
    {
        return dragDropListeners.fireEvent(event);
    }

    public UI getPalette()
    {
        return getView().getPalette();
    }

    public RI getUndoableEdit()
    {
        // Each call builds a new XK on getModelBook(), which returns null here; a subclass
        // supplies a book by overriding it.
        return new XK(getModelBook());
    }

    public RI getUndoableEdit(String label)
    {
        return new XK(getModelBook(), label);
    }

    protected R.RI getModelBook()
    {
        return null;
    }
}
