/*
 * Declares the drawing-layer operations a host offers. These cover inserting shapes, and pictures
 * from a byte array or a stream, at an anchor, and an interactive drawing mode that creates a
 * given shape type. They also cover selecting one group or a node set, cut, copy and paste with
 * can* queries that report whether each is available, and grouping, regrouping or ungrouping shape
 * sets. Most mutating calls declare BI.D_2 and CellException.
 */
package S;

import com.mirafen.CellException;

import java.io.InputStream;

public interface CI_2 extends D_2, KB, V_2
{
    public XC addShape(JI_2 options, IB anchor)
    	throws BI.D_2, CellException;
    
    public XC addPicture(byte[] imageData, IB anchor)
    	throws BI.D_2, CellException;
    
    public XC addPicture(InputStream imageStream, IB anchor)
    	throws BI.D_2, CellException;

    public void cancelDrawingMode();

    public boolean canEditCut();

    public boolean canEditCopy();

    public boolean canEditPaste();

    public void clearSelection();

    public void drawShape(JI_2 options)
    	throws BI.D_2, CellException;

    public void editCut()
    	throws BI.D_2, CellException;

    public void editCopy() throws CellException;

    public void editPaste()
    	throws BI.D_2, CellException;

    public XC groupShapes(EB shapes)
    	throws BI.D_2, CellException;

    public boolean isAllowNewShapes();

    public boolean isDrawingMode();

    public DI_2 getDrawingModelImpl();

    public JI_2 getDrawingModeShape() throws CellException;

    public SI getDrawingModeType() throws CellException;

    public EB getSelectedShapes();

    public boolean isSelectionMode();

    public XC regroupShapes(EB shapes)
    	throws BI.D_2, CellException;

    public void setSelection(XC group)
    	throws BI.D_2, CellException;
    
    public void setSelection(EB nodes)
    	throws BI.D_2, CellException;

    public void setSelectionMode(boolean value);

    public void ungroupShapes(EB shapes)
      	throws BI.D_2, CellException;
}
