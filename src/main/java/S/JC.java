package S;

import O.PZ;

/**
 * Picture shape (type 3). Property 260 holds the image ID (index in the drawing group's image
 * table plus one); 256 to 259 the crop of the top, bottom, left and right edges as fractions of
 * the image.
 */
public class JC extends JB
{
    protected JC(JC copy, BI.EI copyInfo)
    {
        super(copy, copyInfo);
    }

    public JC(II_2 dg, A_2 clientAnchor)
    {
        super(dg, clientAnchor, (short) 3);
    }

    @Override
    protected BI.MB B(BI.EI copyInfo)
    {
        return new JC(this, copyInfo);
    }

    /**
     * Sets the picture from the bytes of an image file.
     */
    public void I(byte[] data) throws BI.OC
    {
        if (data == null)
            throw new BI.OC();
        // The blip keeps its own copy, so later changes to the caller's array leave the picture
        // and its GUID alone.
        I(new LZ(data, true));
    }

    public void I(LZ image)
    {
        // The stored ID is the table index plus one, so 0 stays free to mean "no picture";
        // getImageObj() subtracts the one again.
        putBlipID((short) 260, m_dg.m_dgg.m_imageTable.makeNewIndex(image) + 1);
        invalidate();
    }

    /**
     * A picture is not filled, and is hit anywhere in its rectangle.
     */
    public void initProperties()
    {
        putBool((short) 383, false);
        putBool((short) 447, true);
    }

    public LZ getImageObj()
    {
        int id = getInt((short) 260);
        // An ID of 0 or below means no picture, so no table lookup is made.
        return id > 0 ? m_dg.m_dgg.m_imageTable.getImage(id - 1) : null;
    }

    public boolean hasImage()
    {
        LZ image = getImageObj();
        // A blip made from null data is in the table but has no bytes, so it does not count as an
        // image.
        return image != null && image.data != null;
    }

    /** The bytes of the image file, or null. */
    public byte[] getImage()
    {
        return hasImage() ? getImageObj().data : null;
    }

    public double getCropTop()
    {
        return getDouble((short) 256);
    }

    public double getCropBottom()
    {
        return getDouble((short) 257);
    }

    public double getCropLeft()
    {
        return getDouble((short) 258);
    }

    public double getCropRight()
    {
        return getDouble((short) 259);
    }

    public void setCropTop(double crop)
    {
        putDouble((short) 256, crop);
        invalidate();
    }

    public void setCropBottom(double crop)
    {
        putDouble((short) 257, crop);
        invalidate();
    }

    public void setCropLeft(double crop)
    {
        putDouble((short) 258, crop);
        invalidate();
    }

    public void setCropRight(double crop)
    {
        putDouble((short) 259, crop);
        invalidate();
    }

    /**
     * The rectangle the whole image would take when rect shows its cropped part.
     */
    public void calculateNoCropRect(PZ rect, PZ noCrop)
    {
        // The shown part is 1 - left - right of the image; the floor of 0.01 keeps crops summing
        // to 1 or more from dividing by zero or flipping the sign. For example, width 100 with
        // crops 0.25 and 0.25 gives cx = 200 and noCrop.left = rect.left - 50.
        double cx = rect.getWidth() / Math.max(0.01, 1 - getCropLeft() - getCropRight());
        double cy = rect.getHeight() / Math.max(0.01, 1 - getCropTop() - getCropBottom());
        noCrop.left = rect.left - (int) Math.round(getCropLeft() * cx);
        noCrop.top = rect.top - (int) Math.round(getCropTop() * cy);
        // Right and bottom come from the rounded full size, so the width is exactly round(cx) and
        // does not depend on how the left edge rounded.
        noCrop.right = noCrop.left + (int) Math.round(cx);
        noCrop.bottom = noCrop.top + (int) Math.round(cy);
    }
}
