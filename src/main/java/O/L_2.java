package O;

public class L_2
{
}
