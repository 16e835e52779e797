/*
 * Presents a C_2 value model as a Swing BoundedRangeModel: every getter and setter is forwarded to
 * the wrapped model, while change listeners are kept here. Setters notify no one; listeners hear
 * of a change only when changed is called, so whoever updates the model must call it afterwards.
 */
package II;

import CI.C_2;
import CI.Z_2;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class D_2 implements BoundedRangeModel, Z_2 {

    public D_2(C_2 model) {
        changeEvent = null;
        listenerList = new EventListenerList();
        this.model = model;
    }

    public C_2 getModel() {
        return model;
    }

    public int getValue() {
        return model.getValue();
    }

    public int getExtent() {
        return model.getExtent();
    }

    public int getMinimum() {
        return model.getMinimum();
    }

    public int getMaximum() {
        return model.getMaximum();
    }

    public void setValue(int value) {
        model.setValue(value);
    }

    public void setExtent(int value) {
        model.setExtent(value);
    }

    public void setMinimum(int value) {
        model.setMinimum(value);
    }

    public void setMaximum(int value) {
        model.setMaximum(value);
    }

    public void setValueIsAdjusting(boolean b) {
        model.setValueIsAdjusting(b);
    }

    public boolean getValueIsAdjusting() {
        return model.getValueIsAdjusting();
    }

    public void setRangeProperties(int value, int extent, int min, int max, boolean adjusting) {
        model.setRangeProperties(value, extent, min, max, adjusting);
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(javax.swing.event.ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(javax.swing.event.ChangeListener.class, l);
    }

    /**
     * EventListenerList stores class and listener in alternating slots, so the loop steps back two
     * at a time, last-added listener first; one ChangeEvent is created on first use and reused for
     * every later notification.
     */
    public void changed() {
        Object listeners[] = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == javax.swing.event.ChangeListener.class) {
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
    }

    protected transient ChangeEvent changeEvent;
    protected EventListenerList listenerList;
    /**
     * Source of all values; this adapter holds no range state of its own.
     */
    private final transient C_2 model;
}
