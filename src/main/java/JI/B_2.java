package JI;

/**
 * One relationship of a package part: the target part (relative to the source part's folder)
 * and the relationship type URI.
 */
public class B_2 {
    public final String target;
    public final String type;
    /** True for a target outside the package (TargetMode="External"), such as a hyperlink's. */
    public boolean external;

    public B_2(String target, String type) {
        this.target = target;
        this.type = type;
    }
}
