/*
 * Writes a DrawingML text body as XML into a StringWriter, from either an OI or a B.NZ text
 * object. Each writeTextContainer call stores its argument in source, which the font and colour
 * lookups read later, so those private writers depend on that call coming first. The output
 * follows a fixed order: body properties (anchor and rotation), an empty list style, then one
 * paragraph. That paragraph carries default run properties and one run per font segment. Colours
 * are written only through a colorSource that is a PK or a KC.
 */
package R;

import BI.VJ;

import O.OI;
import O.PI;
import O.QI;

import java.io.StringWriter;

public class OK {
  /**
   * This class writes text containers as defined in the DrawingML Schema
   */
  RI context;
  /**
   * The object being written. Each writeTextContainer overload sets it, and isDefaultFont,
   * getSourceFont and getDefaultColorIndex branch on its runtime type.
   */
  Object source;
  /**
   * Only PK or KC instances produce colour output in writeColor; with any other object, colour is
   * silently omitted.
   */
  Object colorSource;

  public OK(RI context, Object colorSource) {
    this.context = context;
    this.colorSource = colorSource;
  }

  /**
   * Unlike the B.NZ overload, this one wraps the body properties, list style and paragraph in an
   * xdr:txBody element.
   */
  public void writeTextContainer(OI text, StringWriter out) {
    source = text;
    out.write("<xdr:txBody>");
    writeBodyProperties(text.getStyle(), out);
    writeLstStyle(text, out);
    writeText(text, out);
    out.write("</xdr:txBody>");
  }

  /**
   * Copies the text and style into a temporary OI so the shared writers can be reused. Unlike the
   * OI overload, no txBody wrapper is written here. As in that overload, source is set so font and
   * colour lookups read from this object.
   */
  public void writeTextContainer(B.NZ text, StringWriter out) {
    source = text;
    OI tempText = new OI();
    String str = text.getText();
    if (str != null)
      tempText.getCharBuffer().append(str);
    tempText.getStyle().copy(text.getTextStyle(),null);
    writeBodyProperties(text.getTextStyle(), out);
    writeLstStyle(tempText, out);
    writeText(tempText, out);
  }

  /**
   * i is an RGB value already resolved through the context palette, not a palette index.
   */
  private void writeColor(int i, StringWriter out) {
    if (colorSource instanceof PK) {
      ((PK) colorSource).I(i, out);
    }
    if (colorSource instanceof KC) {
      ((KC) colorSource).I(i, out);
    }
  }

  private boolean isDefaultFont() {
    if (source instanceof B.NZ) {
      return ((B.NZ) source).isDefaultFont();
    }
    return false;
  }

  /**
   * Returns null for any source type other than B.NZ or OI, and writeDefaultRunProperties then
   * writes no defRPr element at all.
   */
  private O.T_2 getSourceFont() {
    if (source instanceof B.NZ) {
      return ((B.NZ) source).getFont();
    }
    if (source instanceof OI) {
      return ((OI) source).getFont(0);
    }
    // error
    return null;
  }

  /**
   * For an OI, the colour index comes from its first font (getFont(0)). Other source types fall
   * back to index 0.
   */
  private int getDefaultColorIndex() {
    if (source instanceof B.NZ) {
      return ((B.NZ) source).getFontColorIndex();
    }
    if (source instanceof OI) {
      return ((OI) source).getFont(0).getColor().getIndex();
    }

    // error
    return 0;
  }

  /**
   * Attributes are written only when the style is not automatic. A rotation value is multiplied by
   * rotationScale and negated, so an orientation value of 45 becomes rot="-2700000".
   */
  private void writeBodyProperties(QI style, StringWriter out) {
    out.write("<a:bodyPr");
    if (!style.isVerticalAlignmentAuto())
      out.write(" anchor=\"" + getAnchor(style.getVerticalAlignment()) + "\"");
    if (!style.isOrientationAuto()) {
      style.getOrientationType();
      out.write(" rot=\"" + -(int) (style.getOrientationValue() * rotationScale) + "\"");
    }
    out.write(">");
    out.write("</a:bodyPr>");
  }

  /**
   * Maps vertical alignment codes 0 to 4 to DrawingML anchor values; 255 and any other code give
   * null.
   */
  private String getAnchor(int i) {
    switch (i) {
      case 0:
        return "t";
      case 1:
        return "ctr";
      case 2:
        return "b";
      case 3:
        return "just";
      case 4:
        return "dist";
      case 255:
        return null;
    }
    return null;
  }

  private void writeLstStyle(OI txt, StringWriter out) {
    // write an empty element here
    out.write("<a:lstStyle/>");
  }

  /**
   * A text that VJ.isNullOrEmpty reports as empty is turned into "". writeParagraph then still
   * emits an a:p with its paragraph properties, but no runs.
   */
  private void writeText(OI txt, StringWriter out) {
    String str = txt.getText();
    if (VJ.isNullOrEmpty(str, false))
      str = "";
    writeParagraph(str, txt, out);
  }

  private void writeParagraph(String str, OI oi, StringWriter out) {
    // The context default font is the baseline each run font is compared against, to decide
    // whether that run needs its own rPr.
    O.T_2 oldFont = context.getDefaultFont();// this should be the rich text
    // cell's default font
    out.write("<a:p>");
    writeParagraphProperties(oi, out);
    QI style = oi.getStyle();
    if (VJ.isNotNullOrEmpty(str, false)) {
      // write each of the runs that we have here
      PI runs = style.getRuns();
      // Run i covers the text from getFontPos(i) up to the start of run i+1, and the last run
      // extends to the end. For example, "Hello world" with positions 0 and 6 gives "Hello " and
      // "world". Positions must be ascending and within the string, or substring throws.
      if (runs != null && runs.getNumFonts() > 0) {
        int count = runs.getNumFonts();
        for (int i = 0; i < count; i++) {
          int pos = runs.getFontPos(i);
          String substr;
          if (i == count - 1) {
            substr = str.substring(pos);
          }
          else {
            substr = str.substring(pos, runs.getFontPos(i + 1));
          }
          writeRun(oi, oldFont, runs.getFont(i), substr, out);
        }
      }
      else {
        // simple run of text has no style
        writeRun(oi, oldFont, null, str, out);
      }
    }
    out.write("</a:p>");
  }

