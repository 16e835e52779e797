package V;

import BI.CC;
import BI.DB;
import BI.JB;
import BI.JF;
import BI.SB;

/**
 * The strings and messages of the pivot tables. Like the other bundles its strings are kept
 * hidden.
 */
public class WJ extends JF implements JF.UIClassGroup
{
    private static final String[] localeStrings = new String[] {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
    };

    private static int objType = I();

    private static SB cache = new SB(4);

    public WJ()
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
     * The bundle for the group's UI locale.
     */
    public static WJ getResources(CC group)
    {
        int lcid = (group != null) ? group.getUILocale() : 0;
        if (lcid == 0) {
            lcid = DB.getDefault();
        }
        JB obj = (group != null) ? group.getLocaleObj(objType, 0, lcid) : null;
        if (obj != null) {
            return (WJ)obj;
        }
        WJ resources;
        synchronized (cache) {
            obj = cache.get(0, lcid);
            if (obj == null) {
                try {
                    resources = (WJ)F.createLocalizedInstance(WJ.class, lcid);
                } catch (Throwable t) {
                    resources = new WJ();
                }
                resources.m_lcidUI = lcid;
                cache.add(resources);
            } else {
                resources = (WJ)obj;
            }
        }
        if (group != null) {
            group.addLocaleObj(resources);
        }
        return resources;
    }
}
