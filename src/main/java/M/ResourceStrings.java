/*
 * Holds the resource strings for one UI locale and hands out one shared instance per locale id.
 * getResources first asks the given group for an instance it already holds. Failing that, it looks
 * in a static cache under a lock and creates a localized instance on a cache miss, falling back to
 * a plain instance if creation throws. The result is then registered with the group.
 */
package M;

import BI.CC;
import BI.DB;
import BI.JB;
import BI.JF;
import BI.SB;

public class ResourceStrings extends JF
                             implements JF.UIClassGroup {

    protected static final String resourceNames[] = {"rscPaneNotVisible",
                                                     "rscPrint",
                                                     "",
                                                     "rscPrevious",
                                                     "",
                                                     "rscZoomOut",
                                                     "rscSetup",
                                                     "rscClose",
                                                     "",
                                                     "rscNewTab"                                                   };

    protected static final String noStrings[] = new String[0];

    public String getResourceData(int indx) {

        int actIdx = I(indx, 1073741824);

        return (actIdx >= 0) ? localeObjs[actIdx] : null;

    }

    private static final String localeObjs[] =
                                  {
                                  "",
                                  "",
                                  "",
                                  "",
                                  "",
                                  "",
                                  "",
                                  "",
                                  "",
                                  ""
                                  };

    public ResourceStrings() {

        super(instanceId);

    }

    public static ResourceStrings getResources(CC group) {

        // A null group contributes locale id 0, which the overload below replaces with the
        // default.
        return getResources(group, (group != null) ? group.getUILocale() : 0);

    }

    public static ResourceStrings getResources(CC group, int lcid) {

        if(lcid == 0)
            lcid = DB.getDefault();

        ResourceStrings obj;
        JB locale = ((group != null) ? group.getLocaleObj(instanceId,
                                                          0,
                                                          lcid) :
                                        null);

        if(locale == null) {

            // The cache lookup and the add run under the cache's lock, so two threads asking for
            // the same lcid cannot both create and add an instance.
            synchronized(cache) {

                if((locale = cache.get(0, lcid)) == null) {

                    try {

                        obj = (ResourceStrings)F.createLocalizedInstance(
                                                ResourceStrings.class,
                                                lcid);

                    }
                    catch (Throwable t) {

                        obj = new ResourceStrings();

                    }

                    // The requested lcid is stored even on a fallback instance, so it is cached
                    // under the locale that was asked for.
                    obj.m_lcidUI = lcid;

                    cache.add(obj);

                }
                else
                    obj = (ResourceStrings)locale;

            }

            // Registers the object with the group, the first place later calls look.
            if(group != null)
                group.addLocaleObj(obj);

        }
        else
            obj = (ResourceStrings)locale;

        return obj;

    }

    /**
     * Key passed to the superclass constructor and to the group's locale lookups.
     */
    private static int instanceId = I();

    private static SB cache = new SB(4);

}
