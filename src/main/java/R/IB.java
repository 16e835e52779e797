package R;

/**
 * Colour scale settings of a conditional format rule of type 4 (OB makes one when the type is
 * set).
 */
public class IB
{
}