  /**
   * algn is written only for a non-automatic horizontal alignment, and rtl="1" only when the
   * reading order is 2. The default run properties are nested inside pPr.
   */
  private void writeParagraphProperties(OI oi, StringWriter out) {
    QI style = oi.getStyle();
    out.write("<a:pPr");
    if (!style.isHorizontalAlignmentAuto()) {
      out.write(" algn=\"" + getHorizontalAlign(style.getHorizontalAlignment()) + "\"");
    }
    if (style.getReadingOrder() == 2) {
      out.write(" rtl=\"1\"");
    }
    out.write(">");

    // write font information
    writeDefaultRunProperties(oi, out);

    out.write("</a:pPr>");
  }

  /**
   * Codes 0 and 1 both map to left alignment; 255 and unlisted codes give null.
   */
  private String getHorizontalAlign(int i) {
    switch (i) {
      case 0:
      case 1:
        return "l";
      case 2:
        return "ctr";
      case 3:
        return "r";
      case 5:
        return "just";
      case 7:
        return "dist";
      case 255:
        return null;
    }
    return null;
  }

  /**
   * rPr is written only when runFont is non-null and compare with the default font returns 1.
   * Otherwise the run inherits defRPr. Bold and italic are always written, while strike and
   * underline are written only when they differ from the default font.
   */
  private void writeRun(OI oi, O.T_2 defaultFont, O.T_2 runFont, String substr, StringWriter out) {
    out.write("<a:r>");
    // write out the run font if it does not equal the default font
    if (runFont != null && runFont.compare(defaultFont)==1) {
      out.write("<a:rPr");
      boolean b1 = runFont.getBold();
      out.write(" b=\"" + (b1 ? "1" : "0") + "\"");
      boolean b2 = runFont.getItalic();
      out.write(" i=\"" + (b2 ? "1" : "0") + "\"");
      boolean b3 = runFont.getStrikeout();
      if (b3 != defaultFont.getStrikeout()) {
        out.write(" strike=\"" + (b3 ? "sngStrike" : "noStrike") + "\"");
      }
      int sz = runFont.getHeight();
      // The height is divided by 20 and multiplied by 100 to get the sz value. For example, 240
      // gives 12 and then sz="1200".
      out.write(" sz=\"" + (short) ((double) sz / 20.0 * 100) + "\"");
      boolean b4 = runFont.getUnderline();
      if (b4 != defaultFont.getUnderline()) {
        out.write(" u=\"" + (b4 ? "sng" : "none") + "\"");
      }
      out.write(">");

      // write out the color
      if (runFont.getColor().getIndex() != defaultFont.getColor().getIndex()) {
        writeColor(context.getPalette().getRGB(runFont.getColor().getIndex()), out);
      }

      // write out the font elements
      writeFontElement("a:latin", runFont, out);
      writeFontElement("a:ea", runFont, out);
      writeFontElement("a:cs", runFont, out);

      out.write("</a:rPr>");
    }

    // The run text is passed through YL.encodeXML before being placed in a:t.
    out.write("<a:t>" + YL.encodeXML(substr) + "</a:t>");
    out.write("</a:r>");
  }

  /**
   * The same font is written for the a:latin, a:ea and a:cs elements. A charset attribute is added
   * only for character sets 0, 1 or 2.
   */
  private void writeFontElement(String elementName, O.T_2 font, StringWriter out) {
    out.write("<" + elementName);
    out.write(" typeface=\"" + font.getName() + "\"");
    int cs = font.getCharSet();
    if (cs == 0 || cs == 1 || cs == 2) {
      out.write(" charset=\"" + cs + "\"");
    }
    out.write(" />");
  }

  /**
   * Uses the font of source, not of oi. A colour is written only when isDefaultFont is true, which
   * only a B.NZ source can report.
   */
  private void writeDefaultRunProperties(OI oi, StringWriter out) {
    O.T_2 font = getSourceFont();
    O.T_2 oldFont = context.getDefaultFont();
    if (font != null) {
      out.write("<a:defRPr");
      boolean b1 = font.getBold();
      out.write(" b=\"" + (b1 ? "1" : "0") + "\"");
      boolean b2 = font.getItalic();
      out.write(" i=\"" + (b2 ? "1" : "0") + "\"");
      boolean b3 = font.getStrikeout();
      if (b3 != oldFont.getStrikeout()) {
        out.write(" strike=\"" + (b3 ? "sngStrike" : "noStrike") + "\"");
      }
      int sz = font.getHeight();
      out.write(" sz=\"" + (short) ((double) sz / 20.0 * 100) + "\"");
      boolean b4 = font.getUnderline();
      if (b4 != oldFont.getUnderline()) {
        out.write(" u=\"" + (b4 ? "sng" : "none") + "\"");
      }
      out.write(">");

      // write out the color
      if (isDefaultFont()) {
        writeColor(context.getPalette().getRGB(getDefaultColorIndex()), out);
      }

      // write out font elements
      writeFontElement("a:latin", font, out);
      writeFontElement("a:ea", font, out);
      writeFontElement("a:cs", font, out);

      out.write("</a:defRPr>");
    }
  }

  // constants
  protected static double rotationScale = 60000;
}
