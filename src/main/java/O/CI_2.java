package O;

/**
 * Owner of the parts of a format (a cell format, a shape's property set). The parts resolve
 * their colours through the owner's palette.
 */
public interface CI_2
{
    UI getPalette();
}
