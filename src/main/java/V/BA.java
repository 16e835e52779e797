package V;

import BI.AC;
import BI.AS;
import BI.DB;
import BI.II_2;
import BI.OJ;
import BI.T_2;

import X.I_2;

/**
 * Derives grouped items from a base source, using an index map
 * from base items to derived items.
 */

public class BA extends PivotCollectionBase
{
	/**
	 * Entry j holds the index of the derived item that base item j belongs to; transient, so it is
	 * not serialized and must be rebuilt or copied.
	 */
	private transient int[] indexMap;

	/**
	 * Constructor.
	 * @param derivedSrc - the derived source
	 * @param baseSrc - the base source
	 */
	BA(BZ derivedSrc, BZ baseSrc)
	{
		super(derivedSrc, baseSrc);
	}
	
	/**
	 * See MB for more details.
	 */
	public BI.MB B(BI.EI map)
	{		
		return new BA(
			(BZ) getSharedCopy().getDstCopy(map), 
			(BZ) getOwn().getDstCopy(map));
	}
	
	/**
	 * See MB for more details.
	 */
	public void Z(II_2 src, BI.EI map)
	{
 		// The index map is cloned, not shared, so changes to this copy's map leave the source's
 		// map untouched.
 		indexMap = AC.clone(((BA) src).indexMap);
		super.Z(src, map);
	}
	
	/**
	 * Get the base entry which we may index
	 * @param index -
	 * @return the entry.
	 */
	protected WZ getBaseItem(int index)
	{
		return getOwn().C(index);
	}

	/**
	 * Get the base record which we may index
	 * @param item -
	 * @return the record.
	 */
	protected WZ getBaseRecord(int item)
	{
		return getOwn().B(item);
	}

	/**
	 * Get the number of base entries to map derived entries from
	 * @return the number of base entries.
	 */
	protected int getNumBaseItems()
	{
		return getOwn().z();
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
	 * Internal
	 * @param map -
	 */
	protected void setIndexMap(int[] map)
	{
		indexMap = map;
	}
	
	/**
	 * Get the stored index map.
	 * @return an array of int.
	 */
	protected int[] getIndexMap()
	{
		return indexMap;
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
		BZ derived = getSharedCopy(), base = getOwn();
		int loc = getDefaultValueFormat();
		int count;
		
		// A positive getDefaultValueFormat() names an alternate source, which is wired in and pointed
		// back at the derived source before the items are mapped.
		if (loc > 0)
		{
			BZ alternate = derived.Q().J(loc);
			setLeft(alternate);
			setRight(alternate);
			alternate.W().setExtra(derived);	
		}

		// attach each base item to the derived group it maps to
		count = base.c();
		for (int j = 0; j < count; j++)
		{
			WZ group = derived.C(indexMap[j]);
			if (group instanceof DZ)
			{
				WZ item = base.C(j);
				((DZ) group).I(item);
			}
		}

		// point each record at the derived item its base item maps to
		count = derived.Q().L();
		for (int j = 0; j < count; j++)
		{
			// A record's base index goes through indexMap, so this needs indexMap built (by
			// resetEntries2 or copied in Z) before finishRead runs.
			derived.Z(derived.C(indexMap[base.B(j).getLegacyNewIndex()]));
		}		
	}	
	
	/**
	 * Build a name from the numbered resource pattern (1, 2, ...) that no
	 * derived item other than an MI item already has.
	 * @return the name.
	 */
	protected T_2 generateUniqueName()
	{
		int count = getSharedCopy().z();
		int field = 1;
		OJ cc = DB.getStringComparator(getSharedCopy().Q().K());
		T_2 root = new T_2(I_2.getResources(getSharedCopy().Q().K()).getString(1073741867));
		
		// Tries 1, 2, 3 and so on until no item matches; a clash bumps the number and rescans
		// every item from the start.
		for (;;)
		{
			T_2 name = new T_2(I_2.formatString(root.toString(), Integer.toString(field)));
			
			int i;
			for (i = 0; i < count; i++)
			{
				WZ group = getSharedCopy().C(i);
				// MI items are not compared
				if (group instanceof MI)
					continue;
				T_2 test = group.getValueAsCharBuffer(getSharedCopy().Q().K());
				// The comparator comes from the source's setting, so whether two names clash
				// follows its rules rather than plain char equality.
				if (cc.compare(name.m_chars, name.m_nLength, test.m_chars, test.m_nLength, true) == 0)
				{
					++field;
					break;
				}
			}
			// The inner loop ran to the end only when no item matched, so the name is unused.
			if (i == count)
				return name;
		}
	}	
	
	/**
	 * Add to the derived every base entry whose index is still uninitialized.
	 * @param cc - 
	 */
	protected void resetEntries(boolean cc)
	{
		BZ derived = getSharedCopy();
		BZ base = getOwn();
		int numBase = getNumBaseItems();
		int i;
		
		for (i = 0; i < numBase; i++)
		{
			final WZ lookupRecord = base.D(i);
			// Only entries still flagged uninitialized are added; the others already sit in the
			// derived source.
			if (!lookupRecord.isUninitializedIndexFlag())
				continue;
				
			derived.I(lookupRecord);
		}
	}
	

	/**
	 * Rebuild the map from base entries to derived entries, then point
	 * each record at the derived entry its base entry maps to.
	 * @param removeCurrent -
	 */
	protected void resetEntries2(boolean removeCurrent)
	{
		// The map is sized by the base count; base entries that no derived item claims keep 0 and
		// so map to derived item 0.
		indexMap = new int[getOwn().c()];
		BZ derived = getSharedCopy();
		BZ base = getOwn();		
		int numDerived = derived.b();
		int index, j;
		for (index = 0; index < numDerived; index++)
		{
			WZ item = derived.J((short)index);
			if (item instanceof DZ)
			{
				// every member of a group maps to the group
				DZ hi = (DZ) item;
				int count2 = hi.I();
				for (j = 0; j < count2; ++j)
				{
					WZ entry = hi.I(j);
					// All members of a DZ group map to the group's index, for example members at
					// base 3 and 5 of group 2 give indexMap[3] = indexMap[5] = 2.
					indexMap[base.C(entry).getLegacyNewIndex()] = index;
				}
			}
			else
				indexMap[base.C(item).getLegacyNewIndex()] = index;
		}

		BZ addresser = derived;
		// The records are reset before they are pointed again, so the loop below starts from a
		// cleared state.
		addresser.Y();

		int count = derived.Q().L();
		for (index = 0; index < count; index++)
		{
			WZ record = base.B(index);
			derived.Z(derived.C(indexMap[record.getLegacyNewIndex()]));
		}
	}

	/**
	 * Detach this derivation from its data sources.
	 */
	protected void ungroup()
	{   
		BZ derived = getSharedCopy();
		BZ data = getLeft();
		PivotCollectionBase mdw = data.W();
		BZ derivedData = getRight();
		
		mdw.setRight(derivedData);
		mdw.setLeft(derivedData);

		// With a derived data source, it is pointed back at the data; without one, the data loses
		// its derivation only when it is the base itself.
		if (derivedData != null)
			derivedData.W().setExtra(data);
		// if the data is the base, it no longer has a derivation
		else if (data == getOwn())
			data.I((PivotCollectionBase) null);

		// Removal from the owner comes last, after the sources have been detached.
		derived.Q().I(derived);
	}
}
