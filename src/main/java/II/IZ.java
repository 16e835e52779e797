package II;

import M.VI;

import O.QZ;

import com.mirafen.AdapterPanel;

import java.awt.Container;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Swing scrollbar of a view: tells the view of the panel it lies on each new value
 * (scrollbarChanged) and the end of a drag of its thumb (scrollbarReleased).
 */
public class IZ extends JScrollBar implements CI.S_2, AdjustmentListener {
    private final Container host;
    private transient Object viewData;
    private boolean adjusting;

    public IZ(Container host, boolean vertical) {
        super(vertical ? VERTICAL : HORIZONTAL);
        this.host = host;
        addAdjustmentListener(this);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
        VI view = host instanceof AdapterPanel ? ((AdapterPanel) host).getView() : null;
        if (view != null) {
            view.getLock();
            try {
                view.scrollbarChanged(this, e.getValue());
                if (adjusting && !e.getValueIsAdjusting()) {
                    view.scrollbarReleased(this);
                }
            } finally {
                view.releaseLock();
            }
        }
        adjusting = e.getValueIsAdjusting();
    }

    public void getBounds(QZ bounds) {
        bounds.setBounds(getX(), getY(), getWidth(), getHeight());
    }

    public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY,
            int clipWidth, int clipHeight) {
        setBounds(x, y, width, height);
    }

    public boolean isFocus() {
        return isFocusOwner();
    }

    public void destroy() {
        removeAdjustmentListener(this);
        if (getParent() != null) {
            getParent().remove(this);
        }
    }

    public Object getViewData() {
        return viewData;
    }

    public void setViewData(Object data) {
        this.viewData = data;
    }
}
