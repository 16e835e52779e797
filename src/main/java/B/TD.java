package B;

/**
 * One row (a series) of the label-line grid: the label information of each of its points.
 */
public class TD
{
    /** Label information of one point: its leader line, if any. */
    public static class Info
    {
        /**
         * Null when the point has no leader line; VB.G counts only points where it is set.
         */
        O.CZ m_line;

        public O.CZ C()
        {
            return m_line;
        }
    }

    /**
     * Holds Info objects only, since getPointLabelInfo casts every entry to Info.
     */
    final BI.S_2 m_points = new BI.S_2(Info.class);

    public int getPointCount()
    {
        return m_points.getSize();
    }

    public Info getPointLabelInfo(int index)
    {
        return (Info)m_points.getObject(index);
    }
}
