/*
 * Caches one column of doubles, stores NaN for each empty entry, and records in flags whether
 * empties, numbers, and only whole numbers appeared. makeItemList turns the cache into entries of
 * the given list, and setFlags reports the flag summary to that list. getItemFromRecord hands back
 * one reused NI or KI, so each call overwrites the item returned by the previous call.
 */
package V;

import BI.II_2;
import BI.SZ;

public class N_2 extends O_2
{
private NI numberItem;
private KI nanItem;
private SZ values;
private int flags;
private boolean overflowed;

N_2()
{
	values = new BZ.CacheDoubleArray();
	numberItem = new NI(Double.NaN);
	nanItem = new KI();
	// Flags start at 2, meaning all values are whole, and addValue clears that bit on the first
	// fractional value. For example, adding 3 and then 2.5 leaves flags at 9.
	flags = 2;
}

@Override
public BI.MB B(BI.EI ei)
{
	N_2 col = new N_2();
	col.Z(this, ei);
	return col;
}

@Override
public void Z(II_2 copy, BI.EI ei)
{
	N_2 col = (N_2)copy;
	// Only the values, flags and overflow state are copied. Each instance builds its own reusable
	// number and NaN items.
	values.copy(col.values, ei);
	flags = col.flags;
	overflowed = col.overflowed;
	super.Z(copy, ei);
}

@Override
public int compare(II_2 copy, BI.EI ei)
{
	if (!(copy instanceof N_2))
		return 1;
	N_2 col = (N_2)copy;
	// Equality depends only on the cached values and the overflow state, and flags are ignored.
	// Any object that is not an N_2 gives 1.
	return values.equals(col.values) && overflowed == col.overflowed ? 0 : 1;
}

//------------------------------------------------------------------------------------------
// build methods.
// flags: 4 = empty values present, 8 = numbers present, 2 = all numbers are whole
@Override
protected void add()
{
	values.add(Double.NaN);
	flags |= 4;
}

protected void addValue(double value)
{
	values.add(value);
	if(Math.IEEEremainder(value, 1) == 0)
		flags |= 1;
	else
		flags &= ~2;
	flags |= 8;
}

// Fills the item list with the cached values.
@Override
protected boolean makeItemList(BZ itemList, boolean allItems)
{
	// Once the list has overflowed, later calls that do not request all items return false right
	// away and leave the list untouched.
	if(overflowed && !allItems)
		return false;
	int size = values.getSize();
	itemList.A(size);
	for(int i = 0; i < size; i++)
	{
				double value = values.getValue(i);
				if(Double.isNaN(value))
						itemList.O(true);
				else
						itemList.I(value, true);
				// stop when there are too many items (auto grouping only)
				if(!allItems && itemList.c() > 32500)
				{
						itemList.i();
						overflowed = true;
						return false;
				}
		}
    return true;
}

@Override
protected WZ getItemFromRecord(int i)
{
	if((i < 0) || (i >= values.getSize()))
		return null;

	double value = values.getValue(i);
	if(Double.isNaN(value))
		return nanItem;

	// The single shared number item is overwritten in place, so callers must use it before the
	// next lookup.
	numberItem.setValue(value);
	return numberItem;
}

@Override
protected int getSize()
{
	return values.getSize();
}

public class UnitTestInterface extends BI.AD
{
}

@Override
protected void preAllocate(int size)
{
	values.preAllocate(size);
}

@Override
protected void releaseItem()
{
}

@Override
protected void setFlags(BZ itemList)
{
	// An empty cache leaves the list's flags as they were.
	if(values.getSize() > 0)
	{
		itemList.G(false);
		itemList.S((flags & 4) != 0);
		itemList.H(false);
		if((flags & 8) != 0)
		{
			itemList.A(false);
			itemList.F(true);
			itemList.J((flags & 2) != 0);
		}
		else
		{
			itemList.A(true);
			itemList.J(false);
		}
	}
}
}
