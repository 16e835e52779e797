/*
 * Shape node whose kind lives in m_eShape. Both public constructors pass 1 to JB as the type and
 * then store the requested kind, creating a client textbox for kinds 3 and 4. Kind 4 counts as a
 * comment, and the node carries row, column, author and a raw string buffer, which Z copies along
 * with JB's state. initProperties seeds per-kind default properties from the client palette. I()
 * builds a display name from a per-kind resource string formatted with E().
 */
package S;

import BI.WD;

import O.UI;

import R.IH;
import R.YG;

import com.mirafen.CellException;

public class C_2 extends JB
{
	private short row;
	private short col;
	private String author;
	private String openXMLStringBuffer;

	protected C_2(C_2 obj,BI.EI exporter)
	{
		super(obj,exporter);
	}
	
	public C_2(II_2 oDrawingGroup, A_2 oAnchor, short eType)
	{
		super(oDrawingGroup, oAnchor, (short) 1);
		
		setShapeType(eType);
	}

	public C_2(II_2 oDrawingGroup,
                   int shapeId,
                   DZ oAnchor,
                   short eType,
                   WD wd)
          throws Exception
  	{
  		super(oDrawingGroup, shapeId, oAnchor, (short) 1, wd);
  		
  		setShapeType(eType);
  	}

	/**
	 * Makes a new C_2 through the copy constructor; this class's own fields are copied in Z, not
	 * here.
	 */
	protected BI.MB B(BI.EI exporter)
	{
		return new C_2(this,exporter);
	}

	protected void Z(BI.II_2 obj,BI.EI exporter)
	{
		super.Z(obj,exporter);
		
		C_2 oNode = (C_2)obj;

		row = oNode.row;
		col = oNode.col;
		author = oNode.author;
		openXMLStringBuffer = oNode.openXMLStringBuffer;
	}

	protected String I()
	{
		int nStringId;

		// Kinds outside 0 to 3 fall back to the generic string id; E() is passed in as decimal
		// text.
		switch (m_eShape)
		{
			case 0:
				nStringId = 1073741873;
				break;
				
			case 1:
				nStringId = 1073741874;
				break;
				
			case 2:
				nStringId = 1073741875;
				break;
				
			case 3:
				nStringId = 1073741876;
				break;
				
			default:
				nStringId = 1073741872;
				break;
		}

        return A.Resources.getResources(getGroup()).formatString(nStringId, Integer.toString(E()));
	}
	
	public void initProperties()
	{
		// Palette indexes 0 and 1 are turned into colour values stored as properties 448 and 385.
		UI palette=
			m_dg.m_dgg.m_client.getPalette();
		
		switch (m_eShape)
		{
			case 2:
               	putBool((short) 188, true);
        	   	putInt((short) 324, 4);
            	putBool((short) 383, false);
            	putBool((short) 443, false);
        	   	putInt((short) 448,
						GZ.getMsoColor(palette,0));
            	putBool((short) 507, true);
				break;

			// Kind 4 skips property 188 and sets 447 and 959 instead.
			case 4:
        	   	putInt((short) 385,
						GZ.getMsoColor(palette,1));
        	   	putInt((short) 448,
						GZ.getMsoColor(palette,0));
				putInt((short) 447, 1048592);
				putInt((short) 959, 131074);
				break;

			case 9:
               	putBool((short) 188, true);
               	putInt((short) 385,
						GZ.getMsoColor(palette,1));
               	putInt((short) 448,
						GZ.getMsoColor(palette,0));
				A();
				break;

			case 19:
               	putBool((short) 188, true);
               	putInt((short) 385,
						GZ.getMsoColor(palette,1));
				putInt((short) 447, 1048576);
               	putInt((short) 448,
						GZ.getMsoColor(palette,0));
				break;

           	default:
               	putBool((short) 188, true);
               	putInt((short) 385,
						GZ.getMsoColor(palette,1));
               	putInt((short) 448,
						GZ.getMsoColor(palette,0));
			break;
		}
	}
	

	public boolean isComment()
	{
		return (m_eShape == 4);
	}
		
	public boolean isAllowText()
	{
		return (m_eShape == 0 ||
				m_eShape == 1 ||
				m_eShape == 3 ||
				m_eShape == 4);
	}
	
	private void setShapeType(short eType)
	{
		m_eShape = eType;

		// Kinds 3 and 4 get their client textbox as soon as the kind is set.
		if (m_eShape == 3 ||
			m_eShape == 4)
		{
			createClientTextbox();
		}
	}

	public void setRow(short row) {
		this.row = row;
	}

	public short getRow() {
		return row;
	}

	public void setCol(short col) {
		this.col = col;
	}

	public short getCol() {
		return col;
	}

	public void setAuthor(String author) {
		this.author = author;
		// Setting an author also switches the anchor to move-and-size. A CellException is printed
		// and ignored, and the author stays set anyway.
		try {
			IH shapeAnchor = 
				(IH)getAPI().getShapeAnchor();
			shapeAnchor.setPlacementStyle(YG.eMoveAndSize);
			getAPI().setShapeAnchor(shapeAnchor);
		} catch (CellException e) {	
			e.printStackTrace();
		}
	}

	public String getAuthor() {
		return author;
	}
	
	public String getOpenXMLStringBuffer() {
		return openXMLStringBuffer;
	}

	public void setOpenXMLStringBuffer(String openXMLStringBuffer) {
		this.openXMLStringBuffer = openXMLStringBuffer;
	}
}
