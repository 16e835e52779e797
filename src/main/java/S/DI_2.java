/*
 * Wraps the drawing view of an L_2 client view and exposes its operations through the inner API
 * class. The constructor reads m_view, m_dgg and m_dgController from the client view, then builds
 * the API object. API methods take the lock from m_dgg, delegate to the outer methods, the active
 * drawing, m_view's selection or m_dgController, and release the lock. Cut, copy and paste act on
 * the text area when a single selected textbox is being edited, and on the shape selection
 * otherwise. Shape cut and paste first check that new shapes are allowed, record an undoable edit
 * when the controller wants one, and fire it after the clipboard work.
 */
package S;

import BI.AD;

import com.mirafen.CellException;

import java.io.InputStream;

public class DI_2 extends AD
{
    /**
     * Every API method locks on this object; the constructor takes it from m_view.Z.
     */
    public X_2 m_dgg;
    public WB m_view;
    /**
     * The constructor casts m_view.getController() to get this; drawing mode, selection mode and
     * undo-edit decisions all go through it.
     */
    public O_2 m_dgController;
    public L_2 m_clientView;

    // API
    private API apiImpl;

    /**
     * A non-static inner class, so each instance reaches the enclosing DI_2 and its fields.
     * Methods wrap their work in getLock and releaseLock and turn internal results into API
     * objects with getAPI.
     */
    public class API implements FI_2
    {
        /**
         * The JI_2 is reduced to its value, and the API anchor becomes the active drawing client's
         * anchor through getClientAnchor(null, anchor). The outer addShape then checks whether new
         * shapes are allowed before adding.
         */
        public XC addShape(JI_2 type, IB anchor) throws BI.D_2
        {
            getLock();
            try
            {
                return DI_2.this.addShape(type.getValue(),
                                                m_clientView.getActiveDrawing().getClient().
                                                    getClientAnchor(null, anchor)).getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * The anchor is converted the same way as in addShape, but the outer addPicture makes no
         * checkAllowNewShapes call.
         */
        public XC addPicture(byte[] picture, IB anchor) throws BI.D_2, BI.OC
        {
            getLock();
            try
            {
                return DI_2.this.addPicture(picture, m_clientView.getActiveDrawing().getClient().getClientAnchor(null, anchor)).getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        public XC addPicture(InputStream picture, IB anchor) throws BI.D_2, BI.OC
        {
            getLock();
            try
            {
                return DI_2.this.addPicture(picture, m_clientView.getActiveDrawing().getClient().getClientAnchor(null, anchor)).getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        public boolean isDrawingMode()
        {
            getLock();
            boolean ret = DI_2.this.isDrawingMode();
            releaseLock();
            return ret;
        }

        public void cancelDrawingMode()
        {
            getLock();
            DI_2.this.cancelDrawingMode();
            releaseLock();
        }

        public void clearSelection()
        {
            getLock();
            m_view.getSelection().clearSelection();
            releaseLock();
        }

        public void drawShape(JI_2 type) throws BI.D_2
        {
            getLock();
            try
            {
                DI_2.this.drawShape(type.getValue());
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * A missing id raises BI.OC instead of returning null, and the finally block releases the
         * lock on that throw too.
         */
        public XC findShape(int id) throws BI.OC
        {
            getLock();
            try
            {
                JB shape = m_clientView.getActiveDrawing().findShape(id);
                if (shape == null)
                {
                    throw new BI.OC();
                }
                return shape.getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        public XC findShape(String name) throws BI.OC
        {
            getLock();
            try
            {
                JB shape = m_clientView.getActiveDrawing().findShape(name);
                if (shape == null)
                {
                    throw new BI.OC();
                }
                return shape.getAPI();
            }
            finally
            {
                releaseLock();
            }
        }

        public EB findShapes(int[] filter)
        {
            getLock();
            EB api = m_clientView.getActiveDrawing().findShapes(filter).getAPI();
            releaseLock();
            return api;
        }

        public EB getAllShapes()
        {
            getLock();
            EB api = m_clientView.getActiveDrawing().getAllShapes().getAPI();
            releaseLock();
            return api;
        }

        /**
         * Forwards to m_dgg. Nested calls such as canEditCut into isAllowNewShapes and canEditCopy
         * take the lock again while the outer call still holds it.
         */
        public void getLock()
        {
            m_dgg.getLock();
        }

        /**
         * Unlike findShape, this returns the drawing's result directly, with no null check or
         * exception.
         */
        public XC getShape(int index)
        {
            getLock();
            try
            {
                return m_clientView.getActiveDrawing().getShape(index);
            }
            finally
            {
                releaseLock();
            }
        }

        public int getShapeCount()
        {
            getLock();
            int count = m_clientView.getActiveDrawing().getShapeCount();
            releaseLock();
            return count;
        }

        /**
         * HB.fromShapeRange converts the API range before grouping. The new group is then selected
         * through setSelection, which takes the lock again.
         */
        public XC groupShapes(EB shapeRange) throws BI.D_2, CellException
        {
            getLock();
            try
            {
                XC api = DI_2.this.groupShapes(HB.fromShapeRange(shapeRange)).getAPI();
                setSelection(api);
                return api;
            }
            finally
            {
                releaseLock();
            }
        }

        public boolean isAllowNewShapes()
        {
            getLock();
            boolean ret = DI_2.this.isAllowNewShapes();
            releaseLock();
            return ret;
        }

        /**
         * Returns the enclosing model without locking, because it only hands back a reference.
         */
        public DI_2 getDrawingModelImpl()
        {
            return DI_2.this;
        }

        /**
         * GZ.getEAutoShape maps the controller's short shape code to a JI_2.
         */
        public JI_2 getDrawingModeShape() throws CellException
        {
            getLock();
            JI_2 type = GZ.getEAutoShape(DI_2.this.getDrawingModeShape());
            releaseLock();
            return type;
        }

        public SI getDrawingModeType() throws CellException
        {
            getLock();
            SI type = GZ.getEShape(DI_2.this.getDrawingModeType());
            releaseLock();
            return type;
        }

        public EB getSelectedShapes()
        {
            getLock();
            // Builds a new HB around m_view's current selection on every call.
            EB api = new HB(m_view.getSelection()).getAPI();
            releaseLock();
            return api;
        }

        public boolean isSelectionMode()
        {
            getLock();
            boolean ret = DI_2.this.isSelectionMode();
            releaseLock();
            return ret;
        }

        public void setSelectionMode(boolean selectionMode)
        {
            getLock();
            DI_2.this.setSelectionMode(selectionMode);
            releaseLock();
        }

        public void releaseLock()
        {
            m_dgg.releaseLock();
        }

        /**
         * A range that is empty or reports !canRegroup is rejected with VB eNotSupportedByObject
         * before any change is made. Otherwise the regrouped result becomes the selection.
         */
        public XC regroupShapes(EB shapeRange) throws BI.D_2, VB, CellException
        {
            getLock();
            try
            {
                if (!shapeRange.canRegroup() || (shapeRange.getShapeCount() == 0))
                {
                    throw new VB(VB.eNotSupportedByObject);
                }
                XC api = DI_2.this.regroupShapes(HB.fromShapeRange(shapeRange)).getAPI();
                setSelection(api);
                return api;
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * The current selection type is used both for the permission check and for the selection
         * itself. If checkAllowSelection throws, the selection stays unchanged.
         */
        public void setSelection(XC shape) throws BI.D_2
        {
            getLock();
            try
            {
                JB _shape = JB.fromShape(shape);
                short selectionType = m_view.getSelection().getSelectionType();
                m_clientView.checkAllowSelection(_shape, selectionType);
                m_view.getSelection().setSelection(_shape, selectionType);
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * Walks the range from the last index down to 0, checking and then selecting each shape in
         * turn. For 3 shapes the order is 2, 1, 0. A failing check stops the loop with the higher
         * indices already selected.
         */
        public void setSelection(EB shapeRange) throws BI.D_2, CellException
        {
            getLock();
            short selectionType = m_view.getSelection().getSelectionType();
            int index = shapeRange.getShapeCount();
            while (index-- > 0)
            {
                JB shape = JB.fromShape(shapeRange.getShape(index));
                m_clientView.checkAllowSelection(shape, selectionType);
                m_view.getSelection().setSelection(shape, selectionType);
            }
            releaseLock();
        }

        public void ungroupShapes(EB shapeRange) throws BI.D_2, VB, CellException
        {
            getLock();
            try
            {
                // Only canUngroup is tested here; unlike regroupShapes, an empty range is not
                // rejected.
                if (!shapeRange.canUngroup())
                {
                    throw new VB(VB.eNotSupportedByObject);
                }
                DI_2.this.ungroupShapes(HB.fromShapeRange(shapeRange));
            }
            finally
            {
                releaseLock();
            }
        }

        /**
         * True only when the shape has a client textbox and the client controller reports that
         * textbox (m_ct) as being edited.
         */
        public boolean isEditText(XC shape)
        {
            getLock();
            JB _shape = JB.fromShape(shape);
            boolean ret = _shape.hasClientTextbox() && m_view.getClientController().isEditTextbox(_shape.m_ct);
            releaseLock();
            return ret;
        }

        public void endEditText(XC shape) throws BI.D_2
        {
            getLock();
            JB _shape = JB.fromShape(shape);
            // A shape whose H() is null is skipped without error.
            if (_shape.H() != null)
            {
                _shape.H().I().endEditTextbox();
            }
            releaseLock();
        }

        public void startEditText(XC shape) throws BI.D_2
        {
            getLock();
            JB _shape = JB.fromShape(shape);
            // Selection with type 5 must be allowed before editing starts; if the check throws,
            // editing never begins.
            m_view.C.checkAllowSelection(_shape, (short) 5);
            if (_shape.H() != null)
            {
                _shape.H().I().startEditTextbox();
            }
            releaseLock();
        }

        /**
         * Cut needs both permissions: new shapes must be allowed, and canEditCopy must see at
         * least one selected shape.
         */
        public boolean canEditCut()
        {
            getLock();
            boolean ret = (isAllowNewShapes() && canEditCopy());
            releaseLock();
            return ret;
        }

        public boolean canEditCopy()
        {
            getLock();
            boolean ret = m_view.getSelection().getSelectionCount() > 0;
            releaseLock();
            return ret;
        }

        public boolean canEditPaste()
        {
            getLock();
            boolean ret = DI_2.this.canEditPaste();
            releaseLock();
            return ret;
        }

        public void editCut() throws BI.D_2, CellException
        {
            getLock();
            try
            {
                // Text editing takes priority: when the single selected shape's textbox is in
                // edit, the text area cuts and the shape selection is left alone.
                if (isEditingTextbox())
                {
                    m_view.getClientController().getEditTextboxArea().cut(null);
                }
                else
                {
                    m_view.C.getActiveDrawingClient().checkAllowNewShapes();
                    // The edit is created before s.cut runs and fired only after the clipboard is
                    // set. If anything in between throws, no edit is fired.
                    TB tbeShapeIns = createInsDelShapeEdit(1073741826);
                    M_2 s = new M_2(m_view);
                    s.cut(m_view);
                    m_view.getAdapter().getClipboardAdapter().setContents(s);
                    fireUndoableEdit(tbeShapeIns);
                }
            }
            finally
            {
                releaseLock();
            }
        }

        public void editCopy()throws CellException
        {
            getLock();
            if (isEditingTextbox())
            {
                m_view.getClientController().getEditTextboxArea().copy(null);
            }
            else
            {
                M_2 s = new M_2(m_view);
                s.copy(m_view);
                m_view.getAdapter().getClipboardAdapter().setContents(s);
            }
            releaseLock();
        }

        /**
         * Outside text editing, the shape flavor is preferred. Any other clipboard content is read
         * as image flavor and pasted from its image bytes.
         */
        public void editPaste() throws BI.D_2, BI.OC, BI.UC
        {
            getLock();
            try
            {
                if (isEditingTextbox())
                {
                    m_view.getClientController().getEditTextboxArea().paste(null);
                }
                else
                {
                    m_view.C.getActiveDrawingClient().checkAllowNewShapes();
                    TB tbeShapeIns = createInsDelShapeEdit(1073741827);
                    M.F_2 c = m_view.getAdapter().getClipboardAdapter();
                    if (c.isDataFlavorSupported(M_2.eShapeFlavor))
                    {
                        M_2 s = (M_2)c.getContents(M_2.eShapeFlavor);
                        s.paste(m_view);
                    }
                    else
                    {
                        // canEditPaste reports true outside text editing only when the shape or
                        // image flavor is supported, so a caller that checks it first arrives here
                        // with image data.
                        M.A_2 a = (M.A_2)c.getContents(M.S_2.eImageFlavor);
                        M_2.pasteImage(m_view, a.getImageBytes());
                    }
                    fireUndoableEdit(tbeShapeIns);
                }
            }
            finally
            {
                releaseLock();
            }
        }
    }

    /**
     * The client view's lock is held while the drawing view, its Z and its controller are read and
     * the API object is built.
     */
    public DI_2(L_2 clientView)
    {
        this.m_clientView = clientView;
        clientView.getLock();
        m_view = m_clientView.getDrawingView();
        m_dgg = m_view.Z;
        m_dgController = (O_2)m_view.getController();
        createAPI();
        clientView.releaseLock();
    }

    /**
     * checkAllowNewShapes runs before the add, so if it throws, no shape is added.
     */
    public JB addShape(short type, A_2 anchor) throws BI.D_2
    {
        m_clientView.getActiveDrawingClient().checkAllowNewShapes();
        return m_clientView.getActiveDrawing().addAutoShape(type, anchor);
    }

    public JB addPicture(byte[] picture, A_2 anchor) throws BI.D_2, BI.OC
    {
        return m_clientView.getActiveDrawing().addPicture(picture, anchor);
    }

    public JB addPicture(InputStream picture, A_2 anchor) throws BI.D_2, BI.OC
    {
        return m_clientView.getActiveDrawing().addPicture(picture, anchor);
    }

    public void cancelDrawingMode()
    {
        m_dgController.cancelDrawingMode();
    }

    /**
     * Both the instance-creation and the copy overrides of AD throw UnsupportedOperationException.
     */
    @Override
    public final BI.MB newInstance(BI.EI ir)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void copy(BI.II_2 mbSource, BI.EI ir)
    {
        throw new UnsupportedOperationException();
    }

    public void createAPI()
    {
        apiImpl = new API();
    }

    public void drawShape(short type) throws BI.D_2
    {
        m_clientView.getActiveDrawingClient().checkAllowNewShapes();
        m_dgController.drawShape(type);
    }

    public JB groupShapes(HB shapeRange) throws BI.D_2, CellException
    {
        return shapeRange.groupShapes(m_view);
    }

    /**
     * Turns the permission check into a boolean: any Throwable, including an Error, yields false.
     */
    public boolean isAllowNewShapes()
    {
        boolean ret = true;
        try
        {
            m_clientView.getActiveDrawingClient().checkAllowNewShapes();
        }
        catch (Throwable t)
        {
            ret = false;
        }
        return ret;
    }

    /**
     * A negative mode type means no drawing mode. For example, -1 gives false and 0 gives true.
     */
    public boolean isDrawingMode()
    {
        return m_dgController.getDrawingModeType() >= 0;
    }

    public short getDrawingModeShape()
    {
        return m_dgController.getDrawingModeShape();
    }

    public short getDrawingModeType()
    {
        return m_dgController.getDrawingModeType();
    }

    public boolean isSelectionMode()
    {
        return m_dgController.isSelectionMode();
    }

    public void setSelectionMode(boolean selectionMode) {
        m_dgController.setSelectionMode(selectionMode);
    }

    /**
     * Accepts a null drawing. In that case only the clipboard flavors are tested, with no
     * selection or permission check; isAllowNewShapes is never consulted on this path.
     */
    public static boolean canEditPaste(DI_2 drawing, M.F_2 clipboardAdapter)
    {
        return isValidClipboardForEditPaste(drawing, clipboardAdapter);
    }

    public static boolean isValidClipboardForEditPaste(DI_2 drawing, M.F_2 clipboardAdapter)
    {
        return (drawing == null) ? isClipboardSupported(clipboardAdapter) : drawing.isValidClipboardForEditPaste();
    }

    private static boolean isClipboardSupported(M.F_2 clipboardAdapter)
    {
        return clipboardAdapter.isDataFlavorSupported(M_2.eShapeFlavor) ||
                clipboardAdapter.isDataFlavorSupported(M.S_2.eImageFlavor);
    }

    /**
     * Example: the clipboard holds the image flavor, nothing is selected,
     * m_view.C.canEditPasteShapes() is true and new shapes are allowed, so the result is true.
     */
    public boolean canEditPaste()
    {
        return (isValidClipboardForEditPaste() && isAllowNewShapes());
    }

    /**
     * During textbox editing, only the string flavor counts. Otherwise a non-empty selection or
     * m_view.C.canEditPasteShapes() is required before the shape and image flavors are tested.
     */
    public boolean isValidClipboardForEditPaste()
    {
        if (isEditingTextbox())
        {
            return m_view.getAdapter().getClipboardAdapter().isDataFlavorSupported(M.S_2.eStringFlavor);
        }
        else if ((m_view.getSelection().getSelectionCount() <= 0) &&
                !m_view.C.canEditPasteShapes())
        {
            return false;
        }
        return isClipboardSupported(m_view.getAdapter().getClipboardAdapter());
    }

    // true when exactly one shape is selected and its textbox is being edited
    private boolean isEditingTextbox()
    {
        UC selection = m_view.getSelection();
        return (selection.getSelectionCount() == 1) &&
            m_view.getClientController().isEditTextbox(selection.getSelection(0).m_ct);
    }

    /**
     * The controller object maps to this model; any other object is resolved by
     * m_view.getAPIObject.
     */
    public Object getAPIObject(Object obj)
    {
        Object ret;
        if (obj == m_dgController)
        {
            ret = this;
        }
        else
        {
            ret = m_view.getAPIObject(obj);
        }
        return ret;
    }

    public JB regroupShapes(HB shapeRange) throws BI.D_2, CellException
    {
        return shapeRange.regroupShapes(m_view);
    }

    public void ungroupShapes(HB shapeRange) throws BI.D_2, CellException
    {
        shapeRange.ungroupShapes(m_view);
    }

    /**
     * Returns null when the controller wants no undoable edit. Callers pass that null straight to
     * fireUndoableEdit.
     */
    private TB createInsDelShapeEdit(int action)
    {
        TB tbeShapeIns = null;
        if (m_dgController.wantsUndoableEdit())
        {
            tbeShapeIns = TB.getInsDelShapeEdit(m_view, action);
        }
        return tbeShapeIns;
    }

    private void fireUndoableEdit(TB tbe)
    {
        m_dgController.fireUndoableEdit(tbe);
    }
}
