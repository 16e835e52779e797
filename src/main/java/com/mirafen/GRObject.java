package com.mirafen;

import S.JB;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The public handle of a drawing object of a sheet: a shape, a picture, a form control or a
 * chart (GRChart).
 */
public class GRObject
{
    private final JB shape;

    public GRObject(JB shape)
    {
        this.shape = shape;
    }

    /**
     * Whether the type is one of the object types (0 to 10, and 20 for a list box); not every
     * valid type can be added.
     */
    public static boolean isValidObjectType(short type)
    {
        // Types 11 to 19 and anything above 20 are rejected.
        return (type >= 0 && type <= 10) || type == 20;
    }

    public JB getShapeImpl()
    {
        return shape;
    }

    /**
     * The type the object was added as: 4 a chart, 7 a picture, 20 a list box, and 0, 1, 2 and 5
     * the auto shapes of those types; -1 for the other form controls.
     */
    public short getType()
    {
        // Tested on this object, not on the shape, so a chart reports 4 before any shape test.
        if (this instanceof GRChart) {
            return 4;
        }
        if (shape instanceof S.JC) {
            return 7;
        }
        if (shape instanceof R.TJ) {
            return 20;
        }
        // the auto shape kinds that YH.addGRObject gives these types
        switch (shape.getAutoShapeType()) {
            // Maps each auto shape kind back to the type it was added as: kind 2 is type 0, 0 is
            // 1, 1 is 2 and 3 is 5.
            case 2:
                return 0;
            case 0:
                return 1;
            case 1:
                return 2;
            case 3:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * The object after this one in its sheet's shape list (the order getFirstObject starts), or
     * null; deleted shapes are skipped.
     */
    public GRObject getNextObject()
    {
        // The sheet's drawing client walks the list on from this shape's id.
        return R.YH.fromDrawingClient(shape.m_dg.getClient()).getNextGRObject(shape.m_cd.getID());
    }

    public void setName(String name)
    {
        shape.setName(name);
    }

    /**
     * Places the object between two sheet positions in column and row units: x1 = 2.5 is the
     * middle of column C.
     */
    public void setPos(double x1, double y1, double x2, double y2)
    {
        R.QC anchor = (R.QC) shape.getClientAnchor();
        // The anchor is changed in place and then released, the two calls always paired.
        anchor.I(x1, y1, x2, y2);
        shape.releaseClientAnchor();
    }

    /** The image of a picture, as the bytes of an image file. */
    public void setImage(byte[] data) throws CellException
    {
        ((S.JC) shape).I(data);
    }

    public void setImageURL(String url) throws CellException
    {
        // A bad URL (MalformedURLException) and read errors are IOExceptions, wrapped as error 1
        // with their message. The stream is closed either way.
        try (InputStream in = new URL(url).openStream()) {
            setImage(in.readAllBytes());
        } catch (IOException e) {
            throw new CellException(e);
        }
    }

    public void setImageFileName(String fileName) throws CellException
    {
        try {
            // An invalid path throws InvalidPathException, which is not an IOException and passes
            // through unwrapped.
            setImage(Files.readAllBytes(Paths.get(fileName)));
        } catch (IOException e) {
            throw new CellException(e);
        }
    }

    /**
     * Links a list box to a cell; type is the kind of its item handler (0 its own items).
     */
    public void setCell(short type, int row, int col)
    {
        // Only a list box can be linked; any other shape fails this cast.
        R.TJ box = (R.TJ) shape;
        ((R.TJ.Model) box.getModel()).setHandlerType(type);
        box.setCell(row, col);
    }

    /**
     * The items of a list box, separated by ';', and the item selected (from 1; 0 none).
     */
    public void setValidationItems(String items, int selection) throws CellException
    {
        ((R.TJ) shape).setValidationItems(items, selection);
    }
}
