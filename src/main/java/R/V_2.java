/*
 * Keeps a book's list of autofill series and uses it to continue a series across cells; each
 * series is a BI.VC held in the inherited slot array C. The constructor seeds the list from
 * resource strings. fillRange asks matchItems which series and position the starting cell belongs
 * to, then writes the following items into the cells beyond it. matchItems scores each series by
 * how many consecutive earlier cells follow it, and the longest run wins.
 */
package R;

import BI.DB;
import BI.MB;

import com.mirafen.CellException;

public class V_2 extends BI.S_2 {

    /**
     * Supplies the group for weight tables and resources; newInstance binds a new list to the
     * destination book when copying between books.
     */
    RI book;

    public void addItems(String text) {
        setItems(getSize(), text);
    }

    public void deleteItems(int index) {
        delete(index, 1);
        shrink();
    }

    public String getItems(int index) {
        return new String(((BI.VC) C[index]).m_items);
    }

    /**
     * The slot array is grown to cover index and the old entry cleared before the new series is
     * stored, so an index past the end extends the list. addItems relies on this by passing the
     * current size.
     */
    public void setItems(int index, String text) {
        BI.VC autoFill = new BI.VC(BI.WeightTable.getWeightTable(book.getGroup()),
          DB.getDefaultBasicLocaleInfo().m_ctAutoFillSeparator);
        autoFill.setItems(text);
        growSize(index + 1);
        clear(index);
        C[index] = autoFill;
    }
                
    @Override
    public MB newInstance(BI.EI context) {
        JD ctx = (JD) context;
        return new V_2(ctx.isCopyBetweenBooks() ? ctx.getDstBook() : book);
    }

    // construction
    V_2(RI book) {
        super(BI.VC.class);
        this.book = book;

        // seed the list from the built-in autofill resource strings
        AG res = AG.getResources(book.getGroup());
        int[] autoFills = {
            1073741870,
            1073741871,
            1073741872,
            1073741873,
            1073741874,
            1073741875,
            1073741876,
            1073741877,
            1073741878,
            1073741879,
            1073741880,
            1073741881,
        };

        for (int i = 0; i < autoFills.length; i++) {
            String s;

            s = res.getString(autoFills[i]);
            // Resource entries equal to a single semicolon are skipped rather than added as
            // series.
            if (!s.equals(";"))
                addItems(s);
        }
    }

    // fill range using autoFills
    void fillRange(YH sheet, int row, int col, int h, int v,
      int rowOffset, int colOffset, int maxItems) throws CellException {
        // One-element arrays serve as out parameters filled by matchItems.
        BI.VC[] retAutoFill = new BI.VC[1];
        int[] retIdx = new int[1];
        int[] retCount = new int[1];

        // match items toward left/up if possible
        if (!matchItems(sheet, row, col, retAutoFill, retIdx, retCount,
            rowOffset, colOffset) || retCount[0] < maxItems) {
            // With no match, or a run shorter than maxItems, the error goes through
            // throwSXException and no cell is written.
            throwSXException((short) 1);
            return;
        }

        // perform the fill
        BI.VC as = retAutoFill[0];
        int nrItems = as.getNrItems();

        // The loop fills h cells downward first, then v cells to the right of where it stopped.
        // The item index wraps modulo nrItems, so a seven-item series matched at index 6 continues
        // from item 0. It ends once both counters reach zero.
        for ( ; ; ) {
            if (h > 0) {
                ++row;
                --h;
            } else {
                ++col;
                --v;
            }

            sheet.setText(row, col, as.getItem(retIdx[0]));
            retIdx[0] = (retIdx[0] + 1) % nrItems;
            if ((h | v) == 0)
                break;
        }
    }

    boolean matchItems(YH sheet, int row, int col, BI.VC[] retAutoFill,
      int[] retIdx, int[] retCount, int rowOffset, int colOffset) throws CellException {
        // get the current cell
        CC cell = sheet.getCell(row, col);

        // check various match length
        int maxMatch = 0;
        BI.VC as = null;
        int idx = 0;

        // Only a text cell can match; otherwise the results are zero or null and false is
        // returned.
        if (cell != null && cell.isText())
            for (int j = 0; j < getSize(); j++) {
                BI.VC autoFill = (BI.VC) C[j];
                int nrItems = autoFill.getNrItems();

                // Only the first matching item in each series is scored, because of the break
                // after scoring.
                for (int i = 0; i < nrItems; i++)
                    if (autoFill.equalsItem(cell.m_text, i)) {
                        // item matched, orient to the next previous cell
                        int r = row;
                        int c = col;

                        int startIdx = i;
                        int count = 1;

                        // Steps back up to max(rowOffset, colOffset) cells: upward when rowOffset
                        // is nonzero, otherwise leftward. Each earlier cell must hold the
                        // preceding item, wrapping from 0 to nrItems-1, and the run never exceeds
                        // nrItems. Example: a cell at item 0 preceded by items 6 and 5 of a
                        // seven-item series gives count 3.
                        for (int k = (rowOffset > colOffset) ? rowOffset : colOffset; count < nrItems && k-- > 0; ) {
                            if (rowOffset != 0)
                                --r;
                            else
                                --c;

                            // see if the previous autofill index in this cell continues
                            CC tmp = sheet.getCell(r, c);
                            if (tmp == null || !tmp.isText())
                                break;

                            if (startIdx == 0)
                                startIdx = nrItems;
                            --startIdx;

                            if (!autoFill.equalsItem(tmp.m_text, startIdx))
                                break; // encountered non-successive autofill

                            ++count;
                        }
                        // The strict comparison keeps the earliest series on ties; idx points at
                        // the item after the matched one.
                        if (count > maxMatch) {
                            idx = (i + 1) % nrItems;
                            as = autoFill;
                            maxMatch = count;
                        }
                        break;
                    }
            }

        // retCount may be null; retAutoFill and retIdx must not be.
        if (retCount != null)
            retCount[0] = maxMatch;
        retAutoFill[0] = as;
        retIdx[0] = idx;
        return maxMatch != 0;
    }

}
