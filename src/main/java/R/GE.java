package R;

/**
 * Entry of the list HE: a kind of update and the row it concerns.
 */
class GE
{
    final int updateType;
    final int row;

    /**
     * Both fields are final, so an entry cannot change once made.
     */
    GE(int updateType, int row)
    {
        this.updateType = updateType;
        this.row = row;
    }
}
