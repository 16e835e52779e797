package II;

import BI.CC;
import BI.DB;
import BI.JB;
import BI.JF;
import BI.SB;

public class WI extends JF
	implements JF.UIClassGroup
{
	protected static final String[] cursorNames =
	{
		"rscScrollUpCursor",
		"rscScrollDownCursor",
		"rscScrollLeftCursor",
		"rscScrollRightCursor",
		"rscScrollStatCursor",
		"rscScrollHStatCursor",
		"rscScrollVStatCursor",
		"rscSelectGridCursor",
		"rscPlaceObjectCursor",
		"rscMoveHBoundaryCursor",
		"rscMoveVBoundaryCursor",
		"rscSelectRowCursor",
		"rscSelectRowFromRightCursor",
		"rscSelectColumnCursor",
		"rscSelectColumnFromBelowCursor",
		"rscFillGridCursor",
		"rscMoveSelectionCursor",
		"rscMoveHSplitterCursor",
		"rscMoveVSplitterCursor",
		"rscMoveCursor",
		"rscRotateCursor",
		"rscRotatingCursor",
		"rscUnavailableCursor",
		"rscMoveDropCursor",
		"rscCopyDropCursor",
	};

	protected static final String[] emptyStrings =
	{
	};

	private static final String[] localeStrings = {
		"", // rscScrollUpCursor,
		"", // rscScrollDownCursor,
		"", // rscScrollLeftCursor,
		"", // rscScrollRightCursor,
		"", // rscScrollStatCursor,
		"", // rscScrollHStatCursor,
		"", // rscScrollVStatCursor,
		"", // rscSelectGridCursor,
		"", // rscPlaceObjectCursor,
		"", // rscMoveHBoundaryCursor,
		"", // rscMoveVBoundaryCursor,
		"", // rscSelectRowCursor,
		"", // rscSelectRowFromRightCursor,
		"", // rscSelectColumnCursor,
		"", // rscSelectColumnFromBelowCursor,
		"", // rscFillGridCursor,
		"", // rscMoveSelectionCursor,
		"", // rscMoveHSplitterCursor,
		"", // rscMoveVSplitterCursor,
		"", // rscMoveCursor,
		"", // rscRotateCursor,
		"", // rscRotatingCursor,
		"", // rscUnavailableCursor,
		"", // rscMoveDropCursor,
		"", // rscCopyDropCursor,
	};

	private static int resourceId = I();

	@Override
	public String getResourceData( int iRes )
	{
		final int lcidLang = JF.I( iRes, 0x40000000 );
		return lcidLang>=0? localeStrings[ lcidLang ]: null;
	}

	private static SB cache = new SB( 4 );
	
	public WI()
	{
		super( resourceId );
	}

	/**
	 * Factory method to get a resource class for specific locale
	 */
	public static WI getResources( CC context, int lcidUI )
	{
		if ( lcidUI == 0 )
		{
			// use default locale!
			lcidUI = DB.getDefault();
		}
		WI resources;
		JB localeObj = ( context!=null? context.getLocaleObj( resourceId, 0, lcidUI ): null );
		if ( localeObj == null )
		{
			// 1st search: get in local cache
			synchronized ( cache )
			{
				localeObj = cache.get( 0, lcidUI );
				if ( localeObj == null )
				{
					// 2nd search: create new instance
					try
					{
						// instantiate full object for correct UI
						resources = (WI)F.createLocalizedInstance( WI.class, lcidUI );
					}
					catch( Throwable th )
					{
						// for failure, resource is just key-ful object!
						resources = new WI();
					}
					resources.m_lcidUI = lcidUI;
					cache.add( resources );
				}
				else
				{
					// found in local cache
					resources = (WI)localeObj;
				}
			}
			if ( context != null )
				context.addLocaleObj( resources );
		}
		else
		{
			resources = (WI)localeObj;
		}
		return resources;
	}

	public static WI lockAndGetResources( CC context )
	{
		context.getLock();
		WI r = getResources( context, context.getUILocale() );
		context.releaseLock();
		return r;
	}
}
