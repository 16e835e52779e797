package R;

/**
 * A token that a TZ finds or parses over a range of rows; the lookups beneath a parent take the
 * token found before.
 */
public class RZ
{
}
