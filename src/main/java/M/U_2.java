package M;

/**
 * Base of the item models of list and combo box controls: a lockable group member.
 */
public class U_2 extends GroupMember {

    public U_2() {
    }

    /**
     * Copy constructor: ei is passed on to GroupMember.
     */
    protected U_2(U_2 src, BI.EI ei) {
        super(src, ei);
    }
}
