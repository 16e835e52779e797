package R;

import BI.EI;
import BI.II_2;
import BI.MB;
import BI.NZ;
import BI.OC;
import BI.OZ;

import com.mirafen.CellException;

/**
 * Specifies the object that provides conditioning rules.
 */
public class AL extends OZ implements SL
{
    /**
     * The reference cell the rule was last set against, kept beside the parsed formula so copy and
     * compare carry it along.
     */
    private int									ruleRow, ruleCol;
    private String								text;
    private LS									owner;
    private PZ									ruleFormula;
    /**
     * This constructor sets only the owner among this class's own fields (the copy of the owner
     * where the context made one); copy is what takes over the rule, reference cell and text.
     */
    protected AL( AL from, EI dstCopyInfo )
    {
        super( from, dstCopyInfo );
        Object dst = dstCopyInfo != null ? dstCopyInfo.getDstCopy( from.owner ) : null;
        this.owner = dst instanceof LS ? (LS)dst : from.owner;
    }
    public AL( LS owner )
    {
        super( owner );
        this.owner = owner;
    }

    /**
     * Called (internally) when the object is created.
     */
    public void init()
    {
        super.init();
    }
    public MB newInstance( EI dstCopyInfo )
    {
        return new AL( this, dstCopyInfo );
    }

    /**
     * Retrieves the rule for FormatCondition; rule returned is converted with reference to cell <code>(row, column)</code>.
     * <br>Rule is returned in the non-localized language version.
     * @param row  reference row.
     * @param column  reference column.
     * @return assigned rule or <code>null</code>.
     * @see #setRule(String,int,int) setRule
     */
    public String getRule( int row, int column )
    {
        // Returns null until a rule has been set. The text is rebuilt from the parsed formula
        // relative to (row, column), so one rule can read differently for different cells.
        return ruleFormula != null ? EL.I( owner.getBook(), ruleFormula, row, column, owner.getGroup()
                .getBasicLocaleInfo( 536870912 ) ) : null;
    }

    /**
     * Retrieves the rule for FormatCondition; rule returned is converted with reference to cell <code>(row, column)</code>.
     * <br>Rule is returned in the local language version.
     * @param row  reference row.
     * @param column  reference column.
     * @return assigned rule or <code>null</code>.
     * @see #setRuleLocal(String,int,int) setRuleLocal
     */
    public String getRuleLocal( int row, int column )
    {
        return ruleFormula != null ? EL.I( owner.getBook(), ruleFormula, row, column, owner.getGroup()
                .getBasicLocaleInfo() ) : null;
    }

    /**
     * Returns Format Condition text value.
     * @return text value.
     * @see #setText setText
     */
    public String getText()
    {
        return text;
    }

    /**
     * Sets rule for FormatCondition.
     * <br>Rule entered in the non-localized language version is converted using reference
     * cell <code>(row, column)</code> passed as parameters.
     * @param rule text to set assigned.
     * @param row  reference row.
     * @param column  reference column.
     * @throws CellException if the rule has incorrect format.
     * @see #getRule getRule
     */
    public void setRule( String rule, int row, int column ) throws CellException
    {
        // Parsing comes first, so a CellException leaves the previous rule, defined flag and
        // reference cell untouched.
        PZ r = EL.I( owner.getBook(), rule, row, column, owner.getGroup().getBasicLocaleInfo( 536870912 ) );
        setDefineProp( eRule, true );
        ruleFormula = r;
        this.ruleRow = row;
        this.ruleCol = column;
    }

    /**
     * Sets rule for FormatCondition.
     * <br>Rule entered in the local language version is converted using reference
     * cell <code>(row, column)</code> passed as parameters.
     * @param rule text to set assigned.
     * @param row  reference row.
     * @param column  reference column.
     * @throws CellException if the rule has incorrect format.
     * @see #getRuleLocal getRuleLocal
     */
    public void setRuleLocal( String rule, int row, int column ) throws CellException
    {
        // As in setRule, the rule is parsed before any state changes.
        PZ r = EL.I( owner.getBook(), rule, row, column, owner.getGroup().getBasicLocaleInfo() );
        setDefineProp( eRule, true );
        ruleFormula = r;
        this.ruleRow = row;
        this.ruleCol = column;
    }

    /**
     * Sets the Format Condition text.
     * @param text value to set.
     * @see #getText getText
     */
    public void setText( String text )
    {
        // The text is marked defined even when it is null.
        setDefineProp( eText, true );
        this.text = text;
    }
    public PZ getRuleFormula()
    {
        return ruleFormula;
    }
    /**
     * Stores the given formula as it is, with no parsing; the caller supplies the reference cell
     * it was built for.
     */
    public void setRule( PZ rule, int row, int column )
    {
        setDefineProp( eRule, true );
        ruleFormula = rule;
        this.ruleRow = row;
        this.ruleCol = column;
    }
    public String toString()
    {
        return super.toString();
    }

    /**
     * Checks the validity of a property.
     * @throws OC if the property is not a valid property for this object.
     */
    public void validateProperty( NZ.EProperty id ) throws OC
    {
        // Only properties declared through SL.EProperty are accepted; any other kind raises OC.
        if( !( id instanceof SL.EProperty ) )
            throw new OC();
    }
    public void copy( II_2 from, EI copyInfo )
    {
        // from must be an AL. The formula and text objects are shared with the source, not
        // duplicated, and owner is not copied.
        AL other = (AL)from;
        ruleFormula = other.ruleFormula;
        ruleCol = other.ruleCol;
        ruleRow = other.ruleRow;
        text = other.text;
        super.copy( from, copyInfo );
    }

    /**
     * Compares this object to another object.
     *
     * @param x object to compare
     * @return 0 if equal, otherwise non-zero
     */
    public int compare( II_2 x, EI copyInfo )
    {
        int cmp = super.compare( x, copyInfo );
        if( cmp != 0 )
            return cmp;
        AL o = (AL)x;
        // Formula and text are compared by identity, not content. Any difference gives 1, so the
        // result tells equal or not equal, never an order.
        return         ruleFormula == o.ruleFormula
                && ruleCol == o.ruleCol
                && ruleRow == o.ruleRow
                && text == o.text ? 0 : 1;
    }
}
