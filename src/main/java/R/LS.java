package R;

/**
 * Owner of the parts of a cell format (EC implements it): the parts reach the book and its group
 * through it.
 */
public interface LS extends O.CI_2
{
    /**
     * The book and group that the owner's format parts belong to.
     */
    public RI getBook();
    public BI.CC getGroup();
}
