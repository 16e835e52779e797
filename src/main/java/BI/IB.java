package BI;

import V.BZ;
import V.YS;

/**
 * Registration of a pivot listener with the object it listens to, released by dispose().
 * <p>
 * Made with a YS.Listener, it links a pivot field to a summary (data) field that can be changed
 * with setSource(); the listener is registered with the current summary, which tells it when
 * the summary is removed. Made with a field and its cache field, it registers the field as a
 * listener of the cache field for as long as the link lives.
 */
public class IB implements ZB
{
    private final YS.Listener summaryListener;
    private YS source;

    private final BZ.Listener fieldListener;
    private final BZ definition;

    public IB(YS.Listener listener)
    {
        summaryListener = listener;
        fieldListener = null;
        definition = null;
    }

    public IB(BZ.Listener field, BZ definition)
    {
        summaryListener = null;
        fieldListener = field;
        this.definition = definition;
        // Registered at once, so a field link is live from construction until dispose.
        definition.addListener(field);
    }

    public YS getSource()
    {
        return source;
    }

    /**
     * Moves the listener from the current summary to the given one (null: none).
     */
    public void setSource(YS s)
    {
        // Returning on the same summary keeps its listener from being removed and added again.
        if (s == source)
            return;
        if (source != null)
            source.removeListener(summaryListener);
        source = s;
        if (s != null)
            s.addListener(summaryListener);
    }

    public boolean hasSource()
    {
        return source != null;
    }

    /**
     * Links this to the copy of the other link's summary.
     */
    public void copy(IB from, EI copyInfo)
    {
        setSource(from.source != null ? (YS) from.source.getDstCopy(copyInfo) : null);
    }

    public void dispose()
    {
        // Only a field link has a definition. A summary link drops its summary instead, which
        // removes its listener from it.
        if (definition != null)
            definition.removeListener(fieldListener);
        else
            setSource(null);
    }
}
