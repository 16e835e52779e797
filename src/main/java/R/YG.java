package R;

/**
 * Placement style of a drawing object: how it follows the cells under it.
 */
public interface YG
{
    /**
     * One of the placement styles below.
     */
    final class EPlacement
    {
        /**
         * The constructor is private, so the three constants below are the only values; compare
         * them by identity.
         */
        private EPlacement()
        {
        }
    }

    /** Moves and sizes with the cells. */
    EPlacement eMoveAndSize = new EPlacement();
    /** Moves with the cells but keeps its size. */
    EPlacement eMove = new EPlacement();
    /** Neither moves nor sizes with the cells. */
    EPlacement eFreeFloating = new EPlacement();
}
