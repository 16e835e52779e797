/*
 * Connects a popup P_2 to a JB view and controller. init must run first, since the size and
 * selection getters read the view, and hiding the popup cancels the view under the group's lock.
 * destroy detaches this listener and empties the menu before clearing view and controller.
 */
package II;

import BI.CC;

import R.JB;

import java.awt.Point;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class Q_2
  extends B_2
  implements PopupMenuListener
{
  JB.View view;
  JB.Controller controller;
  P_2 popup;
  
  /**
   * popup is cleared first, so a second destroy, or one before init, does nothing.
   */
  public void destroy()
  {
    if (popup != null)
    {
      P_2 tmp = popup;
      popup = null;
      
      tmp.removePopupMenuListener(this);
      tmp.removeAll();
      tmp.m_ssPopup = null;
      
      view = null;
      controller = null;
      super.destroy();
    }
  }
  
  public int getHeight()
  {
    return view.getHeight();
  }
  
  public int getScrollUnit()
  {
    return view.getItemHeight();
  }
  
  public Point getSelectionPosition()
  {
    return view.getSelectionPosition();
  }
  
  public int getVisibleHeight()
  {
    return view.getVisibleHeight();
  }
  
  public void init(P_2 menu, JB.View view, JB.Controller controller)
  {
    super.init(view, controller);
    popup = menu;
    this.view = view;
    this.controller = controller;
  }
  
  public void popupMenuCanceled(PopupMenuEvent e) {}
  
  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
    CC group = getGroup();
    group.getLock();
    
    view.cancel();
    
    group.releaseLock();
  }
  
  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
  
  public void setVisible(boolean makeVisible)
  {
    popup.setVisible(makeVisible);
  }
}
