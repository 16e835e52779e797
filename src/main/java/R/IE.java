/*
 * Holds page-setup state for a sheet: gridline and row/column heading flags, header and footer
 * text, page scale and zoom, and two PA break collections. Header and footer are kept both as raw
 * strings and as three-element left/centre/right arrays: splitParts builds the arrays from "&L",
 * "&C" and "&R" markers, and formatParts rebuilds a marked string from them. Public
 * setHeader/setFooter and setShowColHeading report changes to the owning book through modified(),
 * while the Impl setters used by init and copy only store. init resets everything to defaults, and
 * copy pulls every field from another instance before calling super.copy.
 */
package R;

import BI.MB;

import M.DI_2;

public class IE extends DI_2 implements AK
{
   /**
    * Owning book; notifyModified skips reporting when this is null.
    */
   final YH      book;

   final PA rowBreaks = new PA(this);
   final PA colBreaks = new PA(this);

   boolean          showGridLines;
   boolean          showRowHeading;
   boolean          showColHeading;
   String           header;
   String           footer;
   /**
    * -1 is the value init restores for both scale and zoom.
    */
   private int      pageScale = -1;
   private int      pageZoom = -1;

   /**
    * Three entries (left, centre, right), or null when the matching string is null.
    */
   protected String headerParts[];
   protected String footerParts[];
   private static String footerCodes[] = {
      "LF", "CF", "RF" };
   private static String headerCodes[] = {
      "LH", "CH", "RH" };

   IE(YH book)
   {
      super();
      this.book = book;
   }

   protected IE(IE initFrom, BI.EI copyInfo)
   {
      // The copy's book is the destination book mapped through the copy context, not the source's
      // book.
      super();  book = (YH)initFrom.book.getDstCopy(copyInfo);
   }

   public void clear()
   {
      // Only text and breaks are cleared; flags, scale and zoom keep their values.
      header = footer = null;  headerParts = footerParts = null;
      rowBreaks.clear();  colBreaks.clear();
   }

   public PA getColBreaks()
   {
      return colBreaks;
   }

   public String getFooter()
   {
      return footer;
   }

   public String getHeader()
   {
      return header;
   }

   public PA getRowBreaks()
   {
      return rowBreaks;
   }

   public boolean isShowColHeading()
   {
      return showColHeading;
   }

   public boolean isShowColHeading(int i)
   {
      return showColHeading;
   }

   public boolean isShowGridLines()
   {
      return showGridLines;
   }

   public boolean isShowRowHeading(int i)
   {
      return showRowHeading;
   }

   public void setShowColHeading(boolean b)
   {
      // Reports the change to the book; the other flag setters here only assign.
      showColHeading = b;  modified();
   }

   public void setShowGridLines(boolean showGridLines)
   {
      this.showGridLines = showGridLines;
   }

   public void setShowRowHeading(boolean b)
   {
      showRowHeading = b;
   }

   public MB newInstance(BI.EI copyInfo)
   {
      return new IE(this, copyInfo);
   }

   public void copy(BI.II_2 m, BI.EI copyInfo)
   {
      IE initFrom = (IE)m;
      showGridLines = initFrom.showGridLines;
      showRowHeading = initFrom.showRowHeading;
      showColHeading = initFrom.showColHeading;
      // Impl setters rebuild the part arrays from the source strings without reporting a
      // modification.
      setHeaderImpl(initFrom.header);
      setFooterImpl(initFrom.footer);
      pageScale = initFrom.pageScale;
      pageZoom = initFrom.pageZoom;
      // Break data is copied into this object's own PA instances, so the two objects don't share
      // them.
      rowBreaks.copy(initFrom.rowBreaks);
      colBreaks.copy(initFrom.colBreaks);
      super.copy(m, copyInfo);
   }

   public void init(BI.E_2 props)
   {
      // clear runs after super.init, then the flags get their defaults: no headings, gridlines on.
      super.init(props);  clear();  showColHeading = false;
      showRowHeading = false;  showGridLines = true;

      // Initialize the header and footer strings.
      //
      AG sm = AG.getResources(book.getBook().getGroup(),
         props.m_lcidUI);
      // Default header and footer text is read from resources for the UI locale, again without
      // calling modified().
      setHeaderImpl(sm.getString(1073741912));
      setFooterImpl(sm.getString(1073741913));
      pageZoom = -1;
      pageScale = -1;
   }

