/*
 * Crop settings for one or more pictures, used in three steps. put reads a shape's four crop
 * properties into the fields and marks all four defined. add compares further shapes and clears
 * each defined flag whose value differs. get writes the defined crops back to a picture, clamping
 * them and moving its anchor rectangle to match. Setters range-check the value and mark it
 * defined, and only BC.EProperty keys pass validateProperty. Shapes for which F() is false are
 * ignored by get, put and add.
 */
package S;

import O.PZ;

public class DC extends BI.OZ implements BC, LC
{
	private double cropBottom, cropLeft, cropRight, cropTop;

	public DC(IZ propertySet)
	{
		super(propertySet);
	}
	
	// Creating or copying instances is not supported
	public BI.MB newInstance(BI.EI ei)
	{
		throw new UnsupportedOperationException();
	}
	
	public void copy(BI.II_2 ii_2, BI.EI ei)
	{
		throw new UnsupportedOperationException();
	}
			
	public double getCropBottom()
	{
		return cropBottom;
	}

	public double getCropLeft()
	{
		return cropLeft;
	}

	public double getCropRight()
	{
		return cropRight;
	}

	public double getCropTop()
	{
		return cropTop;
	}

	public void setCropBottom(double cropBottom) throws BI.OC
	{
		checkRange(cropBottom);
		
		this.cropBottom = cropBottom;
	
		setDefineProp(BC.eCropBottom, true);
	}

	public void setCropLeft(double cropLeft) throws BI.OC
	{
		checkRange(cropLeft);

		this.cropLeft = cropLeft;
		setDefineProp(BC.eCropLeft, true);
	}

	public void setCropRight(double cropRight) throws BI.OC
	{
		checkRange(cropRight);
		
		this.cropRight = cropRight;
		setDefineProp(BC.eCropRight, true);
	}

	public void setCropTop(double cropTop) throws BI.OC
	{
		checkRange(cropTop);
		
		this.cropTop = cropTop;
		setDefineProp(BC.eCropTop, true);
	}

	public void validateProperty(BI.NZ.EProperty prop) throws BI.OC
	{
		if (!(prop instanceof BC.EProperty))
			throw new BI.OC();
	}
	
	// LC implementation

	public void get(JB shape)
	{
		if (!shape.F())
			return;
		
		JC picture = (JC)shape;
		O.LI emuRect = new O.LI();
		PZ boundingRect = new PZ();
		PZ rect = new PZ();
		A_2 anchor = picture.getClientAnchor();

		// The anchor's EMU rectangle is the starting point; calculateNoCropRect yields the
		// uncropped bounds that crop fractions are measured against.
		picture.m_dg.getClient().getRectEMUs(anchor, emuRect);
		rect.copy(emuRect);

		picture.calculateNoCropRect(rect, boundingRect);

		int cx = boundingRect.getWidth(), cy = boundingRect.getHeight();
		
		double crop;
			
		// Each edge is clamped against the opposite edge's current crop, so once top is set, the
		// bottom clamp sees the new top value.
		if (isDefineProp(BC.eCropTop))
		{
			crop = clampCrop(picture, cropTop, picture.getCropBottom(), false);
			picture.setCropTop(crop);
			// E.g. a crop of 0.25 on a bound 4000 high moves the top down by 1000.
			emuRect.top = boundingRect.top + (int)(crop * cy);
		}

		if (isDefineProp(BC.eCropBottom))
		{
			crop = clampCrop(picture, cropBottom, picture.getCropTop(), false);
			picture.setCropBottom(crop);
			emuRect.bottom = boundingRect.bottom - (int)(crop * cy);
		}

		if (isDefineProp(BC.eCropLeft))
		{
			crop = clampCrop(picture, cropLeft, picture.getCropRight(), true);
			picture.setCropLeft(crop);
			emuRect.left = boundingRect.left + (int)(crop * cx);
		}

		if (isDefineProp(BC.eCropRight))
		{
			crop = clampCrop(picture, cropRight, picture.getCropLeft(), true);
			picture.setCropRight(crop);
			emuRect.right = boundingRect.right - (int)(crop * cx);
		}

		// A negative edge shifts the rectangle while keeping its size: left -100 and right 400
		// become left 0 and right 500.
		if (emuRect.left < 0)
		{
			emuRect.right = emuRect.right - emuRect.left;
			emuRect.left = 0;
		}
		
		if (emuRect.top < 0)
		{
			emuRect.bottom = emuRect.bottom - emuRect.top;
			emuRect.top = 0;
		}

		picture.m_dg.getClient().setRectEMUs(anchor, emuRect);
		picture.invalidateObjLayout();
		picture.releaseClientAnchor();
	}

