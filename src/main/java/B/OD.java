/*
 * Tracks a chart's current selection and a pending one: callers propose a selection with
 * setNewSelectable or checkAPISelection, and commitPending or applyPending makes it current. With
 * delete mode on, the current selection's handle rectangles are gathered in selectionRects and
 * shown by inverting them on the owner's device context or a given document, so inverting the same
 * rectangles again hides them. The owner OF supplies the chart view bounds, the device context,
 * redraw requests and selection-change notifications. The static helpers build handle rectangles,
 * each a 5-unit box around a point, for polygons, pie slices, paths, segments and rectangles.
 */
package B;

import BI.FJ;
import BI.OC;

import S.UC;

import com.mirafen.CellException;

public class OD extends FJ implements S.K_2
{
   //////////////////////////////////////////////////////////////////////////////
   OD(OF owner)
   {
      // deleteMode starts on, so handles are collected from the first selection; the pendingItem
      // field is a scratch rectangle set for invertSelectionRegion, unrelated to the pendingItem()
      // method.
      m_owner = owner;
      selectionRects = new O.RZ();
      pendingItem = new O.RZ();
      deleteMode = true;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public BI.MB B(BI.EI context)
   {
      throw new UnsupportedOperationException("Need to implement this?");
   }

   //////////////////////////////////////////////////////////////////////////////
   public void Z(BI.II_2 item, BI.EI context)
   {
      throw new UnsupportedOperationException("Need to implement this?");
   }

   //////////////////////////////////////////////////////////////////////////////
   public void cancelPendingSelections()
   {
      // Pending is reset to the current selection; a following applyPending then just drops it
      // when the selected item is unchanged.
      setNewSelectable(selection);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public boolean checkAPISelection(MD item)
   {
      // The item's type and API coordinates must all match the values stored by
      // setCurSelectedType, e.g. type, index 2 and sub-index -1, before it becomes pending.
      if (item.getSelectedType() == selectionType)
      {
         fillCoords(item);
         if (selectionCoords[0] == selectionIndex &&
             selectionCoords[1] == selectionSubIndex)
         {
            setNewSelectable(item);
            return true;
         }
      }
      return false;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void clearDrawingSelections()
   {
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void clearSelections(boolean form)
   {
      // Proposes no selection and applies it at once; form true inverts the changed handles, false
      // asks the owner for a repaint.
      setNewSelectable(null);
      applyPending(form);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void delete()
   {
      if (hasSelection())
      {
         // After the selection deletes itself, the selection falls back to the chart through
         // setChartSelection.
         selection.delete();
         setChartSelection();
      }
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public short getCurSelectedType()
   {
      return (hasSelection() ? selection.getSelectedType() : (short)0);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public short hitSizers(int _x, int _y, boolean chartSelection)
   {
      // Sizers count only for type 1 when chartSelection is set, or types 3 and 4 otherwise; the
      // first rectangle containing the point passes its index to LZ.getCursor, so the order
      // handles were added decides the cursor. Returns 0 when nothing is hit.
      short type = getCurSelectedType();
      boolean valid = (chartSelection ?
                          type == 1 :
                          (type == 3 ||
                           type == 4));
      if (valid)
      {
         int nrRects = selectionRects.getNrRects();
         for (short i = 0; i < nrRects; i++)
         {
            if (selectionRects.getRect(i).contains(_x, _y))
               return LZ.getCursor(i);
         }
      }
      return 0;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public boolean isChartSelection()
   {
      return (getCurSelectedType() == 1);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setChartSelection()
   {
      try
      {
         // Any throwable, including the OC thrown when nothing ends up pending, is swallowed,
         // leaving the current selection object unchanged.
         setCurSelectedType((short)1, -1, 
                            -1, false);
      }
      catch (Throwable e)
      {
      }
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public boolean isAPIMode()
   {
      return mode == 0;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public boolean isSelection()
   {
      return (getCurSelectedType() > 0);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setNewSelectable(MD selectable)
   {
      pendingSelection = selectable;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   void applyPending(boolean unselect)
   {
      // Nothing is redrawn when both the selection object and its item are identical to the
      // pending ones; a new item on the same selection object still counts as a change, since
      // selectionItem was captured at commit.
      if (selection == pendingSelection && selectionItem == pendingItem())
         pendingSelection = null;
      else
      {
         // Delete mode is forced on so the new selection's handles are collected.
         deleteMode = true;
         commitPending();
         // true inverts just the difference between old and new handles; false leaves repainting
         // to the owner.
         if (unselect)
            invertSelectionRegion();
         else
            m_owner.requestUpdate(2);
         m_owner.notifySelectionChanged();
      }
   }

   //////////////////////////////////////////////////////////////////////////////
   void invertSelection(O.L_2 document)
   {
      if (hasSelection())
      {
         // With delete mode off or an unpaintable selection the rectangle list is emptied, so a
         // later invertRegion draws nothing.
         if (deleteMode && selection.isSelectionPaintable())
         {
            // Rectangles are rebuilt from the current selection before inversion within the chart
            // view bounds.
            clearSelections();
            O.QZ bounds = drawingState().C();
            document.invert(selectionRects, 
                            bounds.x, bounds.y, bounds.width, bounds.height);
         }
         else
            selectionRects.clear();
      }
   }
   
   //////////////////////////////////////////////////////////////////////////////
   MD getSelection()
   {
      return selection;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   Object getSelectedItem()
   {
      return (hasSelection() ? selection.getSelectedItem() : null);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   int[] getCoords()
   {
      // Returns the shared selectionCoords array, which later fillCoords calls overwrite; copy it
      // to keep the values.
      return fillCoords(selection);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   String getTip()
   {
      return (hasSelection() ? selection.getSelectedTip() : null);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   UC getSelectionParams()
   {
      // Created on first use and reused afterwards.
      if (selectionParams == null)
         selectionParams = new UC(this);
      return selectionParams;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   Object pendingItem()
   {
      return (hasPending() ? pendingSelection.getSelectedItem() : null);
   }

   //////////////////////////////////////////////////////////////////////////////
   short getPendingType()
   {
      return (hasPending() ? pendingSelection.getSelectedType() : (short)0);
   }

   //////////////////////////////////////////////////////////////////////////////
   void reset(int _x, int _y, short selectMode)
   {
      // Drops any pending selection; mode 0 is what isAPIMode tests and 1 what isCopyMode tests.
      this.m_x = _x;
      this.m_y = _y;
      mode = selectMode;
      pendingSelection = null;
   }

   //////////////////////////////////////////////////////////////////////////////
   boolean isCombinedSelection()
   {
      short item = getCurSelectedType();
      short pending = getPendingType();
      // Order matters: current 9 with pending 11 combines, but current 11 with pending 9 does not.
      return ((item == 9 &&
               pending == 11) ||
              (item == 10 &&
               pending == 12) ||
              (item == 4 &&
               pending == 22));
   }

   //////////////////////////////////////////////////////////////////////////////
   boolean isLinkSelection()
   {
      short type = getCurSelectedType();
      return (type == 4 ||
              type == 22);
   }

   //////////////////////////////////////////////////////////////////////////////
   boolean isCopyMode()
   {
      return (mode == 1);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   void commitPending()
   {
      // selectionItem is taken from pendingItem() before pendingSelection is cleared; swapping
      // these lines would always store null.
      selection = pendingSelection;
      selectionItem = pendingItem();
      pendingSelection = null;
   }

   //////////////////////////////////////////////////////////////////////////////
   void invertSelectionRegion()
   {
   // =====================================================================
   // This handles clearing the rectangles from the screen when a new
   // object is selected.
   // =====================================================================
      pendingItem.copy(selectionRects);
      // The old handle rectangles wait in the scratch set while clearSelections recomputes them
      // for the new selection.
      clearSelections();
      // XOR keeps only rectangles in exactly one of the two sets; inverting those erases old
      // handles and draws new ones, while shared rectangles are left untouched instead of being
      // inverted twice.
      pendingItem.xor(selectionRects);
      invertRegion(pendingItem);
      pendingItem.clear();
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setCurSelectedType(short type, int index, 
                                  int cursorType, boolean pending)
      throws CellException
   {
      switch (type)
      {
         case 0:
            clearSelections(false);
            break;
         default:
            // These values are what checkAPISelection later compares against.
            selectionType = type;
            selectionIndex = index;
            selectionSubIndex = cursorType;
            // reset switches to mode 0 and drops any pending selection, so hasPending below
            // reflects only what happens in drawingState().I(null, this).
            reset(0, 0, (short)0);
            drawingState().I(null, this);
            // pending true commits with no redraw or notification; false goes through applyPending
            // with an owner repaint and notification; with nothing pending, OC is thrown.
            if (pending)
               commitPending();
            else if (hasPending())
               applyPending(false);
            else
               throw new OC();
            break;
      }
   }

   //////////////////////////////////////////////////////////////////////////////
   void setDeleteMode(boolean deleteMode)
   {
      this.deleteMode = deleteMode;
      // Turning on recomputes and inverts the handles to show them; turning off inverts the
      // existing ones once more to hide them, then forgets them.
      if (deleteMode)
      {
         clearSelections();
         invertRegion(selectionRects);
      }
      else
      {
         invertRegion(selectionRects);
         selectionRects.clear();
      }
   }

   //////////////////////////////////////////////////////////////////////////////
   int getSelectionIndex()
   {
      return selectionIndex;
   }

   //////////////////////////////////////////////////////////////////////////////
   int getSelectionSubIndex()
   {
      return selectionSubIndex;
   }

   //////////////////////////////////////////////////////////////////////////////
   short getSelectionType()
   {
      return selectionType;
   }
   
   public static void getSelRgn4MidPieSlice(O.RZ activeHandles, O.ZZ tPolygon)
   {
      // Uses the middle vertex, e.g. index 3 of 7 points or 4 of 8.
      int iHandle = tPolygon.npoints / 2;
      addPointHandle(activeHandles, tPolygon.xpoints[iHandle], 
                     tPolygon.ypoints[iHandle]);
   }

   public static void getSelRgn4PieSlice(O.RZ activeHandles, O.ZZ tPolygon)
   {
      // Needs at least two points. Handles go on the first two vertices and their midpoint, then
      // on the last vertex, the midpoint between first and last (x2 now holds the last point) and
      // the middle vertex; e.g. first (0,0) and last (100,40) put one at (50,20).
      int x1 = tPolygon.xpoints[0];
      int y1 = tPolygon.ypoints[0];
      int x2 = tPolygon.xpoints[1];
      int y2 = tPolygon.ypoints[1];
      addSegmentHandles(activeHandles, x1, y1, x2, y2, true, true);
      int iLast = tPolygon.npoints - 1;
      x2 = tPolygon.xpoints[iLast];
      y2 = tPolygon.ypoints[iLast];
      addPointHandle(activeHandles, x2, y2);
      addPointHandle(activeHandles, x1 + (x2 - x1) / 2, y1 + (y2 - y1) / 2);
      getSelRgn4MidPieSlice(activeHandles, tPolygon);
   }

   public static void getSelRgn4Polygon(O.RZ activeHandles, O.ZZ tPolygon)
   {
      // Visits vertices from last to first, one handle each.
      for (int iHandle = tPolygon.npoints; iHandle-- > 0; )
         addPointHandle(activeHandles, tPolygon.xpoints[iHandle], 
                        tPolygon.ypoints[iHandle]);
   }

   static void addPointHandle(O.RZ activeHandles, int x, int y)
   {
      // The box spans x-2 to x+3 and y-2 to y+3, so a point at (10,10) gets 8 to 13 on both axes.
      int xOff = x - 2;
      int yOff = y - 2;
      activeHandles.add(xOff, 
                        yOff, 
                        xOff + 5, 
                        yOff + 5);
   }

   static void addSegmentHandles(O.RZ activeHandles, O.TZ segment, 
                                 boolean drawCenterBox, boolean drawEndBoxes)
   {
      addSegmentHandles(activeHandles, segment.x1, segment.y1, segment.x2, 
                        segment.y2, drawCenterBox, drawEndBoxes);
   }

   static void addSegmentHandles(O.RZ activeHandles, int x1, int y1, 
                                 int x2, int y2, boolean drawCenterBox, 
                                 boolean drawEndBoxes)
   {
   // =====================================================================
   // Boxes at the endpoints and/or the middle of a line.
   // =====================================================================
      if (drawEndBoxes)
      {
         addPointHandle(activeHandles, x1, y1);
         addPointHandle(activeHandles, x2, y2);
      }
      // Integer halving rounds toward x1 for odd spans, e.g. 10 to 15 gives 12.
      if (drawCenterBox)
         addPointHandle(activeHandles, x1 + (x2 - x1) / 2, 
                                       y1 + (y2 - y1) / 2);
   }
   
   /**
    * bLimitedHandles drives the center boxes and bAreaOnly the end boxes. Needs at least two
    * points; with exactly two, only one segment gets handles.
    */
   static void addPathHandles(O.RZ activeHandles, O.CZ zfpath, 
                              boolean bLimitedHandles, boolean bAreaOnly)
   {
   // =====================================================================
   // Handles on the first and the last segment of the path.
   // =====================================================================
      addSegmentHandles(activeHandles, 
                        zfpath.xpoints [0], zfpath.ypoints [0], 
                        zfpath.xpoints [1], zfpath.ypoints [1], 
                        bLimitedHandles, bAreaOnly);
      if (zfpath.npoints > 2)
         addSegmentHandles(activeHandles, 
                           zfpath.xpoints [zfpath.npoints - 2], 
                           zfpath.ypoints [zfpath.npoints - 2], 
                           zfpath.xpoints [zfpath.npoints - 1], 
                           zfpath.ypoints [zfpath.npoints - 1], 
                           bLimitedHandles, bAreaOnly);
   }

   static void addQuarterHandle(O.RZ activeHandles, O.ZZ polylineOrGon)
   {
      // Integer arithmetic picks the vertex a quarter of the way along: 10 points give index 2, 3
      // points index 0.
      int quarterIndex = polylineOrGon.npoints * 25 / 100;
      addPointHandle(activeHandles, polylineOrGon.xpoints [quarterIndex], 
                     polylineOrGon.ypoints [quarterIndex]);
   }
   
   static void addRectHandles(O.RZ activeHandles, O.QZ rect)
   {
      addRectCornerHandles(activeHandles, rect);
      addRectTopBottomHandles(activeHandles, rect);
      addRectLeftRightHandles(activeHandles, rect);
   }
   
   static void addRectCenterHandle(O.RZ activeHandles, O.QZ rect)
   {
      addPointHandle(activeHandles, rect.midX(), rect.midY());
   }
   
   static void addRectCornerHandles(O.RZ activeHandles, O.QZ rect)
   {
   // =====================================================================
   // Draw corner boxes at the edges of a rectangle.
   // =====================================================================
      int left = rect.x;
      int top = rect.y;
      // right() - 1 and bottom() - 1 put the handles on the last column and row inside the
      // rectangle.
      int right = rect.right() - 1;
      int bottom = rect.bottom() - 1;
      addPointHandle(activeHandles, left, top);
      addPointHandle(activeHandles, right, top);
      addPointHandle(activeHandles, left, bottom);
      addPointHandle(activeHandles, right, bottom);
   }
   
   static void addRectTopBottomHandles(O.RZ activeHandles, O.QZ rect)
   {
   // =====================================================================
   // Draw middle of top and bottom boxes at the edges of a rectangle.
   // =====================================================================
      int avgX = rect.midX();
      addPointHandle(activeHandles, avgX, rect.y);
      addPointHandle(activeHandles, avgX, rect.bottom() - 1);
   }
   
   static void addRectInsetHandles(O.RZ activeHandles, O.QZ rect)
   {
   // =====================================================================
   // Handles on the rectangle shrunk by 3 on each side.
   // =====================================================================
      int iInset = 3;
      // The caller's rect is shrunk in place and grown back afterwards, so it ends unchanged but
      // differs during the call.
      rect.grow(-iInset, -iInset);
      addRectHandles(activeHandles, rect);
      rect.grow(iInset, iInset);
   }
   
   static void addRectLeftRightHandles(O.RZ activeHandles, O.QZ rect)
   {
   // =====================================================================
   // Draw handles at the middles of the left and right edges of a rectangle.
   // =====================================================================
      int avgY = rect.midY();
      addPointHandle(activeHandles, rect.x, avgY);
      addPointHandle(activeHandles, rect.right() - 1, avgY);
   }
   
   static void addRectsHandles(O.RZ localHandles, BI.S_2 rects)
   {
      // Only center handles, from the last rectangle to the first.
      for (int i = rects.getSize(); i-- > 0; )
      {
         O.QZ rect = (O.QZ)rects.getObject(i);
         addRectCenterHandle(localHandles, rect);
      }
   }
   
   private void clearSelections()
   {
      // Unlike clearSelections(boolean), this only rebuilds the handle list, left empty unless
      // delete mode is on and a selection exists.
      selectionRects.clear();
      if (deleteMode && hasSelection())
         selection.getSelectionRgn(selectionRects);
   }
   
   private int[] fillCoords(MD item)
   {
      // Both coordinates start at -1, so a null item, or one that sets neither, yields -1, -1.
      selectionCoords[1] = selectionCoords[0] = -1;
      if (item != null)
         item.getAPISelectionParams(selectionCoords);
      return selectionCoords;
   }
   
   private DB drawingState()
   {
      return m_owner.getChartView();
   }
   
   private void invertRegion(O.RZ rgn)
   {
      if (rgn.getNrRects() != 0)
      {
         // Inverted only when the owner has a device context; otherwise nothing is drawn.
         if (m_owner.ensureDC())
         {
            // The chart view's position and size bound the inversion, and the DC is released after
            // each use.
            m_owner.dc.invert(rgn, drawingState().x, drawingState().y, drawingState().width, drawingState().height);
            m_owner.releaseDC();
         }
      }
   }
   
   private boolean hasSelection()
   {
      return selection != null;
   }
   
   private boolean hasPending()
   {
      return pendingSelection != null;
   }

   public void drawingSelectionChanged()
   {
   }

   public S.II_2 getDrawing()
   {
      return m_owner.getActiveDrawing();
   }
   
   public int m_x;
   public int m_y;
   /**
    * Type, index and sub-index from the last setCurSelectedType call, compared by
    * checkAPISelection.
    */
   private short selectionType;
   private int selectionIndex;
   private int selectionSubIndex;
   
   private int[] selectionCoords = new int[2];
   private boolean deleteMode;
   /**
    * 0 as tested by isAPIMode, 1 by isCopyMode; set only by reset.
    */
   private short mode;
   private O.RZ selectionRects;
   /**
    * Item of the selection at commit time; applyPending compares it with the pending item to
    * notice a changed item on the same selection object.
    */
   private Object selectionItem;
   private MD selection;
   private OF m_owner;
   /**
    * Proposed selection not yet current; null when nothing is pending.
    */
   private MD pendingSelection;
   private O.RZ pendingItem;
   private UC selectionParams;
}
