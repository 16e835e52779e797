package B;

/**
 * The public chart facade, implemented by the chart controller and the public chart object.
 */
public interface SI
{
}
