/*
 * Writes parts of a drawing shape as xdr XML fragments into a StringWriter. writeNonVisualProps
 * emits the shape id and its escaped name. writeAnchor emits the from and to cells with offsets
 * from convertShapeOffsetsToEmus. Serialize writes nothing.
 */
package R;

import java.io.StringWriter;

public class XdrShapeWriter extends JH
{
  public void Serialize(StringWriter buffer, S.JB shape,
							LL context)
	{
	}

  protected void writeNonVisualProps(StringWriter buffer, S.JB shape, LL context)
  {
    BI.T_2 temp = new BI.T_2();

    String id = String.valueOf(shape.getClientData().getID());
    String name = escapeAttribute(shape.getName(temp).toString());

    // The shape name is written into both the name and the descr attributes, escaped for XML.
    buffer.write("<xdr:cNvPr id=\"" + id
        + "\" name=\"" + name
        + "\" descr=\"" + name
        + "\" />");
  }

  /**
   * Replaces the five XML special characters with entity references, so a&"b becomes
   * a&amp;&quot;b. Every other character passes through unchanged.
   */
  private static String escapeAttribute(String value)
  {
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  protected void writeAnchor(S.JB shape, StringWriter buffer, LL context)
  {
    // The offsets are converted once and shared: left and top go into from, right and bottom go
    // into to, with from written first.
    QC anchor = (QC) shape.getClientAnchor();
    O.PZ offset = new O.PZ();
    shape.m_dg.convertShapeOffsetsToEmus(anchor, offset);

    writeFrom(anchor, offset, buffer);
    writeTo  (anchor, offset, buffer);
  }

  private void writeFrom(QC anchor, O.PZ offset, StringWriter buffer)
  {
    buffer.write("<xdr:from>");
    buffer.write("<xdr:col>" + anchor.getCol1() + "</xdr:col>");
    buffer.write("<xdr:colOff>" + offset.left + "</xdr:colOff>");
    buffer.write("<xdr:row>" + anchor.getRow1() + "</xdr:row>");
    buffer.write("<xdr:rowOff>" + offset.top + "</xdr:rowOff>");
    buffer.write("</xdr:from>");
  }

  private void writeTo(QC anchor, O.PZ offset, StringWriter buffer)
  {
    buffer.write("<xdr:to>");
    buffer.write("<xdr:col>" + anchor.getCol2() + "</xdr:col>");
    buffer.write("<xdr:colOff>" + offset.right + "</xdr:colOff>");
    buffer.write("<xdr:row>" + anchor.getRow2() + "</xdr:row>");
    buffer.write("<xdr:rowOff>" + offset.bottom + "</xdr:rowOff>");
    buffer.write("</xdr:to>");
  }
}
