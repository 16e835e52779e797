package R;

/**
 * Data bar settings of a conditional format rule of type 8 (OB makes one when the type is set).
 */
public class ND
{
}
