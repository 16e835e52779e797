package CI;

import O.QZ;

/**
 * A control of the UI toolkit: placed by the views, with an optional clip, focus and a data slot
 * for the view that owns it.
 */
public interface B_2
{
    void setBounds(int x, int y, int width, int height);

    /**
     * Fills the given rectangle in place rather than returning a new one.
     */
    void getBounds(QZ bounds);

    /**
     * Places the control at x/y/width/height and paints it only inside the clip rectangle
     * clipX/clipY/clipWidth/clipHeight (given in the same coordinates).
     */
    void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight);

    boolean isFocus();

    void requestFocus();

    void destroy();

    Object getViewData();

    /**
     * A data slot for the owning view.
     */
    void setViewData(Object data);
}
