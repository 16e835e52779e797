package CI;

/**
 * Adapter that shows a C_2 range model to a toolkit scrollbar.
 */
public interface Z_2
{
    /**
     * Changes to the model reach the toolkit only after changed is called.
     */
    C_2 getModel();

    /**
     * Tells the toolkit side that the range model has changed.
     */
    void changed();
}
