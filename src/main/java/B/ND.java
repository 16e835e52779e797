package B;

/**
 * Saved state of a chart view: its scale and size.
 */
public class ND
{
    /**
     * The fields are final, so a changed view needs a new state object.
     */
    final int m_scale;
    final int m_width;
    final int m_height;

    ND(int scale, int width, int height)
    {
        m_scale = scale;
        m_width = width;
        m_height = height;
    }
}
