/*
 * Declares what a range over several sheets and several rectangular areas offers: areas and sheets
 * are added, removed and read by index, and the range's entry, cell format, filters, header
 * selection flags and sheet protection are read or set through it. It extends LE, so a whole range
 * can go where a single area is taken, just as getArea itself returns LE.
 */
package R;

import com.mirafen.CellException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Operations of a multi-sheet, multi-area range, as XE and the hooks that take it over
 * implement them.
 */
public interface IG extends LE, BI.II_2, BI.MB
{
    void getLock();

    void releaseLock();

    int addArea(int row1, int col1, int row2, int col2) throws CellException;

    void removeArea(int index) throws CellException;

    void setArea(int row1, int col1, int row2, int col2) throws CellException;

    LE getArea(int index) throws CellException;

    LE getArea(LE storage, int index) throws CellException;

    int getAreaCount();

    int getContainingArea(int row, int col) throws CellException;

    /**
     * Sheets are added as YH objects but removed and read back by index.
     */
    void addSheet(YH sheet) throws CellException;

    void removeSheet(int index) throws CellException;

    void setSheet(YH sheet);

    YH getSheet(int index) throws CellException;

    int getSheetCount();

    boolean contains(YH sheet);

    boolean contains(int row, int col) throws CellException;

    int getRow1();

    int getRow2();

    int getCol1();

    int getCol2();

    String getEntry() throws CellException;

    int setEntry(String entry) throws CellException;

    int setEntry(BI.T_2 entry) throws CellException;

    int setEntry(BI.T_2 entry, O.PI fonts) throws CellException;

    EC getCellFormat() throws CellException;

    EC getCellFormat(int row, int col) throws CellException;

    void setCellFormat(EC format) throws CellException;

    T.I_2 autoFilter() throws CellException;

    /**
     * Criteria and output are given as LE areas here and as PZ in the overload below.
     */
    void advancedFilter(LE criteria, boolean inPlace, boolean unique, LE output) throws CellException;

    void advancedFilter(PZ criteria, boolean inPlace, boolean unique, PZ output) throws CellException;

    boolean isTopLeftHeaderSelected();

    boolean isRowHeaderSelected();

    boolean isColHeaderSelected();

    void setTopLeftHeaderSelected(boolean flag);

    void setRowHeaderSelected(boolean flag);

    void setColHeaderSelected(boolean flag);

    boolean isSheetProtected();

    V.RJ getPivotRangeRange();

    /**
     * Writing can fail with IOException besides CellException; the file and stream forms take the
     * same FF type.
     */
    void write(File file, FF type) throws CellException, IOException;

    void write(OutputStream out, FF type) throws CellException, IOException;
}
