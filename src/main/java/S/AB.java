/*
 * Base painter for drawing-layer shapes. paint() skips hidden shapes, and when printing it also
 * skips shapes whose boolean property 959 is false. It then applies the painter's transform, calls
 * the fill, overlay, outline and text hooks in that order, and restores the transform. Subclasses
 * override these hooks and drawRect; the overlay, text and text-rect hooks are empty here. Saved
 * transforms go on a private stack whose XZ slots are reused, and restoreTransform pops whatever
 * is on top. layoutSizers places eight sizing handles and one rotation handle around the painter's
 * rectangle.
 */
package S;

import O.PZ;
import O.XZ;

abstract class AB
{
    WB wb;

    private PZ rect = new PZ();
	private F_2 bottom = new F_2();
	ZC pen = new ZC();
	int concatenate[][]={{-1,1,3,3,1,-1,-3,-3,-1},{-3,-3,-1,1,3,3,1,-1,-3}};

	TransformArray copy=new TransformArray();

	/**
	 * Scratch transform, created lazily from the adapter on first use and reused by every
	 * applyTransform call; it ends up holding the dc's current transform concatenated with the
	 * shape's.
	 */
	XZ createTransform = null;


    static Class transformClass;


	AB(WB wb)
	{
		this.wb = wb;
	}

	void paint(P_2 dc, LB painter)
	{
	    if (!painter.getShape().m_visible)return;

	    if (dc.isPrinting() &&
	        !painter.getShape().getBool((short) 959))
	        return;

		applyTransform(dc, painter.getTransform());
		fillShape(dc, painter);
		paintOverlay(dc, painter);
		paintOutline(dc, painter);
		paintText(dc, painter);
		restoreTransform(dc);
	}

	void fillShape(P_2 dc, LB painter)
	{
		bottom.set(wb, painter.getShape());
		dc.setFill(bottom);
		dc.fillShape(painter.getShapeAdapter(), painter.getRC());
	}

	void paintOverlay(P_2 dc, LB painter)
	{
	}

	void paintOutline(P_2 dc, LB painter)
	{
		pen.set(wb, painter.getShape());
		dc.setPen(pen);
		dc.drawShape(painter.getShapeAdapter(), painter.getRC());
	}

	void paintText(P_2 dc, LB painter)
	{
	}

	void computeTextRect(P_2 dc, LB painter)
	{
	}

	void drawDragRect(P_2 dc, int x, int y, int cx, int cy, short style,
			short shape, boolean fillMode, XZ xForm)
	{
		// A null dc means this call borrows one from wb and must hand it back in the finally
		// block.
		boolean releaseDC = (dc == null);

		if (releaseDC)
			dc = (P_2) wb.getDC();

		applyTransform(dc, xForm);

		try
		{
			int width = (fillMode) ? 4 : 1;

			dc.setPen(width, 1, 4);
			dc.setXORMode();
			// Negative extents are normalised, e.g. x=10 and cx=-4 give left 6 and width 4.
			drawRect(dc, shape, Math.min(x, x + cx), Math.min(y, y + cy),
					Math.max(cx, -cx), Math.max(cy, -cy));
			dc.setPaintMode();
		}
		finally
		{
			restoreTransform(dc);

			if (releaseDC)
				wb.release(dc);
		}
	}

	void drawRect(P_2 dc, short shape, int x, int y, int cx, int cy)
	{
		dc.frameRect(x, y, cx, cy);
	}

	void layoutSizers(LB painter)
	{
		PZ rc = painter.I(rect);
		int cx = rc.left + rc.getWidth() / 2, cy = rc.top + rc.getHeight() / 2;

		// Handles are indexed clockwise from top-middle (1) to top-left (8); the rotator sits 18
		// units above the midpoint of the top edge.
		painter.getSizers()[8].set(rc.left, rc.top);
		painter.getSizers()[1].set(cx, rc.top);
		painter.getSizers()[2].set(rc.right, rc.top);
		painter.getSizers()[7].set(rc.left, cy);
		painter.getSizers()[3].set(rc.right, cy);
		painter.getSizers()[6].set(rc.left, rc.bottom);
		painter.getSizers()[5].set(cx, rc.bottom);
		painter.getSizers()[4].set(rc.right, rc.bottom);

		painter.getRotator().set(cx, rc.top - 18);
	}

	final boolean isTall(PZ rc)
	{
		// Strictly greater, so a height of exactly 22 is not tall.
		return rc.getHeight() > 11 * 2;
	}

	final boolean isWide(PZ rc)
	{
		return rc.getWidth() > 11 * 2;
	}

    protected void applyTransform(P_2 dc, XZ xForm)
    {
		if(createTransform==null)
			createTransform=wb.getAdapter().createTransform();


		if (xForm != null)
        {
            XZ currentTransform = dc.getTransform();

            // The dc's current transform is saved before it is replaced, so restoreTransform can
            // put it back.
            copy.push(currentTransform);
            createTransform.copy(currentTransform);
            createTransform.concatenate(xForm);

            dc.setTransform(createTransform);
        }

    }

    protected void restoreTransform(P_2 dc)
    {
        XZ currentTransform =
            (XZ)copy.pop();

        // pop returns null on an empty stack, and the dc transform is then left unchanged.
        if (currentTransform != null)
            dc.setTransform(currentTransform);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Stack of saved transforms; slots in the inherited array C are created once and reused, so
     * depth, not array length, marks the top.
     */
    private class TransformArray extends BI.S_2
    {
        private int depth=0;

        public BI.MB newInstance(BI.EI ei)
        {
            return new TransformArray();
        }

        protected void I(BI.II_2 source, BI.EI ei, boolean includeChildren)
        {
            super.I(source, ei, includeChildren);

            // depth is taken over from the source only when children are included.
            if (includeChildren)
                depth=((TransformArray)source).depth;
        }

        public Object pop()
        {
            if (depth == 0) return null;

            return C[--depth];
        }

        public void push(Object obj)
        {
            XZ transform = (XZ)obj;

            growSize(depth + 1);

            XZ currentTransform =
                (XZ) C[depth];

            if (currentTransform == null)
                C[depth] =
                    currentTransform =
                        wb.getAdapter().createTransform();

            depth++;

            currentTransform.copy(transform);
        }

        public TransformArray()
        {
            // The element class is resolved through classForName and cached in the static field;
            // if the lookup fails the field stays null and is tried again on the next
            // construction.
            super((transformClass != null) ? transformClass :
              (transformClass = classForName("O.XZ")));
        }
    }
}
