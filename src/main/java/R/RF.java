package R;

/**
 * Listener that the edit bar's text area keeps (the edit bar panel, R/PF).
 */
public interface RF
{
}
