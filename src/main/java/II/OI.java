/*
 * Borderless scroll pane that hosts a PI built from the same arguments and never shows scroll
 * bars. Listener registration, focus requests, focus state and view data are forwarded to that
 * inner PI rather than kept on the pane. setBoundsWithClip records a clip rectangle in parent
 * coordinates, and paint applies it while the pane's bounds stick out of it.
 */
package II;

import M.Z_2;

import O.QZ;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class OI
  extends JScrollPane
  implements CI.B_2
{
  private PI m_textArea;
  private transient Rectangle clipBounds = new Rectangle();
  
  public OI(Z_2 app, M.OI model, int forecolor)
  {
    m_textArea = new PI(app, model, forecolor);
    setViewportView(m_textArea);
    
    setBorder(BorderFactory.createEmptyBorder());
    // 21 and 31 are the Swing constants for never showing the vertical and horizontal bars.
    setVerticalScrollBarPolicy(21);
    setHorizontalScrollBarPolicy(31);
  }
  
  public PI getMFTextArea()
  {
    return m_textArea;
  }
  
  /**
   * Listeners go to the inner PI, not the pane. The null check covers calls made before the
   * constructor body assigns m_textArea, such as during superclass construction.
   */
  public void addFocusListener(FocusListener rec)
  {
    if (m_textArea != null) {
      m_textArea.addFocusListener(rec);
    }
  }
  
  public void removeFocusListener(FocusListener rec)
  {
    if (m_textArea != null) {
      m_textArea.removeFocusListener(rec);
    }
  }
  
  public void addKeyListener(KeyListener ml)
  {
    if (m_textArea != null) {
      m_textArea.addKeyListener(ml);
    }
  }
  
  public void removeKeyListener(KeyListener ml)
  {
    if (m_textArea != null) {
      m_textArea.removeKeyListener(ml);
    }
  }
  
  /**
   * Focus is also handed to the inner PI, and isFocus reports the PI's state rather than the
   * pane's.
   */
  public void requestFocus()
  {
    super.requestFocus();
    m_textArea.requestFocus();
  }
  
  public void destroy() {}
  
  public boolean isFocus()
  {
    return m_textArea.isFocus();
  }
  
  public void getBounds(QZ retval)
  {
    Rectangle rect = super.getBounds();
    retval.setBounds(rect.x, rect.y, rect.width, rect.height);
  }
  
  public Object getViewData()
  {
    return m_textArea.getViewData();
  }
  
  public void setViewData(Object value)
  {
    m_textArea.setViewData(value);
  }
  
  /**
   * The clip is stored together with the new bounds so the next paint uses both.
   */
  public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight)
  {
    clipBounds.setBounds(clipX, clipY, clipWidth, clipHeight);
    setBounds(x, y, width, height);
  }
  
  public void paint(Graphics g)
  {
    // Clipping applies only when the stored clip has nonzero width and height and does not already
    // contain the whole pane; otherwise painting is unchanged. The caller's clip is put back
    // afterwards, so the Graphics is returned as it came in.
    Shape clip = null;
    if (clipBounds.width != 0)
    {
      Rectangle bounds = getBounds();
      if (clipBounds.height != 0)
      {
        if (!clipBounds.contains(bounds))
        {
          clip = g.getClip();
          int clipDeltaX = clipBounds.x - bounds.x;
          int clipDeltaY = clipBounds.y - bounds.y;
          // Clip is converted to component coordinates; e.g. clip x 110 with bounds x 100 gives
          // delta 10 and width of the clip, at most the component width minus 10.
          g.setClip(clipDeltaX, clipDeltaY, Math.min(clipBounds.width, bounds.width - clipDeltaX),
                    Math.min(clipBounds.height, bounds.height - clipDeltaY));
        }
      }
    }
    super.paint(g);
    if (clip != null) {
      g.setClip(clip);
    }
  }
}
