/*
 * Declares the public handle of one pivot item, through which callers read and change its name,
 * place, visibility, detail and formula, and take or release its lock.
 */
package V;

import com.mirafen.CellException;

/**
 * Public API of a pivot item.
 */
public interface BD
{
    String getName();

    /**
     * Each setter here declares CellException; no getter, nor the lock calls, can throw it.
     */
    void setName(String name) throws CellException;

    String getSourceName();

    int getPosition();

    void setPosition(int position) throws CellException;

    boolean isVisible();

    void setVisibility(boolean flag) throws CellException;

    boolean isShowingDetail();

    void setShowDetail(boolean flag) throws CellException;

    boolean isCalculated();

    boolean isSummary();

    String getFormula();

    String getFormulaLocal();

    void setFormula(String formula) throws CellException;

    void setFormulaLocal(String formula) throws CellException;

    void getLock();

    void releaseLock();
}
