package S;

/**
 * Owner of shape format parts: gives them the drawing group (palette, images, patterns).
 */
public interface IZ extends O.CI_2
{
    /**
     * Must return the drawing group whose palette and images the parts use.
     */
    public X_2 getDrawingGroup();
}
