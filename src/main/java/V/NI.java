/*
 * Holds one numeric item value plus a whole-number flag, and recomputes that flag whenever the
 * value is set. Its key, sort order and C all use the double value.
 */
package V;

import BI.AS;
import BI.II_2;
import BI.T_2;

import L.Z_2;

public class NI extends WZ
{
NI(double value)
{
	this.value = value;
	// IEEEremainder returns 0 for whole values, so 3.0 gives integral 1 and 2.5 gives 0. A NaN
	// value yields a NaN remainder, so its flag is 0.
	integral = Math.IEEEremainder(value, 1) != 0 ? 0 : 1;
}

@Override
public BI.MB sharedNewInstance(BI.EI ei)	{ return new NI(value); }

@Override
public void	sharedCopy(II_2 copy, BI.EI ei)
{
	NI ngi = (NI) copy;
	value = ngi.value;
	integral = ngi.integral;
	super.sharedCopy(copy, ei);
}


@Override
protected Object getKey()
{
	return new Double(value);
}

@Override
public int compare(II_2 copy)
{
	// An item of any other type compares as -1. Double.compare places NaN above every number and
	// puts -0.0 before 0.0.
	if(copy instanceof NI)
	{
		NI g = (NI) copy;
		return Double.compare(value, g.value);
	}
	else
		return -1;
}

@Override
protected boolean Z()	{ return true; }


@Override
protected double C() {return value; }

@Override
protected T_2 getValueAsCharBuffer(BI.CC context)
{
	// Returns the value as text.
	T_2 valueBuffer = new T_2();
	I(context, valueBuffer, value);

	return valueBuffer;
}

@Override
protected void getValueInValue(AS target)
{
	target.setValue(value);
}


@Override
protected int getSortingPriority()
{
	return 1;
}

@Override
protected int compare(BI.CC context, WZ item, boolean isDateType, boolean reverse)
{
	NI ngi = (NI) item;
	// The context, date and reverse arguments are not used here. The cast requires the other item
	// to be an NI.
	return Z_2.compare(value, ngi.value);
}

protected void setValue(double val)
{
	value = val;
	integral = Math.IEEEremainder(value, 1) != 0 ? 0 : 1;
}

private double value;

// 1 if the value is a whole number, else 0
private int integral;
}
