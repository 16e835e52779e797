/*
 * Extends BI.NZ with getters and setters for size, original size, scale, rotation and aspect-ratio
 * handling, plus one EProperty constant per property. Each EProperty draws numbers from a single
 * counter shared by all EC.EProperty instances.
 */
package S;

import com.mirafen.CellException;

public interface EC extends BI.NZ
{
	public double getHeight();
	public double getOriginalHeight();
	public double getOriginalWidth();
	public int getRotation() ;
	public int getScaleHeight() ;
	public int getScaleWidth() ;
	public double getWidth();
	public boolean isLockAspectRatio();
	public boolean isScaleRelativeToOriginalSize();
	public void setHeight(double value)throws BI.OC,CellException;
	public void setLockAspectRatio(boolean value);
	public void setScaleRelativeToOriginalSize(boolean value);
	public void setRotation(int value)throws BI.OC,CellException;
	public void setScaleHeight(int value)throws BI.OC,CellException;
	public void setScaleWidth(int value)throws BI.OC,CellException;
	public void setWidth(double value)throws BI.OC,CellException;

	/**
	 * The constants are created, in declaration order, when the interface is initialized.
	 */
	EC.EProperty eHeight = new EC.EProperty();
	EC.EProperty eWidth = new EC.EProperty();
	EC.EProperty eScaleHeight = new EC.EProperty();
	EC.EProperty eScaleWidth = new EC.EProperty();
	EC.EProperty eOriginalHeight = new EC.EProperty();
	EC.EProperty eOriginalWidth = new EC.EProperty();
	EC.EProperty eLockAspectRatio = new EC.EProperty();
	EC.EProperty eScaleRelativeToOriginalSize = new EC.EProperty();
	EC.EProperty eRotation = new EC.EProperty();

	public final static class EProperty extends BI.NZ.EProperty
	{

		/**
		 * One static counter for every EC.EProperty. Each getNextPosition call returns the current
		 * value and then increments it, so the first call gives 0 and the next gives 1.
		 */
		private static int nextPosition = 0;

		@Override
		public int getNextPosition()
		{
			return nextPosition++;
		}
	}

}
