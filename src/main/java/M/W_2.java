package M;

import BI.CC;

/**
 * Model of a view: a member of a group, whose lock guards the model.
 */
public interface W_2 {

    CC getGroup();

    /**
     * Every getLock is paired with a releaseLock on the same model.
     */
    void getLock();

    void releaseLock();

    void rewindLock(int count);

    int unwindLock();
}
