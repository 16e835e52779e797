package R;

/**
 * Icon set settings of a conditional format rule of type 11 (OB makes one when the type is set).
 */
public class ZA
{
}
