package CI;

/**
 * A UI action event given to the UI listeners. m_source is the object hit; an adapter may replace
 * it by the public API object that stands for it.
 */
public class K_2
{
    /**
     * Kind of the action (mouse button, key, ...); the values are the constants of subclasses.
     */
    public static class EAction
    {
        public EAction()
        {
        }
    }

    /**
     * Where the action happened (cells, rows, columns, ...); the values are the constants of
     * subclasses.
     */
    public static class EContext
    {
        public EContext()
        {
        }
    }

    /**
     * Public so an adapter can swap in the API object before listeners see it; listeners cannot
     * rely on its type.
     */
    public Object m_source;
}
