/*
 * Pads a text area's line height. getFontMetrics wraps every metrics object Swing requests in
 * ControlFontMetrics, which adds lineSpacingBefore to the ascent and lineSpacingAfter to the
 * descent and passes width queries straight through. The setters only store values, and the
 * wrapper reads them on each call.
 */
package II;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JTextArea;

public class NI
  extends JTextArea
{
  /**
   * FontMetrics.getHeight sums leading, ascent and descent, so padding ascent by 3 and descent by
   * 2 turns a 16-pixel line into 21 pixels.
   */
  private class ControlFontMetrics
    extends FontMetrics
  {
    private FontMetrics metrics;
    
    public int getAscent()
    {
      return metrics.getAscent() + lineSpacingBefore;
    }
    
    public int getDescent()
    {
      return metrics.getDescent() + lineSpacingAfter;
    }
    
    public int getLeading()
    {
      return metrics.getLeading();
    }
    
    public int getMaxAdvance()
    {
      return metrics.getMaxAdvance();
    }
    
    public int charWidth(char c)
    {
      return metrics.charWidth(c);
    }
    
    public int bytesWidth(byte[] data, int off, int len)
    {
      return metrics.bytesWidth(data, off, len);
    }
    
    public int charsWidth(char[] data, int off, int len)
    {
      return metrics.charsWidth(data, off, len);
    }
    
    public int charWidth(int ch)
    {
      return metrics.charWidth(ch);
    }
    
    public ControlFontMetrics(FontMetrics metrics)
    {
      super(metrics.getFont());
      this.metrics = metrics;
    }
  }
  
  public FontMetrics getFontMetrics(Font font)
  {
    FontMetrics fontmetrics = super.getFontMetrics(font);
    return new ControlFontMetrics(fontmetrics);
  }
  
  public void setLineSpacingAfterAddition(int addition)
  {
    lineSpacingAfter = addition;
  }
  
  public void setLineSpacingBeforeAddition(int addition)
  {
    lineSpacingBefore = addition;
  }
  
  /**
   * Both paddings start at zero, so the wrapper reports unpadded metrics until a setter runs.
   */
  private int lineSpacingBefore = 0;
  private int lineSpacingAfter = 0;
}
