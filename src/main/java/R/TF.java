package R;

/**
 * In-cell editing session of the controller (R/SC).
 */
interface TF
{
}
