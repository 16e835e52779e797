package X;

import BI.CC;
import BI.DB;
import BI.JB;
import BI.JF;
import BI.SB;

/**
 * The strings of pivot tables (such as the pattern of the names of new groups). Like the other
 * bundles its strings are kept hidden.
 */
public class I_2 extends JF implements JF.UIClassGroup
{
    private static final String[] localeStrings = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "",
    };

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
        return (index >= 0 && index < localeStrings.length) ? localeStrings[index] : null;
    }

    /**
     * The pattern with its placeholder %1 replaced by the argument, e.g. "Group%1" and "2" give
     * "Group2".
     */
    public static String formatString(String pattern, String arg)
    {
        return pattern.replace("%1", (arg != null) ? arg : "");
    }

    /**
     * The bundle for the group's UI locale.
     */
    public static I_2 getResources(CC group)
    {
        int lcid = (group != null) ? group.getUILocale() : 0;
        if (lcid == 0) {
            lcid = DB.getDefault();
        }
        JB obj = (group != null) ? group.getLocaleObj(objType, 0, lcid) : null;
        if (obj != null) {
            return (I_2)obj;
        }
        I_2 resources;
        synchronized (cache) {
            obj = cache.get(0, lcid);
            if (obj == null) {
                try {
                    resources = (I_2)F.createLocalizedInstance(I_2.class, lcid);
                } catch (Throwable t) {
                    resources = new I_2();
                }
                resources.m_lcidUI = lcid;
                cache.add(resources);
            } else {
                resources = (I_2)obj;
            }
        }
        if (group != null) {
            group.addLocaleObj(resources);
        }
        return resources;
    }
}
