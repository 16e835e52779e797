package R;

import com.mirafen.CellException;

/**
 * Producer of the records of a pivot cache: a list range, external data or another pivot.
 */
public interface WB
{
    /** Reads the source again for the cache. */
    void refresh(V.UZ cache) throws CellException;

    /** Called when the book has been read. */
    void finishRead();
}
