package B;

/**
 * Listener of a chart model: told which object of the chart changed.
 */
public interface CI_2
{
    /**
     * Each method receives the changed object, and the method called names which kind of part it
     * is.
     */
    public void axisChanged(Y_2 obj);
    public void chartChanged(Y_2 obj);
    public void dataChanged(Y_2 obj);
    public void dataPointChanged(Y_2 obj);
    public void legendChanged(Y_2 obj);
    public void plotChanged(Y_2 obj);
    public void seriesChanged(Y_2 obj);
    public void titleChanged(Y_2 obj);
    public void modified();
}