	public void put(JB shape)
 	{
		if (!shape.F())
			return;

		setDefineProp(BC.eCropBottom, true);
		setDefineProp(BC.eCropLeft, true);
		setDefineProp(BC.eCropRight, true);
		setDefineProp(BC.eCropTop, true);

        cropBottom = getPropScaled(shape, (short) 257, false);
        cropLeft = getPropScaled(shape, (short) 258, true);
		cropRight = getPropScaled(shape, (short) 259, true);
		cropTop = getPropScaled(shape, (short) 256, false);
	}

	public void add(JB shape)
	{
		if (!shape.F())
			return;
			
		// A flag stays true only while every shape added so far has the same scaled value, so
		// differing shapes leave that crop undefined.
		if (isDefineProp(BC.eCropBottom))
			setDefineProp(BC.eCropBottom, cropBottom ==
				getPropScaled(shape, (short) 257, false));

		if (isDefineProp(BC.eCropLeft))
			setDefineProp(BC.eCropLeft, cropLeft ==
				getPropScaled(shape, (short) 258, true));
				
		if (isDefineProp(BC.eCropRight))
			setDefineProp(BC.eCropRight, cropRight ==
				getPropScaled(shape, (short) 259, true));
				
		if (isDefineProp(BC.eCropTop))
			setDefineProp(BC.eCropTop, cropTop ==
				getPropScaled(shape, (short) 256, false));
	}

	// Helper functions

	private void checkRange(double amount) throws BI.OC
	{
		// Values outside ±169093 raise BI.OC before any field or flag changes.
		if (amount < -169093.0 ||
			amount > 169093.0)
			throw new BI.OC();
	}

	private double getPropScaled(JB shape, short id, boolean fHorizontal)
	{
		double d = shape.getDouble(id);
		
		// For a type-3 picture with an image, the raw value is multiplied by imageShape.B for
		// horizontal edges or D for vertical ones and divided by 12700; otherwise it is returned
		// unscaled.
		if (shape.getType() == 3)
		{
			JC picture = (JC)shape;

			if (picture.hasImage())
			{
				LZ imageShape = picture.getImageObj();

				d = d * ((fHorizontal) ? imageShape.B : imageShape.D) / 12700.0;
			}
		}

	    return d;
    }

	/**
	 * Reverses getPropScaled's scaling and caps the result so the two opposite crops leave 45720
	 * units of the dimension. With dimension 91440, amount 1000 and otherCrop 0.1, the first term
	 * is 138.9 and the cap is (91440-45720)/91440-0.1 = 0.4, so 0.4 is returned. With no image the
	 * amount passes through unchanged.
	 */
	private double clampCrop(JC picture, double amount, double otherCrop, boolean fHorizontal)
	{
		int dimension = 1;

		if (picture.hasImage())
		{
			LZ imageShape = picture.getImageObj();

			dimension = (fHorizontal) ? imageShape.B : imageShape.D;
		}
		else
			return amount;
		
		return Math.min(amount * 12700.0 / dimension,
					(double)(dimension - 45720) /
 							dimension - otherCrop);
    }
}
