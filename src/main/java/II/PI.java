/*
 * Styled text pane that converts between O.T_2 values and Swing attribute sets. It sizes fonts
 * from their height through the screen resolution and a percent scale, and converts back again for
 * getRuns and replaceSelection. Registered CI.E_2 listeners receive document changes, caret moves
 * and right-button releases. The first addListener hooks the pane up as its own document, caret
 * and mouse listener, and removing the last listener unhooks it. Delivery runs under the host's
 * lock, and null font arguments fall back to lastFont and then defaultFont.
 */
package II;

import CI.A_2;

import M.Z_2;

import O.PZ;
import O.QZ;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class PI
  extends JTextPane
  implements A_2, DocumentListener, CaretListener, MouseListener
{
  /**
   * Set and cleared by processEvent; caretUpdate only notifies while it is true.
   */
  private transient boolean focused;
  /**
   * Clip rectangle from setBoundsWithClip in parent coordinates; zero size means no extra
   * clipping.
   */
  private transient Rectangle clipBounds = new Rectangle();
  private transient B_2 host;
  /**
   * Set by setTxt and by setFnt at position 0; toAttributes uses it for null and getRuns starts
   * from it.
   */
  private transient O.T_2 lastFont = null;
  /**
   * Percent zoom where 100 is unscaled. It multiplies preferred sizes and pixel font sizes, and
   * divides sizes read back from attributes.
   */
  private transient int scale = 100;
  /**
   * -1 until screenResolution() first asks the toolkit, after which the value is cached.
   */
  private transient int screenResolution = -1;
  private transient O.T_2 defaultFont;
  private transient M.OI model;
  private transient O.T_2 inputFont = null;
  /**
   * -79 is the initial value, and applyParagraphAttributes treats it as unset for both fields.
   */
  private transient int topMargin = -79;
  private transient int horizontalAlign = -79;
  private transient boolean wantsMouse = true;
  private transient Object viewData;
  public static final long serialVersionUID = 1L;
  /**
   * Null while no listener is registered; when non-null, the pane is attached as document, caret
   * and mouse listener.
   */
  private transient Vector listeners;
  
  /**
   * initColors runs before any getColor call, including the one inside toAttributes. The
   * getLocalSansSerif value (200, color index 0) becomes both the typing attributes and the
   * component font.
   */
  public PI(Z_2 app, M.OI model, int forecolor)
  {
    setEtchedBorder();
    
    host = ((B_2)app);
    host.initColors();
    this.model = model;
    defaultFont = O.T_2.getLocalSansSerif(app, 200, false, false);
    defaultFont.setColor(new O.JZ(0));
    setCharacterAttributes(toAttributes(defaultFont), true);
    setFont(createFont(defaultFont));
    setBackground(host.getColor(forecolor));
  }
  
  /**
   * Returns '\0' when offset is outside the document, since the BadLocationException is swallowed.
   */
  public char charAt(int offset)
  {
    char c = '\000';
    try
    {
      c = getDocument().getText(offset, 1).charAt(0);
    }
    catch (BadLocationException e) {}
    return c;
  }
  
  public void destroy()
  {
    removeAllListeners();
  }
  
  public void getBounds(QZ retval)
  {
    Rectangle rect = super.getBounds();
    retval.setBounds(rect.x, rect.y, rect.width, rect.height);
  }
  
  /**
   * Scales the Swing size by the percent scale, rounding half up; at scale 150, 100 by 20 becomes
   * 150 by 30.
   */
  public Dimension getPreferredSize()
  {
    Dimension dim = super.getPreferredSize();
    if (scale != 100)
    {
      dim.width = ((int)((double)dim.width * scale / 100.0D + 0.5D));
      dim.height = ((int)((double)dim.height * scale / 100.0D + 0.5D));
    }
    return dim;
  }
  
  public int indexOf(char c)
  {
    return getText().indexOf(c);
  }
  
  public boolean isFocus()
  {
    return focused;
  }
  
  /**
   * Same clipping as the wrapping scroll pane: clip y 40 with bounds y 50 gives delta -10 and clip
   * height min(clip height, component height + 10).
   */
  public void paint(Graphics g)
  {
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
  
  /**
   * If the input attributes have no font family, the remembered inputFont is reapplied; otherwise
   * the current ones are remembered.
   */
  public void replaceSelection(String content)
  {
    if (getInputAttributes().getAttribute(StyleConstants.FontFamily) == null) {
      setInputFont(inputFont);
    } else {
      inputFont = fontFromAttributes(getInputAttributes());
    }
    // Selection ends are read before super.replaceSelection moves the caret.
    int selectionStart = Math.min(getCaret().getDot(), getCaret().getMark());
    int selectionEnd = Math.max(getCaret().getDot(), getCaret().getMark());
    super.replaceSelection(content);
    // When a selection was replaced and the input attributes now differ, the inserted text is
    // restyled with inputFont from the old selection start.
    if ((selectionStart != selectionEnd) && (inputFont != null) && (!inputFont.equals(fontFromAttributes(getInputAttributes()))))
    {
      setFnt(inputFont, selectionStart, content.length());
      setInputFont(inputFont);
    }
    setCaretPosition(getSelectionEnd());
  }
  
  public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipWidth, int clipHeight)
  {
    clipBounds.setBounds(clipX, clipY, clipWidth, clipHeight);
    setBounds(x, y, width, height);
  }
  
  /**
   * Routes setText through setTxt so the whole text takes lastFont's attributes instead of the
   * style at the caret.
   */
  public void setText(String s)
  {
    setTxt(s, lastFont);
  }
  
  /**
   * Replaces all text with one run styled by font, or by lastFont or defaultFont when null. Those
   * attributes then become the typing attributes and the component font. Returns false if any step
   * throws, possibly after the text was already removed.
   */
  public boolean setTxt(String text, O.T_2 font)
  {
    boolean result = true;
    try
    {
      AttributeSet attrset = toAttributes(font);
      StyledDocument doc = getStyledDocument();
      int len = doc.getLength();
      if (len > 0) {
        doc.remove(0, len);
      }
      doc.insertString(0, text, attrset);
      setCharacterAttributes(attrset, true);
      lastFont = font;
      setFont(createFont(font));
    }
    catch (Exception e)
    {
      result = false;
    }
    return result;
  }
  
  private int screenResolution()
  {
    if (screenResolution == -1) {
      screenResolution = getToolkit().getScreenResolution();
    }
    return screenResolution;
  }
  
  /**
   * Converts twips (1440 per inch) to pixels with scale folded in. At 96 dpi, 240 gives
   * 240*96/1440 = 16 pixels, or 32 at scale 200.
   */
  private int toPixels(int twips)
  {
    return scale != 100 ? (int)((double)twips * screenResolution() * scale / 144000.0D + 0.5D) : (int)((double)twips * screenResolution() / 1440.0D + 0.5D);
  }
  
  /**
   * Bold and italic map to Font style bits 1 and 2; underline and strikeout are carried only by
   * toAttributes.
   */
  private Font createFont(O.T_2 font)
  {
    if (font == null) {
      font = defaultFont;
    }
    int style = 0;
    if (font.getBold()) {
      style |= 0x1;
    }
    if (font.getItalic()) {
      style |= 0x2;
    }
    return new Font(font.getName(), style, toPixels(font.getHeight()));
  }
  
  /**
   * Unlike createFont, null falls back to lastFont before defaultFont. The color is host.getColor
   * of the O.T_2's color index.
   */
  private AttributeSet toAttributes(O.T_2 font)
  {
    if (font == null) {
      font = lastFont;
    }
    if (font == null) {
      font = defaultFont;
    }
    SimpleAttributeSet attrset = new SimpleAttributeSet();
    StyleConstants.setFontFamily(attrset, font.getName());
    StyleConstants.setFontSize(attrset, toPixels(font.getHeight()));
    StyleConstants.setBold(attrset, font.getBold());
    StyleConstants.setItalic(attrset, font.getItalic());
    StyleConstants.setUnderline(attrset, font.getUnderline());
    StyleConstants.setStrikeThrough(attrset, font.getStrikeout());
    StyleConstants.setForeground(attrset, host.getColor(font.getColor().getIndex()));
    return attrset;
  }
  
  /**
   * Replaces the attributes of length characters from position, where -1 means to the end of the
   * document. A change at 0 also becomes the new lastFont, typing attributes and component font.
   */
  public boolean setFnt(O.T_2 font, int position, int length)
  {
    boolean result = true;
    try
    {
      if (position == 0)
      {
        lastFont = font;
        setCharacterAttributes(toAttributes(font), true);
        setFont(createFont(font));
      }
      StyledDocument doc = getStyledDocument();
      if (length == -1) {
        length = doc.getLength();
      }
      doc.setCharacterAttributes(position, length, toAttributes(font), true);
    }
    catch (Exception e)
    {
      result = false;
    }
    return result;
  }
  
  private boolean applyParagraphAttributes()
  {
    try
    {
      SimpleAttributeSet attrset = new SimpleAttributeSet();
      StyleConstants.setSpaceAbove(attrset, topMargin != -79 ? topMargin : 0.0F);
      if (horizontalAlign != -79)
      {
        // Codes 1, 2, 3 and 5 map to left, center, right and justified. Any other code throws, so
        // nothing is applied and false is returned, though the field keeps the new value.
        switch (horizontalAlign)
        {
        case 1: 
          StyleConstants.setAlignment(attrset, 0);
          break;
        case 2: 
          StyleConstants.setAlignment(attrset, 1);
          break;
        case 3: 
          StyleConstants.setAlignment(attrset, 2);
          break;
        case 5: 
          StyleConstants.setAlignment(attrset, 3);
          break;
        default: 
          throw new Exception();
        }
      }
      else {
        StyleConstants.setAlignment(attrset, 0);
      }
      StyledDocument doc = getStyledDocument();
      // The one attribute set replaces earlier paragraph attributes across the whole document.
      doc.setParagraphAttributes(0, doc.getLength(), attrset, true);
    }
    catch (Exception e)
    {
      return false;
    }
    return true;
  }
  
  /**
   * Returns false both when the value is unchanged and when applying fails.
   */
  public boolean setTopMargin(int top)
  {
    if (topMargin != top)
    {
      topMargin = top;
      return applyParagraphAttributes();
    }
    return false;
  }
  
  public boolean setHorzAlign(int align)
  {
    if (align != horizontalAlign)
    {
      horizontalAlign = align;
      return applyParagraphAttributes();
    }
    return false;
  }
  
  public String getTxt()
  {
    String text;
    try
    {
      text = getStyledDocument().getText(0, getStyledDocument().getLength());
    }
    catch (Exception e)
    {
      text = null;
    }
    return text;
  }
  
  /**
   * The family name is matched case-insensitively against host.getAvailableFonts and takes that
   * list's spelling, or is kept as given.
   */
  private O.T_2 fontFromAttributes(AttributeSet attrset)
  {
    O.T_2 font = new O.T_2(host);
    String name = StyleConstants.getFontFamily(attrset);
    String[] available = host.getAvailableFonts();
    for (int i = 0; i < available.length; i++) {
      if (name.equalsIgnoreCase(available[i]))
      {
        name = available[i];
        break;
      }
    }
    font.setFontName(name);
    // Converts pixels back to twips through whole points. At 96 dpi, size 16 gives round(72*16/96)
    // = 12, times 20 = 240; at scale 200, size 32 gives 480, divided back to 240, matching
    // toPixels.
    int height = (int)(72.0D * StyleConstants.getFontSize(attrset) / screenResolution() + 0.5D) * 20;
    if (scale != 100) {
      height = (int)(height * 100.0D / scale + 0.5D);
    }
    font.setSize((short)height);
    font.m_bBold = StyleConstants.isBold(attrset);
    font.m_bItalic = StyleConstants.isItalic(attrset);
    font.m_bStrikeout = StyleConstants.isStrikeThrough(attrset);
    font.m_bUnderline = StyleConstants.isUnderline(attrset);
    font.setColor(new O.JZ(host.getPalette().getNearestPaletteIndex(StyleConstants.getForeground(attrset).getRGB(), -1)));
    
    return font;
  }
  
  /**
   * Walks the text one character at a time and records each point where the font changes. For
   * plain "ab" followed by bold "c", the result holds the plain font with the bold one added at
   * index 2.
   */
  public O.PI getRuns()
  {
    StyledDocument doc = getStyledDocument();
    int len = doc.getLength();
    O.PI result = new O.PI();
    AttributeSet prevattrs = null;
    O.T_2 prevfont = null;
    result.setFont(lastFont != null ? lastFont : defaultFont);
    if (len > 0) {
      for (int i = 0; i < len; i++)
      {
        Element c = doc.getCharacterElement(i);
        AttributeSet attrset = c.getAttributes();
        if (attrset != null) {
          if ((prevattrs == null) && (prevfont == null))
          {
            prevattrs = attrset;
            prevfont = fontFromAttributes(prevattrs);
            result.setFont(prevfont);
          }
          else if ((attrset != prevattrs) && (!attrset.isEqual(prevattrs)))
          {
            O.T_2 font = fontFromAttributes(attrset);
            if (!prevfont.equals(font))
            {
              prevfont = font;
              prevattrs = attrset;
              result.addFont(prevfont, i);
            }
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Unset or negative alignment reports 1, which applyParagraphAttributes treats as left.
   */
  public int getHorzAlign()
  {
    return horizontalAlign >= 0 ? horizontalAlign : 1;
  }
  
  public O.L_2 getDC()
  {
    O.L_2 dc = host.getDC(this, getGraphics(), true);
    dc.setScale(scale);
    return dc;
  }
  
  protected void processEvent(AWTEvent e)
  {
    switch (e.getID())
    {
    // 1004 and 1005 are the AWT focus-gained and focus-lost ids. The flag changes before
    // super.processEvent, so focus listeners already see it.
    case 1004: 
      focused = true;
      break;
    case 1005: 
      focused = false;
    }
    super.processEvent(e);
  }
  
  public boolean isManagingFocus()
  {
    return true;
  }
  
  public void setWantsMouseEvents(boolean wants)
  {
    wantsMouse = wants;
  }
  
  public boolean wantsMouseEvents()
  {
    return wantsMouse;
  }
  
  public void setViewData(Object value)
  {
    viewData = value;
  }
  
  public Object getViewData()
  {
    return viewData;
  }
  
  /**
   * Skips setText when the text is equal, avoiding remove and insert events and a restyle.
   */
  public void setCheckedText(String text)
  {
    if (!text.equals(getText())) {
      setText(text);
    }
  }
  
  private int indexOfListener(CI.E_2 listener)
  {
    if (listeners != null) {
      for (int i = 0; i < listeners.size(); i++) {
        if (listener == listeners.elementAt(i)) {
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * Repeat registration of the same object, judged by identity, is ignored.
   */
  public void addListener(CI.E_2 listener)
  {
    if (indexOfListener(listener) < 0)
    {
      if (listeners == null)
      {
        getDocument().addDocumentListener(this);
        addCaretListener(this);
        addMouseListener(this);
        listeners = new Vector();
      }
      listeners.addElement(listener);
    }
  }
  
  /**
   * Removing the last listener detaches the pane and resets listeners to null, the state before
   * any add.
   */
  public void removeListener(CI.E_2 listener)
  {
    if (indexOfListener(listener) >= 0)
    {
      listeners.removeElement(listener);
      if (listeners.size() < 1)
      {
        getDocument().removeDocumentListener(this);
        removeCaretListener(this);
        removeMouseListener(this);
        listeners = null;
      }
    }
  }
  
  public void removeAllListeners()
  {
    if (listeners != null)
    {
      while (listeners.size() > 0) {
        listeners.removeElementAt(0);
      }
      getDocument().removeDocumentListener(this);
      removeCaretListener(this);
      removeMouseListener(this);
      listeners = null;
    }
  }
  
  /**
   * Passes this pane, a type (1 change, 2 insert, 3 remove, 4 caret), offset and length. A
   * throwing listener stops delivery to the rest, but the exception is only printed and the host
   * lock is always released.
   */
  private void notifyListeners(int eventType, int offset, int length)
  {
    if (listeners != null) {
      try
      {
        host.getLock();
        for (int i = 0; i < listeners.size(); i++) {
          ((CI.E_2)listeners.elementAt(i)).update(this, eventType, offset, length);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      finally
      {
        host.releaseLock();
      }
    }
  }
  
  public void changedUpdate(DocumentEvent e)
  {
    notifyListeners(1, e.getOffset(), e.getLength());
  }
  
  public void insertUpdate(DocumentEvent e)
  {
    notifyListeners(2, e.getOffset(), e.getLength());
  }
  
  public void removeUpdate(DocumentEvent e)
  {
    notifyListeners(3, e.getOffset(), e.getLength());
    // When a removal at offset 0 empties the document, the caret goes to 0 and typing attributes
    // reset to lastFont or defaultFont, so new text is not styled like deleted text.
    if (e.getOffset() == 0)
    {
      String text = getTxt();
      if ((text == null) || (text.length() == 0))
      {
        setCaretPosition(0);
        setCharacterAttributes(toAttributes(null), true);
      }
    }
  }
  
  public void caretUpdate(CaretEvent e)
  {
    if (isFocus()) {
      // Length is mark minus dot, which is negative for a backward selection.
      notifyListeners(4, e.getDot(), e.getMark() - e.getDot());
    }
  }
  
  public void mouseClicked(MouseEvent e) {}
  
  public void mousePressed(MouseEvent e) {}
  
  public void mouseReleased(MouseEvent e)
  {
    if (listeners != null) {
      // Mask 4 is the right button. The model gets component coordinates only while listeners are
      // registered, and its exceptions are ignored.
      if ((e.getModifiers() & 0x4) != 0) {
        try
        {
          host.getLock();
          model.rightClick(e.getX(), e.getY());
        }
        catch (Exception exception) {}finally
        {
          host.releaseLock();
        }
      }
    }
  }
  
  public void mouseEntered(MouseEvent e) {}
  
  public void mouseExited(MouseEvent e) {}
  
  public int getNumRows()
  {
    return 1;
  }
  
  public Object getNativeTextComponent()
  {
    return this;
  }
  
  /**
   * Shares the peer's document, or a new empty one when peer is null, moving the document listener
   * so events come only from the current document.
   */
  public void syncTo(A_2 peer)
  {
    if (listeners != null)
      getDocument().removeDocumentListener(this);
    setDocument(peer != null ? ((JTextComponent)peer.getNativeTextComponent()).getDocument() : new DefaultStyledDocument());
    if (listeners != null)
      getDocument().addDocumentListener(this);
  }
  
  /**
   * Only stores the scale; existing text keeps its pixel sizes until fonts are applied again.
   */
  public void setScale(int scale)
  {
    if (scale != this.scale) {
      this.scale = scale;
    }
  }
  
  public PZ getBorderMargin()
  {
    PZ margin = new PZ();
    Insets borderInsets = getBorder().getBorderInsets(this);
    margin.set(borderInsets.left, borderInsets.top, borderInsets.right, borderInsets.bottom);
    
    return margin;
  }
  
  public void setEmptyBorder()
  {
    setBorder(BorderFactory.createEmptyBorder());
  }
  
  public void setEtchedBorder()
  {
    setBorder(BorderFactory.createEtchedBorder());
  }
  
  public void cut(Object obj)
  {
    cut();
  }
  
  public void copy(Object obj)
  {
    copy();
  }
  
  public void paste(Object obj)
  {
    paste();
  }
  
  public void setInputFont(O.T_2 font)
  {
    setCharacterAttributes(toAttributes(font), true);
  }
  
  /**
   * Orders and clamps the ends to the document length, then takes typing attributes from the
   * character before the start, unless its set has no font family.
   */
  public void select(int a, int b)
  {
    if (a > b)
    {
      int temp = b;
      b = a;
      a = temp;
    }
    if (a > getStyledDocument().getLength()) {
      a = getStyledDocument().getLength();
    }
    if (b > getStyledDocument().getLength()) {
      b = getStyledDocument().getLength();
    }
    super.select(a, b);
    if (a > 0)
    {
      StyledDocument doc = getStyledDocument();
      if (doc != null)
      {
        Element c = doc.getCharacterElement(a - 1);
        if (c != null)
        {
          AttributeSet attrset = c.getAttributes();
          if ((attrset != null) && (attrset.getAttribute(StyleConstants.FontFamily) != null)) {
            setCharacterAttributes(attrset, true);
          }
        }
      }
    }
  }
}
