package V;

import BI.AS;
import BI.II_2;

/**
 * A derivation over a single source, which keeps the new index
 * of each of its items.
 */

public class CI_2 extends PivotCollectionBase
{
	/**
	 * Transient, so it is lost on serialization and is only valid after resetEntries2.
	 */
	transient int[] indexMap;

	CI_2(BZ eTSrc)
	{
		super(eTSrc, null);
	}
	/**
	 * see the parents for documentation
	 */
	public BI.MB B(BI.EI map)
	{		
		return new CI_2(
			(BZ) getSharedCopy().getDstCopy(map));
	}
	
	/**
	 * see the parents for documentation
	 */
	public void Z(II_2 src, BI.EI map)
	{
		super.Z(src, map);
	}
	
	/**
	 * Get the base entry which we may index
	 * @param index -
	 * @return the entry.
	 */
	protected WZ getBaseItem(int index)
	{
		return getSharedCopy().C(index);
	}
	
	/**
	 * Get the base record which we may index
	 * @param item -
	 * @return the record.
	 */
	protected WZ getBaseRecord(int item)
	{
		return getSharedCopy().B(item);
	}
	
	/**
	 * Get the number of base entries to map derived entries from
	 * @return the number of base entries.
	 */
	protected int getNumBaseItems()
	{
		return getSharedCopy().z();
	}
	
	/**
	 * Get the derived entry which we may index
	 * @param index -
	 * @return the entry.
	 */
	protected WZ getDerivedItem(int index)
	{
		return getSharedCopy().C(index);
	}
	
	/**
	 * Get the derived record which we map to the base.
	 * @param item -
	 * @return the record.
	 */
	protected WZ getDerivedRecord(int item)
	{
		return getSharedCopy().B(item);
	}
	
	/**
	 * Get the number of derived entries
	 * @return the number of derived entries.
	 */
	protected int getNumDerivedItems()
	{
		return getSharedCopy().z();
	}
	
		/**
		* Return the derived item matching the record; always null here.
		* @param r -
		* @param cc -
		* @return the item.
		*/
	protected WZ findDerivedItem(AS r, BI.CC cc)
	{
		return null;
	}
	
	
	/**
	 * Run through the records finishing reading in entries if necessary.
	 * By overriding this method, derivation methods must run through the
	 * destination records and alter them.
	 */
	protected void finishRead()
	{
		int pos = getDefaultValueFormat();
		// A positive getDefaultValueFormat() names an alternate source, which is wired in and pointed
		// back at this source before d() runs.
		if (pos > 0)
		{
			BZ alternate = getSharedCopy().Q().J(pos);
			setLeft(alternate);
			setRight(alternate);
			alternate.W().setExtra(getSharedCopy());	
		}
		getSharedCopy().d();
	}

	protected void resetEntries(boolean cc)
	{
		// nothing to reset
	}

	
	/**
	 * Store the new index of each entry.
	 * @param removeCurrent -
	 */
	protected void resetEntries2(boolean removeCurrent)
	{
		BZ derived = getSharedCopy();
		int degree = getNumBaseItems();
		// Saves each entry's new index so that I() can put it back later; entry i of the map
		// matches entry i of the source.
		indexMap = new int[degree];
		// store the new index of each entry
		for (int i = 0; i < degree; i++)
			indexMap[i] = derived.C(i).getLegacyNewIndex();

		derived.d();
	}

	/**
	 * Needs resetEntries2 to have run first, with the same entry count; otherwise indexMap is null
	 * or the wrong size.
	 */
	protected void I()
	{
		BZ derived = getSharedCopy();
		int degree = getNumBaseItems();

		// restore the stored new index of each entry
		for (int i = 0; i < degree; i++)
			derived.C(i).setLegacyNewIndex(indexMap[i]);
	}

	
	
	/**
	 * Nothing to ungroup.
	 */
	protected void ungroup()
	{
	}
}
