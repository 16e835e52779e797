package R;

/**
 * Format of a drawing shape (CH implements it): its alignment, font, object properties and
 * protection parts.
 */
public interface ZH extends O.CI_2
{
    /**
     * These are the four parts a shape format is made of.
     */
    public G_2 align();
    public DS font();
    public DH properties();
    public BE protection();
}