   public void modified()
   {
      notifyModified(false);
   }

   void notifyModified(boolean clearUndo)
   {
      if(book != null)
      {
         // modified() passes false here, so the book gets modified(true) and markChanged is
         // skipped.
         book.m_book.modified(!clearUndo);
         if(clearUndo)
             book.markChanged(false, false, false);
      }
   }

   void setShowHeadings(boolean r, boolean c)
   {
      showRowHeading = r; showColHeading = c;
   }

   public boolean isShowRowHeading()
   {
      return showRowHeading;
   }

   public boolean isShowRowHeadings()
   {
      return showRowHeading;
   }

   public void setShowRowHeadings(boolean b)
   {
      showRowHeading = b;
   }

   public boolean isShowColHeadings()
   {
      return showColHeading;
   }

   public void setShowColHeadings(boolean b)
   {
      showColHeading = b;
   }

   public void setFooter(String footer)
   {
      setFooterImpl(footer);  modified();
   }

   public void setFooterImpl(String footer)
   {
      this.footer = footer;
      // Also stores footer and re-splits it, so the raw string and the parts stay in step.
      setFullFooterString(footer);
   }

   public void setHeader(String header)
   {
      setHeaderImpl(header);  modified();
   }

   public void setHeaderImpl(String header)
   {
      this.header = header;
      setFullHeaderString(header);
   }

   public String getFullFooterString()
   {
      return formatParts(footerParts);
   }

   public void setFullFooterString(String footer)
   {
      this.footer = footer;
      // A null footer leaves null parts, and getFullFooterString then returns "".
      footerParts = footer == null ? null : splitParts(footer);
   }

   public String getFullHeaderString()
   {
      return formatParts(headerParts);
   }

   public void setFullHeaderString(String header)
   {
      this.header = header;
      headerParts = header == null ? null : splitParts(header);
   }

   /**
    * Empty or null parts are skipped: {"", "Page", ""} gives "&CPage", and null gives "".
    */
   private String formatParts(String parts[])
   {
      if(parts == null)
          return "";

      String f = "";
      if(parts[0] != null && parts[0].length() > 0)
          f = f + "&L" + parts[0];
      if(parts[1] != null && parts[1].length() > 0)
          f = f + "&C" + parts[1];
      if(parts[2] != null && parts[2].length() > 0)
          f = f + "&R" + parts[2];
      return f;
   }

   /**
    * Only the first occurrence of each marker counts. A section runs to the next marker that
    * appears later in the string, otherwise to the end. Example: "&Lab&Ccd&Ref" gives left=0,
    * middle=4, right=8, and parts "ab", "cd", "ef".
    */
   private String[] splitParts(String hf)
   {
      String parts[] = {
         "", "", "" };
      int hfLen = hf.length();
      // An empty string gives three empty parts.
      if(hfLen == 0)
          return parts;
      int left = hf.indexOf("&L"), middle = hf.indexOf("&C"), right = hf.indexOf("&R");
      // Text with no markers becomes the centre part, so "Page" becomes {"", "Page", ""}.
      if(left == middle && middle == right && right == -1)
          /* no parts */
      {
         parts[1] = hf;  return parts;
      }
      if(left >= 0)
      {
         int end;
         if(middle > left)
             end = middle;
         else
             if(right > left)
                 end = right;
             else
                 end = hfLen;
         parts[0] = hf.substring(left + 2, end);
      }
      if(middle >= 0)
      {
         int end;
         if(right > middle)
             end = right;
         else
             end = hfLen;
         parts[1] = hf.substring(middle + 2, end);
         // Text before "&C" with no "&L" becomes the left part: "x&Cy" gives {"x", "y", ""}.
         if(middle > 0 && left < 0)
             parts[0] = hf.substring(0, middle);
      }
      if(right >= 0)
      {
         parts[2] = hf.substring(right + 2, hfLen);
         // Text before "&R" with neither other marker becomes the centre part: "x&Ry" gives {"",
         // "x", "y"}.
         if(right > 0 && middle < 0 && left < 0)
             parts[1] = hf.substring(0, right);
      }
      return parts;
   }
}
