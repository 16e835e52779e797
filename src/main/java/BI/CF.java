package BI;

/**
 * The strings of this package (file errors, undo names). Like the other bundles its strings are
 * kept hidden.
 */
public class CF extends JF implements JF.UIClassGroup
{
    private static final String[] localeStrings = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
    };

    /**
     * Fixed once when the class loads; every instance passes it to the JF constructor.
     */
    private static int objType = I();

    /**
     * One cache shared by all requests for this bundle through getResources.
     */
    private static SB cache = new SB(4);

    public CF()
    {
        super(objType);
    }

    @Override
    public String getResourceData(int resource)
    {
        int index = I(resource, 0x40000000);
        // An index outside the table gives null rather than an exception.
        return (index >= 0 && index < localeStrings.length) ? localeStrings[index] : null;
    }

    /**
     * The bundle for the group's UI locale.
     */
    public static CF getResources(CC group)
    {
        return bundle(group, objType, cache, CF.class, CF::new);
    }
}
