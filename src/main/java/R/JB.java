/*
 * Provides a drop-down list for a TJ view. View lays the model's items out in rows of equal
 * height, hilites the row under the pointer, and on release sets the model selection, hides itself
 * and tells the parent's listener. Controller falls back to a SelectMouser that sends moves to
 * hiliteSelection and releases to handleSelection. JB itself just holds the view and controller
 * pair.
 */
package R;

import BI.AD;
import BI.DB;

import O.L_2;

import java.awt.Point;

public class JB extends AD
{
   /**
    * Transient, so Java serialization leaves these out.
    */
   transient View parentView;  transient Controller controller;

   public JB(View v, Controller c)
   {
      super();  setViewController(v, c);
   }

   protected void setViewController(View v, Controller c)
   {
      parentView = v;  this.controller = c;
   }

   public static class Controller extends M.Q_2
   {
      protected SelectMouser selectMouser;

      protected boolean Z(M.X_2 mousers[])
      {
         // The base mousers get first chance; selectMouser goes into slot 0 only if none handled
         // the event and it hits.
         boolean handled = super.Z(mousers);
         if(!handled)
         {
            if(selectMouser.hit())
            {
               mousers[0] = selectMouser; handled = true;
            }
         }
         return handled;
      }

      public Controller(M.VI view)
      {
         // selectMouser is created here, so Z never sees it as null.
         super(view);  selectMouser = new SelectMouser(this);
      }
   }

   public static class SelectMouser extends M.X_2
   {
      O.QZ bounds = new O.QZ();

      public boolean up()
      {
         ((View)getView()).handleSelection(getX(), getY());  return true;
      }

      public boolean move()
      {
         ((View)getView()).hiliteSelection(getX(), getY());  return true;
      }

      public boolean wantMovesWithMouseUp()
      {
         return true;
      }

      public boolean hit()
      {
         A.getAdapter().getBounds(bounds);
         // y is shifted by bounds.y before the containment test, while x is used as is.
         return bounds.contains(getX(), getY() + bounds.y);
      }

      SelectMouser(Controller c)
      {
         super(c, (short)12, false);
      }
   }

   public static class View extends M.VI
   {
      protected TJ.View parentView;
      O.QZ itemBounds = new O.QZ();  /* painting temps */
      int        selection;
      int        itemHeight;
      O.T_2      selectedFont;

      /**
       * Measures row height with a UI font for the group's locale and copies the model's current
       * selection.
       */
      public void init()
      {
         BI.CC cm = getGroup();
         O.L_2 dc = getDrawContext();
         String fontName = DB.getUIFont(cm.getUILocale());
	      selectedFont.setFont(160, false, false, false, false, false, false, 
		      5, fontName, 0);
         dc.setFont(selectedFont, parentView.getPainter().M,
            parentView.getPainter().B);
         // Row height is the text height less one.
         itemHeight = dc.getTextHeight() - 1;
         release(dc);
         selection = getTextModel().getSelection();
      }

      public void cancel()
      {
         // The parent is notified before this view is destroyed.
         parentView.onCancel();  destroy();
      }

      O.L_2 getDrawContext()
      {
         return parentView.m_fcv.getAdapter().getDC();
      }

      public void release(O.L_2 dc)
      {
         parentView.m_fcv.getAdapter().release(dc);
      }

      TJ.Model getTextModel()
      {
         return (TJ.Model)getModel();
      }

      public int getHeight()
      {
         // Height of the whole list; getVisibleHeight covers only the shown rows.
         return getTextModel().getNumItems() * getItemHeight();
      }

      public int getItemHeight()
      {
         return itemHeight;
      }

      public int getNumRows()
      {
         int maxLines = getTextModel().getMaxLines();
         int numItems = getTextModel().getNumItems();
         // Rows shown are capped at maxLines and shrink to the item count, but never below 1:
         // maxLines 8 with 3 items gives 3, and 0 items gives 1.
         if(numItems < maxLines)
         {
            maxLines = numItems;
            if(maxLines == 0)
                maxLines = 1;
         }
         return maxLines;
      }

      public O.UI getPalette()
      {
         return parentView.getPalette();
      }

      public int getRow(int y)
      {
         // 1-based row, clamped to the item count. With itemHeight 15, y=32 gives 32/15+1=3, and
         // y=-20 gives 0, then 1. An empty list yields 0.
         int row = (y / getItemHeight()) + 1;
         if(row < 1)
             row = 1;
         else
             if(row > getTextModel().getNumItems())
                 row = getTextModel().getNumItems();
         return row;
      }

      public Point getSelectionPosition()
      {
         // Top of the selected row: selection 3 with itemHeight 15 gives y=30.
         return new Point(0, (selection - 1) * getItemHeight());
      }

      public int getVisibleHeight()
      {
         return getNumRows() * getItemHeight();
      }

      public void handleSelection(int x, int y)
      {
         // x is ignored, and the model is told to send its notice.
         getTextModel().setSelection(getRow(y), true /* = SendNotice */);
         setVisible(false);
         if(parentView.m_listener != null)
             parentView.m_listener.onSelection();
      }

      /**
       * Highlights the row under the given point.
       */
      public void hiliteSelection(int x, int y)
      {
         int row = getRow(y);
         // Repaints only when the row changes, not on every move.
         if(row != selection)
         {
            invalidate();  /* this view */
            selection = row;
         }
      }

      public void paint(O.L_2 dc, int x, int y, int w, int h)
      {
         dc.setPen(1);
         dc.setFill(1);
         // Every item is drawn plainly first; the selected one is then drawn again over it.
         for(int i = 1; i <= getTextModel().getNumItems(); i++)
             drawItem(dc, i, x, w, parentView.paintFont);
         // A selection of 0 means nothing is selected, and an empty list draws no hilite.
         if(selection > 0 && getTextModel().getNumItems() > 0)
         {
            /* not unselected or empty */

            /* selected item appears hilited */
            dc.setPen(74);    /* buttonsel */
            dc.setFill(73);   /* button */
            drawItem(dc, selection, x, w - 1, selectedFont);
         }
         super.paint(dc, x, y, w, h);
      }

      /**
       * Item is indexed 1 for first entry -
       * like the text model's item list.
       */
      void drawItem(O.L_2 dc, int item, int x, int w,
                      O.T_2 font)
      {
         // item is 1-based, so item 1 starts at y=0.
         itemBounds.setBounds(x, (item - 1) * getItemHeight(), w, 
            getItemHeight());
         dc.rectangle(itemBounds);
         // The text is inset 7 pixels, and only after the background rectangle has been drawn at
         // full width.
         itemBounds.x += 7;
         dc.setFont(font, parentView.getPainter().M, parentView.getPainter().B);
         dc.drawText(getTextModel().getItemText(item, true), itemBounds,
            0L);
      }

      public View(TJ.View parent, M.Z_2 props)
      {
         super(parent.getModel(), props);
         // parentView must be set before init(), which reads its painter and adapter.
         selectedFont = new O.T_2(props);  parentView = parent;  init();
	 O.T_2 font = parentView.paintFont;
	 // After init has measured the rows, selectedFont is replaced by an italic copy of the
	 // parent's paint font, which drawItem uses for the selected row.
	 selectedFont = new O.T_2(font);
         selectedFont.setItalic(true);
      }
   }
}
