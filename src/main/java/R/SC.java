/*
 * Tracks the in-cell editing state of one sheet view: which editor is active, an optional in-cell
 * text area, and an O.OI text model shared between editors. When changeEditor switches editors, it
 * copies the outgoing editor's text into the model through refreshText and pushes the model into
 * the incoming editor through applyText. Editing counts only while the active flag is set and an
 * editor is present. hasChanges compares the model with the showing editor's text and runs.
 */
package R;

import CI.D_2;

import M.OI;

import O.PI;

class SC implements TF, OI
{
    /**
     * Compared by identity to decide where text is read from and whether the in-cell area is
     * mirrored.
     */
    CI.A_2           nativeEditor;

    private CI.A_2           activeEditor;
    private DD       host;
    private O.OI      text;
    private D_2          inCellTextArea;
    /**
     * The editor last left by changeEditor; isNativeEditor checks this before the current editor.
     */
    private CI.A_2           previousEditor = null;
    /**
     * Reset to false on every editor switch.
     */
    boolean             committed;
    boolean             pending;
    int                 editRow;
    int                 editColumn;
    private boolean           active;

    /**
     * Temporarily store original selection of sheet.
     */
    private DD.SelectionState savedSelection;

    SC(final DD sheetView)
    {
        host = sheetView;
        text = new O.OI();
        savedSelection = sheetView.S();
    }

    CI.A_2 getActiveEditor()
    {
        return activeEditor;
    }

    void setActiveEditor(CI.A_2 editor)
    {
        activeEditor = editor;
    }

    public void rightClick(int x, int y)
    {

    }

    void setActive(boolean activity)
    {
        active = activity;
    }

    OG getOwner()
    {
        return host.H;
    }

    boolean isEditing()
    {
        return active && (activeEditor != null);
    }

    boolean isActiveInEditor()
    {
        // True only for the native editor or the in-cell text area.
        return isEditing() && ((activeEditor == nativeEditor) || (activeEditor == inCellTextArea));
    }

    boolean isFormula()
    {
        return isActiveInEditor()
            ? (activeEditor.charAt(0) == '=')
            : false;
    }

    boolean isNativeEditor()
    {
        // Once any switch has happened, this answers for the editor that was left, not the current
        // one.
        return ((previousEditor != null)
            ? (previousEditor == nativeEditor)
            : ((activeEditor != null) && (activeEditor == nativeEditor)));
    }

    boolean changeEditor(CI.A_2 editor)
    {
        // The in-cell area's inner native widget is treated as the area itself, so switching
        // between them is no change.
        if (inCellTextArea != null && editor == inCellTextArea.getNativeTextArea())
        {
            editor = inCellTextArea;
        }

        if (editor == activeEditor)
        {
            // false tells the caller that nothing was switched.
            return false;
        }

        if (activeEditor != null)
        {
            previousEditor = activeEditor;
            committed = false;
            // Must run before activeEditor is reassigned, because refreshText reads from the
            // current editor.
            refreshText();
        }
        activeEditor = editor;

        if (editor != null)
        {
            applyText(editor);
            // The incoming editor receives the model's text and reports to the host view.
            editor.addListener(host);
        }

        return true;
    }

    D_2 getInCellTextArea()
    {
        return inCellTextArea;
    }

    public D_2 getMFTextArea()
    {
        return getInCellTextArea();
    }

    public boolean isCellEdit()
    {
        return true;
    }

    public void requestFocus()
    {
        if (isEditing())
        {
            activeEditor.requestFocus();
        }
    }

    public boolean usesFontFormat()
    {
        return (isEditing() && (!isFormula()));
    }

    D_2 resolveTextArea(final D_2 inputCellEditor, final int focusType)
    {
        D_2 editor = inputCellEditor;
        if (editor == null)
        {
             // When no editor is supplied, one is created through the owner's adapter.
             editor = ((A_2)getOwner().getAdapter()).createInCellTextArea(host.getSSView(), this, focusType, false);
        }
        return editor;
    }

    D_2 ensureInCellTextArea(final CI.A_2 owner, final int focusType)
    {
        if (inCellTextArea == null)
        {
            inCellTextArea = resolveTextArea(null, focusType);
            // The null check means the area and its owner sync are wired up only once, until
            // clearInCellTextArea resets it.
            inCellTextArea.setWantsMouseEvents(false);
            inCellTextArea.addListener(host);

            if (owner != null)
            {
                inCellTextArea.addSync(owner);
                owner.addListener(host);
            }
        }

        return inCellTextArea;
    }

    void clearInCellTextArea()
    {
        if (inCellTextArea != null)
        {
            inCellTextArea.removeListener(host);
            inCellTextArea.removeAllListeners();
            inCellTextArea = null;
        }
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    void resetText(O.T_2 font)
    {
        setText("");
        setFont(font);
        setHorizontalAlignment(1);
        setWordWrap(true);
    }

    void setText(String newText)
    {
        text.setText(newText);
    }

    void setFont(O.T_2 font)
    {
        text.setFont(font);
    }

    void setRuns(PI runsEx)
    {
        // A null argument keeps the runs already in the model.
        if (runsEx != null)
        {
            text.setRuns(runsEx);
        }
    }

    void setHorizontalAlignment(int align)
    {
        text.setHorizontalAlignment(align);
    }

    void setVerticalAlignment(int align)
    {
        text.setVerticalAlignment(align);
    }

    void setWordWrap(boolean wrap)
    {
        text.setWordWrap(wrap);
    }

    void applyText(CI.A_2 editor)
    {
        if (editor instanceof D_2)
        {
            ((D_2)editor).set(text);
        }
        else
        {
            editor.setCheckedText(text.getText());
        }

        // Also pushes the text into the in-cell area when the native editor receives it, so the
        // two stay in step.
        if (editor == nativeEditor && inCellTextArea != null)
        {
            inCellTextArea.set(text);
        }
    }

    void selectRange(int start, int end)
    {
        activeEditor.select(start, end);
    }

    void refreshText()
    {
        // A hidden or missing editor leaves the model unchanged.
        if ((activeEditor != null) && activeEditor.isShowing())
        {
            if (activeEditor == nativeEditor)
            {
                if (inCellTextArea == null)
                {
                    text.setText(nativeEditor.getText());
                }
                else
                {
                    // When an in-cell area exists, the native editor's text is read from that
                    // area, not from the native widget.
                    inCellTextArea.get(text);
                }
            }
            else if (activeEditor == inCellTextArea)
            {
                inCellTextArea.get(text);
            }
            else if (activeEditor instanceof D_2)
            {
                ((D_2)activeEditor).get(text);
            }
            else
            {
                text.setText(activeEditor.getText());
            }
        }
    }

    PI getRuns()
    {
        return text.getRuns();
    }

    BI.T_2 getCharBuffer()
    {
        return text.getCharBuffer();
    }

    public static String getEditorText(CI.A_2 editor)
    {
        return editor.getText();
    }

    boolean hasChanges()
    {
        if ((activeEditor != null) && activeEditor.isShowing())
        {
            BI.T_2 buff = this.getCharBuffer();
            String field = SC.getEditorText(activeEditor);
            if (!buff.equals(field))
            {
                return true;
            }

            // When the text matches, the formatting runs decide whether anything changed.
            if (inCellTextArea != null)
            {
                PI current = getRuns();
                PI original = inCellTextArea.getRuns();
                return !current.equals(original);
            }
        }
        return false;
    }

    DD.SelectionState getSavedSelection()
    {
        return savedSelection;
    }
}
