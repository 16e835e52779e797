package U;

import BI.AD;
import BI.EI;
import BI.II_2;
import BI.MB;

import R.HK;
import R.IA;
import R.N_2;
import R.R_2;
import R.YH;

import java.io.File;

/**
 * A hyperlink on a cell range of a sheet: its type, its target (the link string) and the tool tip
 * text. The range is an anchor on the sheet, so the link moves and sizes with its cells, and it
 * is removed from the sheet when its cells are deleted.
 * <p>
 * Types: -1 a link of no known kind, 0 an absolute URL, 1 a URL relative to the book's file, 2 a
 * place in this book, 3 an absolute file name, 4 a file name relative to the book's file, 5 a mail
 * address. File names may be followed by '#' and a place in that file.
 */
public class E_2 extends AD
{
    private static final int eURL = 0;
    private static final int eRelativeURL = 1;
    private static final int eFile = 3;
    private static final int eRelativeFile = 4;

    // Anchor flags: hyperlinks are not copied with their cells (see R_2's flag tests).
    private static final int ANCHOR_FLAGS = 0x40;

    private final YH m_sheet;
    private final Anchor m_anchor;
    private int m_type;
    private String m_link;
    private String m_toolTip;
    private API m_api;

    public E_2(YH sheet, int row1, int col1, int row2, int col2, int type, String link,
               String toolTip)
    {
        m_sheet = sheet;
        m_type = type;
        m_link = link;
        m_toolTip = toolTip;
        m_anchor = new Anchor(sheet, row1, col1, row2, col2);
        // The anchor goes on the sheet at once, so the link follows moves and deletes of its cells
        // from the start.
        m_anchor.insertAnchor(sheet, false);
    }

    /**
     * Copy constructor: the copy belongs to the copy of the sheet and has the copy of the anchor.
     */
    protected E_2(E_2 src, EI ctx)
    {
        // Type, link and tool tip are not set here but by copy.
        super(src, ctx);
        m_sheet = (YH) src.m_sheet.getDstCopy(ctx);
        m_anchor = new Anchor(src.m_anchor, ctx);
    }

    @Override
    public MB newInstance(EI ctx)
    {
        return new E_2(this, ctx);
    }

    @Override
    public void copy(II_2 obj, EI ctx)
    {
        E_2 src = (E_2) obj;
        m_type = src.m_type;
        m_link = src.m_link;
        m_toolTip = src.m_toolTip;
    }

    public static E_2 fromAPI(IA api)
    {
        // A handle of another IA class throws ClassCastException.
        return (api != null) ? ((API) api).unwrap() : null;
    }

    public IA getAPI()
    {
        // Made on first use; every later call returns the same handle.
        if (m_api == null)
            m_api = new API();
        return m_api;
    }

    /**
     * The file name of a link to a file: the part before '#', or null when there is none, e.g.
     * "c:\d\a.xls#Sheet1!A1" gives "c:\d\a.xls" and "#Sheet1!A1" gives null.
     */
    public static String getFileName(String link)
    {
        if (link == null)
            return null;
        int hash = link.indexOf('#');
        // Blanks are trimmed, so a name of blanks only, as in " #x", gives null.
        String name = ((hash >= 0) ? link.substring(0, hash) : link).trim();
        return (name.length() > 0) ? name : null;
    }

    public YH getSheet()
    {
        return m_sheet;
    }

    /**
     * The cell range of the link. It is the link's anchor, so it follows moves of the cells.
     */
    public HK getBounds()
    {
        return m_anchor;
    }

    /**
     * Puts the link on the one cell (row, col).
     */
    void moveTo(int row, int col)
    {
        // Both corners become (row, col), so a link over several cells shrinks to one.
        m_anchor.set(row, col);
    }

    public N_2 getAnchor()
    {
        return m_anchor;
    }

    public int getType()
    {
        return m_type;
    }

    public String getLinkString()
    {
        return m_link;
    }

    /**
     * The tool tip as it was given; null if none was.
     */
    public String getToolTipString()
    {
        return m_toolTip;
    }

