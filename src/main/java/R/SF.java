package R;

/**
 * Client data of a shape on a sheet (UC): the sheet's own state of a shape.
 */
public interface SF
{
}
