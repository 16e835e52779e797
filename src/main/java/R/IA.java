package R;

/**
 * Public handle of a hyperlink (U.E_2.getAPI()); U.E_2.fromAPI gives the link back.
 */
public interface IA
{
}
