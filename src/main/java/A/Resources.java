/*
 * Resources hands out one localized instance per locale and maps a resource kind to an entry of
 * its string table. getResources resolves the locale from the argument, then the context's UI
 * locale, then DB.getDefault(). It looks for an instance first in the context, then in the shared
 * static cache, and only then creates one and caches it. The instance is added to the context
 * after any cache step. lockAndGetResources runs the same lookup between the context's getLock and
 * releaseLock calls.
 */
package A;

import BI.CC;
import BI.DB;
import BI.JB;
import BI.JF;
import BI.SB;

public class Resources extends JF implements JF.FeatureClassGroup
{
	protected static final String[] resourceKeys = {
			"rsc5Percent",
			"rsc10Percent",
			"rsc20Percent",
			"rsc25Percent",
			"rsc30Percent",
			"rsc40Percent",
			"rsc50Percent",
			"rsc60Percent",
			"rsc70Percent",
			"rsc75Percent",
			"rsc80Percent",
			"rsc90Percent",
			"rscLightDownwardDiagonal",
			"rscLightUpwardDiagonal",
			"rscDarkDownwardDiagonal",
			"rscDarkUpwardDiagonal",
			"rscWideDownwardDiagonal",
			"rscWideUpwardDiagonal",
			"rscLightVertical",
			"rscLightHorizontal",
			"rscNarrowVertical",
			"rscNarrowHorizontal",
			"rscDarkVertical",
			"rscDarkHorizontal",
			"rscDashedDownwardDiagonal",
			"rscDashedUpwardDiagonal",
			"rscDashedHorizontal",
			"rscDashedVertical",
			"rscSmallConfetti",
			"rscLargeConfetti",
			"",
			"",
			"rscDiagonalBrick",
			"rscHorizontalBrick",
			"rscWeave",
			"rscPlaid",
			"rscDivot",
			"rscDottedGrid",
			"rscDottedDiamond",
			"rscShingle",
			"rscTrellis",
			"rscSphere",
			"rscSmallGrid",
			"rscLargeGrid",
			"rscSmallCheckerBoard",
			"rscLargeCheckerBoard",
			"rscOutlinedDiamond",
			"rscSolidDiamond",
			"rscAutoShapeName",
			"rscRectangleName",
			"rscOvalName",
			"rscLineName",
			"rscTextBoxName",
			"rscGroupName",
			"rscPictureName",
			"rscNewsprint",
			"rscRecycledPaper",
			"rscParchment",
			"rscStationery",
			"rscGreenMarble",
			"rscWhiteMarble",
			"rscBrownMarble",
			"rscGranite",
			"rscBlueTissuePaper",
			"rscPinkTissuePaper",
			"rscPurpleMesh",
			"rscBouquet",
			"rscPapyrus",
			"rscCanvas",
			"rscDenim",
			"",
			"rscWaterDroplets",
			"",
			"rscFishFossil",
			"",
			"",
			"rscWalnut",
			"",
			"rscMediumWood",
	};
	protected static final String[] EMPTY = new String[0];
	
	/**
	 * Computed once when the class loads; it is passed to the superclass and used as the key for
	 * context lookups.
	 */
	private static int bundleId =I();
	// shared per-locale instances, used when no context supplies one
	private static SB cache = new SB(4);
	/**
	 * Positional table: getResourceData indexes it directly, so reordering entries changes what
	 * every kind returns.
	 */
	private static final String[] localeObjects= {
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"", "", "", "",
		"", "", "",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
	};
	
	@Override
	public String getResourceData(int kind) {
		final int rsc = I(kind,1073741824);
		// A negative index gives null; a non-negative one must be below localeObjects.length or
		// the access throws.
		return (rsc>=0) ? localeObjects[rsc] : null;
	}

	public Resources() {
		super(bundleId);
	}

	public static Resources getResources(CC cc)
	{
		// A null context gives locale 0, which the overload replaces with the default.
		return getResources(cc, (cc!=null) ? cc.getUILocale() : 0);
	}

	public static Resources getResources(CC cc, int lcid)
	{
		if (lcid == 0) {
			lcid = DB.getDefault();
		}
		Resources r=null;
		JB jb=(cc!=null) ? cc.getLocaleObj(bundleId,0,lcid):null;
		if (jb==null) {
			// Check and add happen under one lock, so two threads missing the same locale cannot
			// both create and cache an instance.
			synchronized(cache){
				jb=cache.get(0,lcid);
				if (jb==null) {
					try
					{
						r=(Resources) D.createLocalizedInstance(Resources.class,lcid);
					} catch (Throwable t) {
						// If localized creation throws, a plain instance is still made and cached
						// for this locale.
						r = new Resources();
					}
					// Records the resolved locale on the instance before it enters the cache.
					r.m_lcidUI=lcid;
					cache.add(r);
				} else
					r=(Resources) jb;
			}
			// Runs outside the cache lock and applies to both cached and newly created instances.
			if (cc!=null)
				cc.addLocaleObj(r);
		} else 
			r=(Resources) jb;

		return r;
	}

	public static Resources lockAndGetResources(CC cc)
	{
		// Unlike getResources, this requires a non-null context.
		cc.getLock();
		Resources r = getResources(cc,cc.getUILocale());
		cc.releaseLock();
		return r;
	}
}
