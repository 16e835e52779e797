/*
 * Supplies a table of character ranges and rules, with instances fetched per locale by
 * getWeightTable. That lookup first normalizes the locale, then reuses a matching object stored on
 * res. Failing that, it builds a localized instance, or a plain one if that throws, then
 * initializes and stores it.
 */
package BI;

public class WeightTable extends TableBase
{ 
    @Override
    protected void buildRules() {

        addRange((char)0x0000,(char)0x036F, "");
        addRange((char)0x1E00,(char)0x1EFF, "");
        addRange((char)0x2000,(char)0x267F, "");
        addRange((char)0x2700,(char)0x27BF, "");
        addRange((char)0x2800,(char)0x28FF, "");
        addRange((char)0xFB00,(char)0xFB4F, "");
        addRange((char)0xFE20,(char)0xFE2F, "");
        addRange((char)0xFE50,(char)0xFE6F, "");
        addRange((char)0xFF00,(char)0xFFEF, "");

        addRule("");
        addSpecial("");
    }

    public static WeightTable getWeightTable(CC res) {
    	// A null res passes locale 0, which the overload swaps for the default.
    	return getWeightTable(res, (res != null) ? res.getUILocale() : 0);
    }

    public static WeightTable getWeightTable(CC res, int locale) {
    	if (locale == 0) locale = DB.getDefault();
    	// fall back to a fixed locale when the requested one is not regional
    	if (!DB.isKindOfRegionalLocale(locale)) locale = 1415342;
        WeightTable weightTable = null;
        // Without res there is no lookup or storage, so each call builds a new table.
        JB obj = (res != null) ? res.getLocaleObj(getObjType(), locale, locale) : null;
        if (obj == null) {
            try { weightTable =
                    (WeightTable)D.createLocalizedInstance(
                    WeightTable.class, locale);
            }
            catch (Throwable e) { weightTable = new WeightTable(); }
            // Runs for both creation paths before storing, so stored tables are always
            // initialized.
            weightTable.init(locale);
            if (res != null) res.addLocaleObj(weightTable);
        }
        else {
            weightTable = (WeightTable)obj;
        }
        return weightTable;
    }
}
