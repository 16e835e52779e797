package S;

/**
 * Shape type constants of the public API.
 */
public interface KB
{
    /** The type of a group shape (JB.m_eType 4). */
    public static final SI eGroup = SI.eGroup;
}
