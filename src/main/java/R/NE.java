package R;

/**
 * Hook attached to a region (XE) that may take over its range operations.
 */
public interface NE
{
    /**
     * 0: the hook does not take the region; 2: it asks for it alone (the first such hook gets
     * it); any other value: it shares the region with the other hooks.
     */
    short checkSSRange();

    /**
     * The range operations the hook puts in place of the region's own.
     */
    IG getSSRangeAPI();

    void clear();

    void unhook();

    void invalidate();

    void checkLegal();

    void updateSSRange();
}
