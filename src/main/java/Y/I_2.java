package Y;

import BI.CC;
import BI.JF;
import BI.SB;

/**
 * The strings for default sheet and chart names. Like the other bundles its strings are kept
 * hidden.
 */
public class I_2 extends JF implements JF.UIClassGroup
{
    private static final String[] localeStrings = new String[] {
            "", "", "", "", "", "", "", "", "", "",
    };

    /**
     * objType is fixed once per class and is passed both to every instance and to the bundle
     * lookup.
     */
    private static int objType = I();

    private static SB cache = new SB(4);

    public I_2()
    {
        super(objType);
    }

    @Override
    public String getResourceData(int resource)
    {
        int index = I(resource, 0x40000000);
        // Resource numbers that map outside the ten entries give null rather than an error.
        return (index >= 0 && index < localeStrings.length) ? localeStrings[index] : null;
    }

    /**
     * The bundle for the group's UI locale.
     */
    public static I_2 getResources(CC group)
    {
        return bundle(group, objType, cache, I_2.class, I_2::new);
    }
}
