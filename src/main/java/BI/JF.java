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
        return getString(resource).replace("%1", (arg != null) ? arg : "");
    }
}
