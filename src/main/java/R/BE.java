/*
 * Protection properties interface for the hidden, locked and lock-text flags, each keyed by its
 * own EProperty constant, with getters and setters.
 */
package R;

import BI.NZ;
import BI.OC;

import com.mirafen.CellException;

public interface BE extends NZ
{
	public static final class EProperty extends NZ.EProperty
	{
		/**
		 * Shared by every BE.EProperty instance; each call returns the current value and then adds
		 * one.
		 */
		private static int	nextPosition	= 0;
		public int getNextPosition()
		{
			return nextPosition++;
		}
	}
	public static final EProperty	eHidden			= new EProperty();
	public static final EProperty	eLocked			= new EProperty();
	public static final EProperty	eLockText		= new EProperty();
	public boolean isHidden();
	public boolean isLocked();
	public boolean isLockText();
	public void setHidden( boolean hidden ) throws OC,CellException;
	public void setLocked( boolean locked );
	public void setLockText( boolean lockText ) throws OC,CellException;
}
