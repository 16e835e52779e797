package R;

import com.mirafen.CellException;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;

/**
 * The selection as text for the clipboard: cells as shown, tabs between the columns and line
 * breaks after the rows; a value holding a tab, line break or quote is quoted (quotes doubled).
 * paste reads such text back into the cells from the active cell on.
 */
public class WC implements Transferable
{
    private String m_text = "";

    public WC()
    {
    }

    /** Takes the first area of the selection of the view's active sheet. */
    public void copy(OG view) throws CellException
    {
        KK a = view.getSelection().getAreaConst(0);
        YH sheet = view.getSheet();
        StringBuilder b = new StringBuilder();
        // The area is clipped to the sheet's last row and column, so a whole-column selection
        // gives only the filled part. A selection lying wholly past them gives empty text.
        int lastRow = Math.min(a.getRow2(), sheet.getLastRow()), lastCol = Math.min(a.getCol2(), sheet.getLastCol());
        for (int r = a.getRow1(); r <= lastRow; r++) {
            for (int c = a.getCol1(); c <= lastCol; c++) {
                if (c > a.getCol1())
                    b.append('\t');
                String v = sheet.getFormattedText(r, c);
                // Only a value holding a tab, line break or quote is quoted, e.g. a"b becomes
                // "a""b". A carriage return is left bare.
                b.append(v.indexOf('\t') < 0 && v.indexOf('\n') < 0 && v.indexOf('"') < 0 ? v
                    : '"' + v.replace("\"", "\"\"") + '"');
            }
            // Every row, the last one too, ends in a line break; parse makes no empty row from the
            // final one.
            b.append('\n');
        }
        m_text = b.toString();
    }

    /** As copy; the sheet moves the cells when they are pasted. */
    public void cut(OG view) throws CellException
    {
        copy(view);
    }

    public String toString()
    {
        return m_text;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return new DataFlavor[] { DataFlavor.stringFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return DataFlavor.stringFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return m_text;
    }

    /** Whether the clipboard holds text. */
    public static boolean I(OG view)
    {
        return view.getAdapter().getClipboardAdapter().isDataFlavorSupported(M.S_2.eStringFlavor);
    }

    /** Whether text on the clipboard can go into the selection (one area). */
    public static boolean canEditPaste(OG view)
    {
        return I(view) && view.getSelection().getAreaCount() == 1;
    }

    /**
     * Enters the text into the cells from the active cell on, and selects them. A cell that
     * refuses its entry stops the paste as an invalid request, with the refusal as its cause.
     */
    public static void paste(OG view, String text) throws BI.UC
    {
        ArrayList<ArrayList<String>> rows = parse(text);
        int row = view.getActiveRow(), col = view.getActiveCol(), cols = 0;
        S_2 action = ((DD) view.getController()).getAction();
        // Entries made before a refused cell stay in place; the paste stops at that cell.
        try {
            for (int i = 0; i < rows.size(); i++) {
                ArrayList<String> cells = rows.get(i);
                cols = Math.max(cols, cells.size());
                for (int j = 0; j < cells.size(); j++)
                    action.setEntry(row + i, col + j, cells.get(j));
            }
        } catch (CellException e) {
            BI.UC refused = new BI.UC();
            refused.initCause(e);
            throw refused;
        }
        // The new selection spans all rows and the widest row. E.g. "1\t2\n3\n" selects two rows
        // by two columns from the active cell, which stays active.
        if (rows.size() > 0)
            view.I(row, col, row + rows.size() - 1, col + Math.max(cols, 1) - 1, row, col, row, col, true);
    }

    /** Splits text into rows of cells, as copy writes them. */
    static ArrayList<ArrayList<String>> parse(String text)
    {
        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
        ArrayList<String> cells = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0, n = text.length(); i < n; i++) {
            char ch = text.charAt(i);
            // A quote opens quoting only at the start of a cell; elsewhere it is kept as text. A
            // carriage return is dropped outside quotes and kept inside them.
            if (quoted) {
                // Inside quotes a doubled quote gives one quote (i++ skips the second one), and a
                // single quote closes the quoting.
                if (ch != '"')
                    cell.append(ch);
                else if (i + 1 < n && text.charAt(i + 1) == '"')
                    cell.append(text.charAt(i++));
                else
                    quoted = false;
            } else if (ch == '"' && cell.length() == 0)
                quoted = true;
            else if (ch == '\t' || ch == '\n') {
                cells.add(cell.toString());
                cell.setLength(0);
                if (ch == '\n') {
                    rows.add(cells);
                    cells = new ArrayList<String>();
                }
            } else if (ch != '\r')
                cell.append(ch);
        }
        // Text ending in a line break adds no empty row, but a trailing tab still adds an empty
        // last cell: "a\t" gives one row of "a" and "". Empty text gives no rows.
        if (cell.length() > 0 || !cells.isEmpty()) {
            cells.add(cell.toString());
            rows.add(cells);
        }
        return rows;
    }
}
