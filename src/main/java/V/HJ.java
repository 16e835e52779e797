package V;

/**
 * Public pivot preferences of a group.
 */
public interface HJ
{
    boolean isSelectionEnabled();

    void setSelectionEnabled(boolean flag);

    boolean isShowingFieldList();

    /**
     * The setter is named setIsShowingFieldList, not after the getter.
     */
    void setIsShowingFieldList(boolean state);

    void addListener(BI.P_2 listener);

    void removeListener(BI.P_2 listener);
}
