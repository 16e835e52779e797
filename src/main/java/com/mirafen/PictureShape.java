package com.mirafen;

import E.I_2;

import S.JB;
import S.JC;

/**
 * PictureShape is a shape that is a picture.
 */
public class PictureShape extends ShapeObj
{
	PictureShape(GRObject object, short index)
	{
		super(object, index);
	}

    @Override
    GRObject I()
    {
        return this.grObject;
    }

	/**
	 * Returns the byte data for the picture.
	 * @return the byte data for the picture.
	 */    
    public byte[] getPictureData() throws Exception
    {
		// Only a JC shape carries image bytes; any other shape type makes this throw.
		JB shape = grObject.getShapeImpl();
        if(shape instanceof JC)
            return((JC)shape).getImage();
        else
            throw(new Exception("No image found"));
    }

	/**
	 * Returns the type of the picture data.
	 * @return the type of the picture data.
	 */        
	public int getPictureType() throws Exception
    {
		JB shape = grObject.getShapeImpl();
        // The format is detected from the image bytes, reading from offset 0.
        if(shape instanceof JC)
            return I_2.getFormat(((JC)shape).getImage(), 0);
        else
            throw(new Exception("No image found"));
    }
}
