package V;

import R.PZ;
import R.RI;

/**
 * The calculated items of a cache for one pivot range: rules naming the items, each with the
 * formula of its values (an Item, read through ZS.F()).
 */
public class TB extends LS
{
    /**
     * The formula of one calculated item.
     */
    public static class Item implements ZS.Data
    {
        private final PZ formula;
        private final RI book;

        Item(PZ formula, RI book)
        {
            this.formula = formula;
            this.book = book;
        }

        /** The formula as text with its leading '=', in the notation of the locale. */
        public BI.T_2 I(QD names, BI.E_2 locale)
        {
            BI.T_2 text = new BI.T_2("=");
            text.append(book.getCalcEngine().unparse(formula, book, null, 0, 0, locale).toString());
            return text;
        }
    }

    protected TB()
    {
    }

    /**
     * A copy starts as an empty rule list.
     */
    @Override
    protected BI.MB B(BI.EI ei)
    {
        return new TB();
    }

    /** The latest rule that matches the given one, or null. */
    protected ZS I(ZS rule)
    {
        // Searches from the end, so the latest matching rule wins over earlier ones.
        for (int i = size(); i-- > 0; ) {
            if (get(i).I(rule)) {
                return get(i);
            }
        }
        return null;
    }
}
