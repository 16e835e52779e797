/*
 * Implements a button shape with a field name. The constructor marks its model as type 2. The
 * nested Controller supplies a ClickerMouser whose down() tells the client controller about the
 * click, when that controller is a DD, and then fires the view's action. The nested View paints a
 * bevelled frame and draws the field name clipped to the button rectangle.
 */
package R;

import O.L_2;

import com.mirafen.GRObject;

/**
 * Represents a button.
 */
public class IJ extends TJ
{
   private String fieldName;
   private boolean modelReady = true;

   public IJ(YH book, EF group, S.A_2 shapeAdapter)
   {
      this(book, group, shapeAdapter, false);
   }

   public IJ(YH book, S.II_2 group, S.A_2 shapeAdapter, boolean isCopy)
   {
      super(book, group, shapeAdapter, (short)32765, isCopy);
      ((Model)getModel()).setType(2);
   }

   public String getFieldName()
   {
      return fieldName;
   }

   public void setFieldName(String name)
   {
      fieldName = name;
   }

   public static class Controller extends TJ.Controller
   {
      public TJ.ClickerMouser createClickerMouser() 
      {
         return new ClickerMouser(this);
      }

      public Controller(View v)
      {
         super(v);
      }
   }

   public static class ClickerMouser extends TJ.ClickerMouser
   {
      public boolean down() 
      {
         View v = (View)getView();

         // The controller is taken from the client of the view's adapter, not from this mouser.
         M.Q_2 c = ((S.WI.Adapter)v.getAdapter()).getClient().getController();

         // Gives up on the press if the view's shape isn't an IJ, so nothing is notified or fired.
         if(v.getFcView().getShape() instanceof IJ == false)
         {
            return false;
         }

         // Only DD controllers get the click notice, but actionPerformed runs in both cases.
         if(c instanceof DD)
             ((DD)c).notifyObjClicked(new GRObject(v.getFcView().getFcButton()));

         v.actionPerformed(getView());
         return true;
      }

      public boolean move() 
      {
         return super.move();
      }

      public boolean up() 
      {
         return super.up();
      }

      public boolean hit() 
      {
         return super.hit();
      }

      ClickerMouser(Controller controller)
      {
         super(controller);
      }
   }

   public static class View extends TJ.View
   {
      private BI.T_2 textBuffer = new BI.T_2();
      private O.UZ textExtent = new O.UZ();
      /**
       * Public and mutable; I() subtracts it from both width and height.
       */
      public static int kMargin = 2;

      public int getPaintFontColor()
      {
         // The label text is drawn in the combo-box model's button colour.
         return getComboBoxModel().getButtonColor();
      }

      public boolean hit(int x, int y)
      {
         int W = getViewRect().getWidth();
         int H = getViewRect().getHeight();
         // Local coordinates, half-open on the far edges: with W=50, x=49 hits and x=50 misses.
         return x >= 0 && y >= 0 && x < W && y < H;
      }

      public void paint(O.L_2 dc, int x, int y, int w, int h)
      {
         /* top edge */
         dc.fillWithColor(x + 1, y + 1, w - 1, 1, 67);
         /* left edge */
         dc.fillWithColor(x + 1, y + 1, 1, h - 1, 67);

         /* bottom edge */
         dc.fillWithColor(x + 1, y + h - 2, w - 2, 1, 72);
         /* right edge */
         dc.fillWithColor(x + w - 2, y + 1, 1, h - 2, 72);

         /* paint continuous rect in button color */
         dc.fillWithColor(x + 2, y + 2, w - 4, h - 4, 2);

         // The outer frame is drawn last, over the edge lines; the inner fill is inset 2 on each
         // side, so w=40, h=20 fills 36 by 16.
         dc.setFill(71);
         dc.frameRect(x, y, w, h);

         ZJ v = getFcView();
         // Nothing but the frame is drawn when the shape isn't an IJ.
         if(v.getShape() instanceof IJ == false)
            return;

         String name = v.getFcButton().getFieldName();

         // A null field name draws no label.
         if(name != null)
         {
            O.T_2 font = new O.T_2(getPaintFont());
            font.setSize((short)(100 * 2));
            dc.setFont(font);
            dc.setTextColor(getPaintFontColor());

            this.textBuffer.init(name);
            dc.getTextExtent(textBuffer, textExtent);
            // The clip is set to the button rectangle and restored afterwards, so the label can't
            // spill outside.
            dc.saveClip();
            dc.setClipRect(x, y, w, h);
            O.PZ r = new O.PZ(x, y, x + w, y + h);
            dc.drawText(textBuffer, r, 162L);        
            dc.restoreClip();
         }
      }

      protected int I(int fill)
      {
         // Always -1, whatever the fill argument.
         return -1;
      }

      protected int I()
      {
         // Passes width and height, each reduced by kMargin, together with getMaxSimpleSize to
         // L.Z_2.min.
         int cSize = L.Z_2.min(getViewRect().getWidth()
            - kMargin, getViewRect().getHeight() - kMargin, getMaxSimpleSize());
         return cSize;
      }

      private ZJ getFcView()
      {
         return (ZJ)m_fcv;
      }

      public View(HS shapeAdapter)
      {
         super(shapeAdapter);
      }
   }
}
