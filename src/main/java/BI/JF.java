package BI;

/**
 * Base of the string bundles: a locale object holding the strings of one bundle class for one UI
 * locale. A resource number is the bundle's base (0x40000000) plus the index of the string; the
 * subclass hands out the string of an index through getResourceData.
 * <p>
 * The localized subclasses of a bundle are made by the factory of its class group (F for user
 * interface bundles, D for feature bundles).
 */
public abstract class JF extends JB
{
    /**
     * Bundles of the user interface.
     */
    public interface UIClassGroup
    {
        DB F = new DB();
    }

    /**
     * Bundles and tables of locale features.
     */
    public interface FeatureClassGroup
    {
        DB D = new DB();
    }

    protected JF(int objType)
    {
        super(objType);
    }

    /**
     * A new object type, one for each bundle class.
     */
    protected static int I()
    {
        return newObjType();
    }

    /**
     * The index of the resource number in a table whose numbers start at base, or -1 when the
     * number is not one of that table.
     */
    protected static int I(int resource, int base)
    {
        int index = resource - base;
        // The index must also be below base. With base 0x40000000, 0x40000005 gives 5, and a
        // number below the base gives a negative difference and -1.
        return (index >= 0 && index < base) ? index : -1;
    }

    /**
     * The string of the resource number, or null when the bundle has none.
     */
    public abstract String getResourceData(int resource);

    /**
     * The string of the resource number; an empty string when the bundle has none.
     */
    public String getString(int resource)
    {
        String s = getResourceData(resource);
        return (s != null) ? s : "";
    }

    /**
     * The string of the resource number with its placeholder %1 replaced by the argument.
     */
    public String formatString(int resource, String arg)
    {
        return formatString(getString(resource), arg);
    }

    /**
     * The pattern with its placeholder %1 replaced by the argument, e.g. "Sheet%1" and "3" give
     * "Sheet3".
     */
    public static String formatString(String pattern, String arg)
    {
        // Every %1 is replaced; a null argument removes them.
        return pattern.replace("%1", (arg != null) ? arg : "");
    }

    /**
     * The bundle of a user interface bundle class for the group's UI locale: the one the group
     * keeps, else the one in the class's cache, else a new one (the localized subclass, or a plain
     * one from make), which the cache and the group then keep.
     */
    protected static <T extends JF> T bundle(CC group, int objType, SB cache, Class<T> cls,
            java.util.function.Supplier<T> make)
    {
        // 0 means the group gives no UI locale, so the default one is used.
        int lcid = (group != null) ? group.getUILocale() : 0;
        if (lcid == 0) {
            lcid = DB.getDefault();
        }
        // Format locale 0, since user interface bundles depend on the UI locale only.
        JB obj = (group != null) ? group.getLocaleObj(objType, 0, lcid) : null;
        if (obj != null) {
            return cls.cast(obj);
        }
        T resources;
        // Locked on the cache, so two threads asking for the same locale make and add only one
        // bundle.
        synchronized (cache) {
            obj = cache.get(0, lcid);
            if (obj == null) {
                try {
                    resources = cls.cast(UIClassGroup.F.createLocalizedInstance(cls, lcid));
                } catch (Throwable t) {
                    resources = make.get();
                }
                // Set before the bundle is cached, so that lookups by locale find it.
                resources.m_lcidUI = lcid;
                cache.add(resources);
            } else {
                resources = cls.cast(obj);
            }
        }
        if (group != null) {
            // The group keeps the bundle too, so its next request does not take the cache lock.
            group.addLocaleObj(resources);
        }
        return resources;
    }
}
