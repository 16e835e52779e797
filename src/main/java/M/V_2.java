package M;

import BI.CC;

/**
 * Base of the workbook model: a copyable member of a group, locked through its group (as
 * GroupMember is).
 */
public abstract class V_2 extends BI.JJ implements W_2, BI.KB {
    private CC group;

    protected V_2() {
    }

    protected V_2(V_2 src, BI.EI ei) {
        super(src, ei);
    }

    public CC getGroup() {
        return group;
    }

    public void setGroup(CC group) {
        this.group = group;
    }

    /** Joins the group, or a new one when g is null. */
    public void joinGroup(CC g) {
        if (g == null) {
            g = new CC();
        }
        // The member is added while the group's lock is held.
        g.getLock();
        g.add(this);
        g.releaseLock();
    }

    public void quitGroup() {
        group.remove(this);
    }

    public void getLock() {
        // retry if the group changed while waiting for its lock
        for (;;) {
            // The group is read once, and after its lock is taken it is checked to still be this
            // member's group. If it changed while waiting, the stale lock is released and the loop
            // retries. So on return the lock held is always the current group's.
            CC g = group;
            g.getLock();
            if (g == group) {
                return;
            }
            g.releaseLock();
        }
    }

    public void releaseLock() {
        group.releaseLock();
    }

    public void rewindLock(int count) {
        for (;;) {
            CC g = group;
            // Same retry as getLock: a rewind on a group the member has left is undone with
            // unwindLock.
            g.rewindLock(count);
            if (g == group) {
                return;
            }
            g.unwindLock();
        }
    }

    public int unwindLock() {
        return group.unwindLock();
    }
}
