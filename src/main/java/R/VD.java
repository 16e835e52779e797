/*
 * List of defined-name entries backed by one shared array strategy. update rebuilds the list for a
 * sheet copied from oldSheet to newSheet. Names scoped to the old sheet take their formula from
 * the new book's same-named entry, or are dropped. Every name the new book scopes to newSheet is
 * then appended as a clone.
 */
package R;

import BI.CJ;
import BI.EI;
import BI.KC;
import BI.MB;
import BI.QD;

class VD extends KC
{
	/**
	 * A single strategy instance serves every list.
	 */
	private static CustomArrayStrategy strategy = new CustomArrayStrategy();

	public VD(int granularity)
	{
		super(TD.class,granularity, strategy);
	}

	public VD()
	{
		super(TD.class, strategy);
	}

	TD getDefinedName(int index)
	{
		return (TD) getObject(index);
	}

	protected MB I(EI ti)
	{
		return new VD();
	}

	void update(YH newSheet, YH oldSheet, JD ti)
	{
		if (ti == null)
			ti = new JD(oldSheet, newSheet);

		int count = getSize();

		// Walks backwards so that deleting an entry does not shift entries not yet visited.
		while (count-- > 0)
		{
			TD nameListTag = getDefinedName(count);
			nameListTag.flagI = false;

			if (nameListTag.m_sheet == oldSheet)
			{
				// sheet-specific names will be handled below
				TD nameTag = newSheet.m_book.findDefinedName(nameListTag.getName(), newSheet);

				if (nameTag != null)
				{
					PZ copy;
					if (nameTag.getFormula() == null)
					{
						copy = null;
					}
					else
					{
						copy = nameTag.getFormula().clone(ti);
					}
					nameListTag.setFormula(copy);
				}
				else
				{
					// The flag marks the dropped name before the calc engine fixes references to
					// it.
					nameListTag.flagI = true;
					delete(count, 1);
					oldSheet.m_book.getCalcEngine().fixupRefsTo(nameListTag);
				}
			}
		}

		// Clones of the new book's names scoped to newSheet are appended after the pass above.
		count = newSheet.m_book.definedNames.getSize();
		while (count-- > 0)
		{
			TD nameTag = newSheet.m_book.definedNames.getDefinedName(count);

			if (nameTag.m_sheet == newSheet)
				add(nameTag.clone(ti));
		}
	}

	public static class CustomArrayStrategy extends CJ.ArrayStrategy implements KC.Strategy
	{
		public QD.Strategy getInstanceCopy()
		{
			return new CustomArrayStrategy();
		}

		protected boolean I()
		{
			return false;
		}
	}
}
