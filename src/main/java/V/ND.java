package V;

import BI.AS;
import BI.II_2;
import BI.T_2;

import L.Z_2;

//------------------------------------------------------------------------
// Numeric range grouping of a base field's items.
//------------------------------------------------------------------------
public class ND extends ED
{
/**
 * Bounds for automatic grouping; when defaults are in use they are replaced by the minimum and
 * maximum of the base records.
 */
private double initialValue; // of auto gen
private double finalValue;	// of auto gen

//---------------------------------------------------------------------------
// ItemGroup constructor.
//---------------------------------------------------------------------------
public ND(BZ base, int item, int type)
{
	super(base, null, item, type);
	// Sets the same base flag that resetEntries2 tests and that ungroup clears.
	getSharedCopy().D(true);
}

@Override
public BI.MB B(BI.EI ei)  
{ 
	return new ND((BZ)getSharedCopy().getDstCopy(ei), getNumDerivedItems(), getSharedCopy().Q().L()); 
}

@Override
public void Z(II_2 copy, BI.EI ei)
{
	ND rg = (ND) copy;

	initialValue = rg.initialValue;
	finalValue   = rg.finalValue;
	super.Z(copy, ei);
}


//---------------------------------------------------------------------------
//Get initial value for auto grouping
//---------------------------------------------------------------------------
@Override
public final double getInitialValue()
{
	return this.initialValue;
}

//---------------------------------------------------------------------------
//Set initial value for auto grouping
//---------------------------------------------------------------------------
@Override
public void setInitialValue (double value)
{
	this.initialValue = value;
}

//---------------------------------------------------------------------------
//Get final value for auto grouping
//---------------------------------------------------------------------------
@Override
public final double getFinalValue() 
{
	return finalValue;
}

//---------------------------------------------------------------------------
//Set final value for auto grouping
//---------------------------------------------------------------------------
@Override
public void setFinalValue (double value)
{
	this.finalValue = value;
}

//---------------------------------------------------------------------------
// Nothing to do here; entries are built in resetEntries2.
//---------------------------------------------------------------------------
@Override
protected void resetEntries(boolean includeExtra) throws JC
{
}

//---------------------------------------------------------------------------
// Builds the range items for automatic grouping.
//---------------------------------------------------------------------------
@Override
protected void resetEntries2(boolean reverse) throws JC
{
	// Any of these base states drops the grouping and builds no items.
	if (!getSharedCopy().D() || getSharedCopy().G() || getSharedCopy().J())
	{
		ungroup();
		return;
	}

	double orgInitialValue = getInitialValue();
	double finalValue = getFinalValue();

	// With no records these extremes stay in place, so both defaults give start > end and the
	// ending-less-than-start error follows.
	double minValue = Double.MAX_VALUE;
	double maxValue = -Double.MAX_VALUE;

	//range of values from the field will be used as default range
	if (useDefaultInitialValue() || useDefaultFinalValue())
	{
		int nRecs = getSharedCopy().z();
		for (int i=0; i<nRecs; i++)
		{
			WZ sRec = getSharedCopy().C(i);
			double value = sRec.C();
			if (value < minValue)
				minValue = value;
			if (value > maxValue)
				maxValue = value;
		}
	}


	if (useDefaultInitialValue())
		setInitialValue(minValue);

	if (useDefaultFinalValue())
		setFinalValue(maxValue);

	if (reverse)
		L();


	double increment = getIncrement();
	double initialValue2 = getInitialValue();
	double finalValue2 = getFinalValue();

	// Ungroup runs before the throw so no half-built grouping is left.
	if (initialValue2 > finalValue2)
	{
		ungroup();
		// final value is less than initial value
		throw new JC(JC.eEndingLessThanStart);
	}

	// Range count plus 3 spare slots, e.g. 0 to 100 by 10 gives 10 + 3 = 13.
	int size = (int)((finalValue2 - initialValue2) / increment) + 3;

	// Same cap as the item limit for automatic grouping in N_2.makeItemList.
	if (size > 32500)
	{
		ungroup();
		// too many groups for this data set
		throw new JC(JC.eTooManyItems);
	}

	B(size);

	T_2 valueBuffer = new T_2();

	// orgInitialValue was read before defaults were applied, so a '<' item is written only in
	// reverse mode or when the start changed.
	if (reverse || orgInitialValue != initialValue2) 
	{
		//value < start
		valueBuffer.append('<');

		appendValue(valueBuffer, getInitialValue());

    getSharedCopy().I(valueBuffer, reverse ? -1 : 0, false);
	}

	int index = reverse ? -1 : getNumDerivedItems()-1;

	// Integer parts of the old and new start are compared; a gap that is not a multiple of the
	// increment switches to the reverse path with index -1.
	int ddd = (int) initialValue2 - (int) orgInitialValue;
	if(!reverse && ((ddd % getIncrement()) != 0))
	{
		reverse = true;
		K();
		index = -1;
	}

	// -- Start

	double item1 = initialValue2;
	int front_index = 1;
	if(!reverse)
	{
		int outIndex = 1;
		// The 0.99999999999999 factor ends ranges just short of the final value, e.g. with final
		// 100 the loop stops once item1 reaches 99.999999999999.
		for (; item1 < orgInitialValue && item1 < (0.99999999999999 * finalValue2); item1 = initialValue2 + (front_index++ * increment))
		{
			double end_value = initialValue2 + (front_index * increment);

			valueBuffer.clear();
			appendValue(valueBuffer, item1);
			valueBuffer.append('-');

			// For integer fields with a whole increment, interior range ends drop by 1 so labels
			// do not overlap: 0-9, 10-19; a range ending at the final value keeps it, e.g. 20-30.
			if(getSharedCopy().F() && Math.IEEEremainder(increment, 1) == 0 && (end_value < 0.99999999999999 * finalValue2 || end_value > 1.00000000000001 * finalValue2))
				end_value -= 1;

			appendValue(valueBuffer, end_value);
	    getSharedCopy().I(valueBuffer, outIndex++, false);
		}
		// When the first start passes the old start, the output index skips one slot for each
		// whole increment of the gap.
		if(item1 > orgInitialValue)
		{
			if(item1 > finalValue)
				outIndex = -1;
			else
				outIndex += (int)((item1-orgInitialValue)/increment);
		}

		//append only if we are inside of range
		if(outIndex > 0 && item1 < (0.99999999999999 * finalValue2))
		{
	    // finalValue here is the local read before defaults, not the field, so this loop stops at
	    // the old end.
	    for (; item1 < finalValue && item1 <= finalValue2; item1 = initialValue2 + (front_index++ * increment))
	    {
				double end_value = initialValue2 + (front_index * increment);

	    	if((end_value >= finalValue2 || end_value >= finalValue) && finalValue2 != finalValue)
					break;

				valueBuffer.clear();
				appendValue(valueBuffer, item1);
				valueBuffer.append('-');
	
				if(getSharedCopy().F() && Math.IEEEremainder(increment, 1) == 0 && (end_value < 0.99999999999999 * finalValue2 || end_value > 1.00000000000001 * finalValue2))
					end_value -= 1;
	
				appendValue(valueBuffer, end_value);
				getSharedCopy().I(valueBuffer, outIndex++, true);
	    }
		}

	  // The '>' item is appended when the end changed; otherwise it replaces the last derived
	  // item.
	  index = finalValue2 != finalValue ? -1 : getNumDerivedItems()-1;
	}
	
// -- middle
  
	for(; item1 < (0.99999999999999 * finalValue2); item1 = initialValue2 + (front_index++ * increment))
	{
		double end_value = initialValue2 + (front_index * increment);

		valueBuffer.clear();
		appendValue(valueBuffer, item1);
		valueBuffer.append('-');

		if(getSharedCopy().F() && Math.IEEEremainder(increment, 1) == 0 && (end_value < 0.99999999999999 * finalValue2 || end_value > 1.00000000000001 * finalValue2))
			end_value -= 1;

		appendValue(valueBuffer, end_value);
    getSharedCopy().I(valueBuffer, -1, false);
	}

// -- end

	valueBuffer.clear();

	// item1 is now the first range start at or past the final value.
	valueBuffer.append('>');
	appendValue(valueBuffer, item1);

	getSharedCopy().I(valueBuffer, index, true);

	//Record map must be fixed after adding new records.
	if(reverse)
		getSharedCopy().P();
	else
		K();
	getSharedCopy().l();
}

//---------------------------------------------------------------------------
// used to make label for item from a double's value.
// Will print an integer value without the .0000 part.
// Only print it like that if d is really not a fp.
//------------------------------------------------------------------
private void appendValue(T_2 buffer, double value)
{
  // Whole values within int range are printed without decimals, e.g. 5.0 gives "5"; 3e10 goes to
  // the locale formatter.
  if(Math.IEEEremainder(value, 1) == 0 
    && value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE)
    buffer.append(String.valueOf((int)value)); // take the integral part.
  else
		getSharedCopy().Q().K().append(value, buffer, getSharedCopy().Q().K().getBasicLocaleInfo().m_ctDecimalSeparator);
}


//---------------------------------------------------------------------------
// Finds the derived item whose range contains the given number.
//---------------------------------------------------------------------------
@Override
protected WZ findDerivedItem(AS item, BI.CC context)
{
	// Non-numeric items belong to no group.
	if(!item.isNumber())
		return null;

	double value = item.m_nNumber;
	return findItem(value);
}

//---------------------------------------------------------------------------
// reverts to non-grouped mode. Trashes old groups.
//---------------------------------------------------------------------------
@Override
protected void ungroup()
{
	(A() ? getSharedCopy() : getOwn()).P();
	// Clears the grouped flag set in the constructor.
	getSharedCopy().D(false);
	getSharedCopy().I((PivotCollectionBase)null);
}

//---------------------------------------------------------------------------
// Maps every base record to its group item.
//---------------------------------------------------------------------------
@Override
protected void finishRead()
{
	int recCount = getSharedCopy().Q().L();

	// One slot per base record, filled with that record's group item.
	D(recCount);
    for(int i=0;i<recCount;i++)
    {
    	WZ rec = getBaseRecord(i);
    	WZ item = findItem(rec.C());
    	I(i, item);
    }
}

//---------------------------------------------------------------------------
// This function finds the right item for a given
// value. It relies only on the initial value, final value, and increment value.
//---------------------------------------------------------------------------
protected WZ findItem(double d)
{
	// Item 0 holds values below the range and the last item values above it; a value equal to the
	// final value goes to the second-last item, the last range.
	if (d < getInitialValue())
	{
		return getDerivedItem(0);
	}
	else if (d > getFinalValue())
	{
		return getDerivedItem(getNumDerivedItems() - 1);
	}
	else if (d == getFinalValue())
		return getDerivedItem(getNumDerivedItems() - 2);

	// E.g. start 0, increment 10: d = 25 gives 2.5, so q = 3; d = 10 gives q = 2, since item 0 is
	// the '<' item.
	double dNumItems = (d - getInitialValue()) / getIncrement();

	dNumItems = Z_2.fudgeSlow(dNumItems, 14);

	// truncate to an item index; item 0 holds the values below the range.
	int q = (int)(dNumItems) + 1;

	return getDerivedItem(q);
}
}
