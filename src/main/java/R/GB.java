/*
 * Writes VML markup for a cell note into a StringWriter. Serialize first writes the shape type,
 * then a hidden shape that refers to it by id, with a shadow and an empty text box, followed by
 * client data giving the anchor and the note's row and column.
 */
package R;

import java.io.StringWriter;

public class GB extends JH {
	
	@Override
	public void SerializeShapeType(StringWriter w){
		
		w.write(
		        "<v:shapetype id=\"_x0000_t202\" coordsize=\"21600,21600\" o:spt=\"202\" " +
		        "path=\"m,l,21600r21600,l21600,xe\" " +
		        "/>"
		);
		
	}
	
	@Override
	public void Serialize(StringWriter w, S.JB shape, LL ctxt){
		
		// The shape type goes first so that the type reference in the shape that follows has
		// something to point to.
		SerializeShapeType(w);
		
		w.write(
		        "<v:shape id=\"_x0000_s0\" type=\"#_x0000_t202\" style=\"visibility:hidden\" " +
		        "fillColor=\"#ffffe1\" o:insetmode=\"auto\">" +
		        
		        "<v:shadow on=\"t\" color=\"black\" obscured=\"t\" />" +
		
		        "<v:textbox style=\"mso-direction-alt:auto\">" +
		
		        "<div style=\"text-align:left\" />" +
		
		        "</v:textbox>"
		
		);
		
		writeClientData(w, shape);
		
		w.write("</v:shape>");
		
		
	}
	
	private void writeClientData(StringWriter w, S.JB shape){
		
		// The cast fails with ClassCastException for any shape that is not an S.C_2.
		S.C_2 c = (S.C_2)shape;
		
		short row = c.getRow(), col = c.getCol();
		// The anchor text from GetAnchorValue is inserted into the markup without escaping.
		String anchor = GetAnchorValue(shape);
		
		w.write("<x:ClientData ObjectType=\"Note\">");
		w.write("<x:MoveWithCells>True</x:MoveWithCells>");
		w.write("<x:SizeWithCells>True</x:SizeWithCells>");
		w.write("<x:Anchor>" + anchor + "</x:Anchor>");
		w.write("<x:Row>" + row + "</x:Row>");
		w.write("<x:Column>" + col + "</x:Column>");
		w.write("</x:ClientData>");
		
	}
	
}
