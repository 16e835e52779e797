package CI;

import O.QZ;

/**
 * Editor of the in-cell and multi-font text: a text area (II.PI), optionally inside a scrolling
 * frame (II.OI) that is the control placed in the view. It loads and stores the view's text model
 * (characters, font runs and alignment) and lets other editors share its text.
 */
public class D_2 implements A_2
{
    /**
     * The area always exists; the frame is optional.
     */
    private final II.PI area;
    private final II.OI frame;

    /**
     * frame is null when the area itself is the control placed in the view.
     */
    public D_2(com.mirafen.CellAdapter adapter, II.PI area, II.OI frame)
    {
        this.area = area;
        this.frame = frame;
    }

    /** The control that is placed and shown in the view. */
    private java.awt.Component control()
    {
        // Placing, sizing and showing go to this control; text calls go to the area.
        return frame != null ? (java.awt.Component) frame : (java.awt.Component) area;
    }

    /**
     * Loads the text model: the characters with the first run's font, the other runs over their
     * character ranges, then the horizontal alignment.
     */
    public void set(O.OI text)
    {
        // A null text is loaded as empty, so the run ends below have a length to use.
        String chars = text.getText();
        if (chars == null)
            chars = "";
        O.PI runs = text.getRuns();
        // With no runs, the whole text takes text.getFont(0).
        int count = runs != null ? runs.getNumFonts() : 0;
        // Run 0 starts the text, so its font comes with setTxt and the loop starts at run 1.
        area.setTxt(chars, count > 0 ? runs.getFont(0) : text.getFont(0));
        for (int i = 1; i < count; i++)
        {
            int start = runs.getFontPos(i);
            // A run ends where the next starts; the last ends at the end of the text. Runs at 0, 3
            // and 7 over 10 characters give run 1 3..7 (length 4) and run 2 7..10 (length 3).
            int end = i + 1 < count ? runs.getFontPos(i + 1) : chars.length();
            // Runs of zero or negative length are skipped.
            if (end > start)
                area.setFnt(runs.getFont(i), start, end - start);
        }
        area.setHorzAlign(text.getHorizontalAlignment());
    }

    /**
     * Stores the characters, font runs and alignment of the area into the text model.
     */
    public void get(O.OI text)
    {
        String chars = area.getTxt();
        // A null text from the area is stored as empty.
        text.setText(chars != null ? chars : "");
        text.setRuns(area.getRuns());
        text.setHorizontalAlignment(area.getHorzAlign());
    }

    public O.PI getRuns()
    {
        return area.getRuns();
    }

    public II.PI getNativeTextArea()
    {
        return area;
    }

    /**
     * Makes peer show and edit the same text as this editor.
     */
    public void addSync(A_2 peer)
    {
        // The area is passed as the peer's model source, so the peer takes this editor's text, not
        // the other way round.
        peer.syncTo(area);
    }

    public void removeAllListeners()
    {
        area.removeAllListeners();
    }

    public String getText()
    {
        return area.getText();
    }

    public void setCheckedText(String text)
    {
        area.setCheckedText(text);
    }

    public char charAt(int offset)
    {
        return area.charAt(offset);
    }

    public int indexOf(char ch)
    {
        return area.indexOf(ch);
    }

    public void select(int start, int end)
    {
        area.select(start, end);
    }

    public void replaceSelection(String content)
    {
        area.replaceSelection(content);
    }

    public int getNumRows()
    {
        return area.getNumRows();
    }

    public boolean isShowing()
    {
        // Asked of the placed control, which is the frame when there is one.
        return control().isShowing();
    }

    public void addListener(E_2 listener)
    {
        area.addListener(listener);
    }

    public void removeListener(E_2 listener)
    {
        area.removeListener(listener);
    }

    public void syncTo(A_2 peer)
    {
        area.syncTo(peer);
    }

    public Object getNativeTextComponent()
    {
        return area.getNativeTextComponent();
    }

    public void setWantsMouseEvents(boolean wants)
    {
        area.setWantsMouseEvents(wants);
    }

    public boolean wantsMouseEvents()
    {
        return area.wantsMouseEvents();
    }

    public void cut(Object clipboard)
    {
        area.cut(clipboard);
    }

    public void copy(Object clipboard)
    {
        area.copy(clipboard);
    }

    public void paste(Object clipboard)
    {
        area.paste(clipboard);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        control().setBounds(x, y, width, height);
    }

    public void getBounds(QZ bounds)
    {
        // The bounds are those of the placed control.
        if (frame != null)
            frame.getBounds(bounds);
        else
            area.getBounds(bounds);
    }

    public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight)
    {
        // The clip applies to the placed control.
        if (frame != null)
            frame.setBoundsWithClip(x, y, width, height, clipX, clipY, clipWidth, clipHeight);
        else
            area.setBoundsWithClip(x, y, width, height, clipX, clipY, clipWidth, clipHeight);
    }

    public boolean isFocus()
    {
        // Focus is checked on the area, since the frame passes it on.
        return area.isFocus();
    }

    public void requestFocus()
    {
        // the frame passes the focus on to the area
        if (frame != null)
            frame.requestFocus();
        else
            area.requestFocus();
    }

    public void destroy()
    {
        // The area goes before the frame that holds it.
        area.destroy();
        if (frame != null)
            frame.destroy();
    }

    public Object getViewData()
    {
        // The view data lives on the area, with or without a frame.
        return area.getViewData();
    }

    public void setViewData(Object data)
    {
        area.setViewData(data);
    }
}
