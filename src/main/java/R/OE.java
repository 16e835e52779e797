/*
 * Base for hooks attached to an XE range. A hook can make itself the range's controlling hook, and
 * a clear flag marks its state as stale. Subclasses supply onValidate, which validate runs after
 * beginValidate before resetting the flag. clear, invalidate, unhook and giving up control all set
 * the flag.
 */
package R;

public abstract class OE extends BI.FJ implements NE {

    private boolean validating = false;
    private boolean clear = false;

    private XE clearControllingHook;

    protected OE(XE SSRange) {
        clearControllingHook = SSRange;
    }

    public void clear() {
        super.clear();
        clear = true;
    }

    protected void Z(BI.II_2 thatObj, BI.EI ctxt) {

        // Copies the source's clear flag before the base class copies the rest.
        clear = ((OE) thatObj).clear;

        super.Z(thatObj, ctxt);
    }

    public final XE getSSRange() {
        return clearControllingHook;
    }

    public final void invalidate() {
        clear = true;
    }

    public final void invalidateSSRange() {
        clearControllingHook.setNeedsHooked();
    }

    public final boolean isControlling() {
        return clearControllingHook.getControllingHook() == this;
    }

    protected abstract void onValidate();

    /**
     * Acts only when the requested state differs from the current one. Giving up control also
     * marks this hook as clear.
     */
    protected final void setControlling(boolean value) {
        if (value != isControlling()) {
            if (value) {
                clearControllingHook.setControllingHook(this);
            } else {
                clearControllingHook.clearControllingHook();
                invalidate();
            }
        }
    }

    public final void unhook() {
        invalidate();
    }

    /**
     * onValidate runs on every call, whether or not clear is set. Afterwards clear is false and
     * validating is back to false.
     */
    public final void validate() {
        beginValidate();

        if (!clear || validating) {
            validating = false;
        }

        validating = true;
        onValidate();

        clear = false;

        validating = false;
    }

    // Called at the start of validate(); subclasses may override.
    protected void beginValidate() {

    }
}