    /**
     * The text to show for the link: the tool tip, or the qualified link when there is no tool
     * tip.
     */
    public String getToolTipText()
    {
        // An empty tool tip counts as none.
        if (m_toolTip != null && m_toolTip.length() > 0)
            return m_toolTip;
        return getQualifiedLink();
    }

    /**
     * The link with a relative target resolved against the file of the sheet's book. Without a
     * book file, or for other types, it is the link string.
     */
    public String getQualifiedLink()
    {
        String qualified = qualify();
        return (qualified != null) ? qualified : m_link;
    }

    /**
     * The type of the qualified link: a relative URL or file name that could be resolved becomes
     * an absolute one.
     */
    public int getQualifiedType()
    {
        if (qualify() == null)
            return m_type;
        // qualify is non-null only for the two relative types, so any other type here is a
        // relative file name.
        return (m_type == eRelativeURL) ? eURL : eFile;
    }

    /**
     * The resolved link of a relative URL or file name, or null when the link is of another type
     * or cannot be resolved.
     */
    private String qualify()
    {
        if (m_type != eRelativeURL && m_type != eRelativeFile)
            return null;
        // A book with no working file leaves every relative link unresolved.
        H.B_2 base = m_sheet.m_book.getWorkingFile();
        String target = getFileName(m_link);
        if (base == null || target == null)
            return null;
        int hash = m_link.indexOf('#');
        // The place keeps its '#': "a.xls#Sheet1!A1" gives "#Sheet1!A1", appended after the
        // resolved target.
        String place = (hash >= 0) ? m_link.substring(hash) : "";
        H.B_2 resolved = base.resolve(H.B_2.getARL(target));
        File f = resolved.getFile();
        if (f == null)
        {
            // the book came from a URL: resolved against it as a URL
            return (m_type == eRelativeURL) ? resolved.toString() + place : null;
        }
        // A relative working file yields a relative result, which is not used.
        if (!f.isAbsolute())
            return null;
        // A URL type gets the file: URI form, and a file type gets the platform path.
        return ((m_type == eRelativeURL) ? f.toURI().toString() : f.getPath()) + place;
    }

    /**
     * Links with the same type, target and tool tip are equal, wherever their ranges lie.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof E_2))
            return false;
        E_2 other = (E_2) obj;
        return m_type == other.m_type && same(m_link, other.m_link)
            && same(m_toolTip, other.m_toolTip);
    }

    @Override
    public int hashCode()
    {
        // The tool tip is left out. This still agrees with equals, since equal links have equal
        // type and link.
        return m_type * 31 + ((m_link != null) ? m_link.hashCode() : 0);
    }

    private static boolean same(String a, String b)
    {
        return (a == null) ? b == null : a.equals(b);
    }

    /**
     * A sheet's list of hyperlinks.
     */
    public static class Array extends BI.S_2
    {
        public Array()
        {
            super(E_2.class);
        }
    }

    /**
     * The anchor holding the link's range.
     */
    private class Anchor extends R_2
    {
        Anchor(YH sheet, int row1, int col1, int row2, int col2)
        {
            super(sheet, row1, col1, row2, col2, N_2.eHyperlink, ANCHOR_FLAGS);
        }

        Anchor(Anchor src, EI ctx)
        {
            super(src, ctx);
        }

        /**
         * The copy of an anchor is the anchor of the copied link.
         */
        @Override
        public MB newInstance(EI ctx)
        {
            // Copying an anchor copies its whole link, so the anchor copy comes with a link of its
            // own.
            return ((E_2) E_2.this.clone(ctx)).m_anchor;
        }

        /**
         * The cells of the link were deleted: the link goes with them.
         */
        @Override
        protected void onDelete()
        {
            // Removes this link from the anchor's container, so the deleted cells leave no link
            // behind.
            getContainer().removeHyperlink(E_2.this);
        }
    }

    /**
     * The public handle of the link.
     */
    private class API implements IA
    {
        E_2 unwrap()
        {
            return E_2.this;
        }
    }
}
