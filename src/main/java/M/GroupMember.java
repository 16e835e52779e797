/*
 * Lets an object belong to a lock group of type CC and forwards every locking call to whichever
 * group it currently belongs to. A member can move between groups, so getLock and rewindLock
 * re-read the group after acquiring and retry until the group they locked is still the member's
 * group.
 */
package M;

import BI.AC;
import BI.CC;
import BI.KB;
import BI.XF;

public class GroupMember extends XF
                         implements W_2, KB {

    private CC group;

    public GroupMember(){

    }

    /**
     * Copying constructor: joins the copy of the source's group that getDstCopy yields for this
     * context, and joins nothing when that copy is null.
     */
    protected GroupMember(GroupMember v, BI.EI context) {

        super(v, context);

        CC groupCopy = (CC)AC.getDstCopy(v.group, context);

        if (groupCopy != null)
            joinGroup(groupCopy);

    }

    public CC getGroup() {

        return group;

    }

    public void getLock() {

        boolean groupChanged;

        // retry if the group changed while waiting for its lock
        do {

            CC v = getGroup();

            v.getLock();

            // The group may have been replaced while this thread waited, so the lock just taken
            // could belong to a group this member has left.
            groupChanged = (v != getGroup());

            if(groupChanged)
                v.releaseLock();

        }
        while(groupChanged);

    }

    public boolean hasLock() {

        return getGroup().hasLock();

    }

    public void joinGroup(CC g) {

        // A null argument means joining a fresh, empty group.
        if (g == null)
            g = new CC();

        // The add runs while the group's lock is held.
        g.getLock();
        g.add(this);
        g.releaseLock();

    }

    public void quitGroup() {

        group.remove(this);

    }

    public void releaseLock() {

        getGroup().releaseLock();

    }

    /**
     * Same retry scheme as getLock, but for the rewind form; a stale group is undone with
     * unwindLock instead of releaseLock.
     */
    public void rewindLock(int cellLogCount) {

        boolean groupChanged;

        do {

            CC v = getGroup();

            v.rewindLock(cellLogCount);

            groupChanged = (v != getGroup());

            if(groupChanged)
                v.unwindLock();

        }
        while(groupChanged);

    }

    public void setGroup(CC g) {

        group = g;

    }

    public int unwindLock() {

        return getGroup().unwindLock();

    }

}
