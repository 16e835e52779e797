package O;

public abstract class BI_2 extends BI.FJ implements CI_2
{
}
