package R;

/**
 * Marker of the objects of the sheet model and its public API wrappers (books, sheets, regions,
 * filters, records).
 */
public interface XB
{
}
