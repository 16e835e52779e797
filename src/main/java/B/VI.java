package B;

/**
 * Owner of a table of point values (PD), told when the values change.
 */
public interface VI
{
    public void I();
}
