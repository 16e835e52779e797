/*
 * A chart panel built on an II.K_2 adapter, holding a chart model (BI_2) whose chart view becomes
 * the panel's view. The constructors set the view, make the panel transparent and try to load a UI
 * listener by reflection; destroy undoes the listener before the base teardown. create makes a
 * sized panel under the chart group's lock, and encode renders the chart to a stream through a
 * lazily made H_2 encoder, reading format flags from the type string.
 */
package com.mirafen;

import B.BI_2;
import B.II_2;
import B.OF;

import BI.AD;
import BI.CC;
import BI.DB;

import II.B_2;
import II.SZ;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.OutputStream;

public class ChartPanel extends AdapterPanel
{
    /**
     * Set by the constructors and cleared by destroy.
     */
    private transient BI_2 chartModel;
    public final static long serialVersionUID = 1L;

    public ChartPanel()
    {
        // Both chart and group end up null on this path.
        this((CC) null);
    }

    public ChartPanel(CC group)
    {
        this(null, group);
    }

    public ChartPanel(II_2 chart, CC group)
    {
        // The super constructor runs init and attach, so super.adapter is already set when the
        // model is built from it on the next lines.
        super(new II.K_2());
        DB.setDefaultLocaleInfoFactory();
        chartModel = new BI_2(chart, group, super.adapter);
        super.view = chartModel.getChartView();
        this.setOpaque(false);
        addUIListener();
    }

    /**
     * A panel on a model made already: the adapter shows the model's chart view.
     */
    public ChartPanel(BI_2 chartModel)
    {
        super(new II.K_2());
        this.chartModel = chartModel;
        // the model's chart in a chart view of this panel (with its view source and controller),
        // which the model then shows
        super.view = new BI_2((II_2) chartModel.getChartView().getModel(), null, adapter).getChartView();
        chartModel.setChartView(chartView());
        this.setOpaque(false);
        addUIListener();
    }
    
    public void destroy()
    {
        removeUIListener();
        chartModel = null;
        super.destroy();
    }

    public BI_2 getChartModel()
    {
        return this.chartModel;
    }

    public static ChartPanel create(II_2 chart, int widthPercent, int heightPercent)
    {
        chart.getGroup().getLock();

        ChartPanel cp = new ChartPanel(chart, chart.getGroup());
        int resolution = cp.getToolkit().getScreenResolution();
        // Size is screen dots-per-inch times percent over 100, in integer math; at 96 dpi,
        // widthPercent 150 gives 96*150/100 = 144 pixels.
        Dimension size = new Dimension(resolution * widthPercent / 100, resolution * heightPercent / 100);
        cp.setPreferredSize(size);
        cp.setSize(size);

        try
        {
            // Any CellException from the setup yields null; the finally releases the group lock in
            // every case.
            cp.setViewScale(50);
            cp.getChartModel().setAllowSelections(false);
            cp.getChartModel().setAllowFontScale(false);

            return cp;
        }
        catch (CellException e)
        {
            return null;
        }
        finally
        {
            chart.getGroup().releaseLock();
        }
    }

    //
    //  graphic utility functions
    //
    public void setLayoutResolution(int extx, int exty)
    {
        chartView().setLayoutResolution(extx, exty);
    }

    public void setViewScale(int scale) throws CellException
    {
        chartView().setScale(scale);
    }

    private OF chartView()
    {
        // The cast relies on every constructor having set view to a chart view of type OF.
        return (OF) this.view;
    }

    private transient SZ uiListener;

    private void addUIListener()
    {
        try
        {
            Object argsObj[] = { this };
            // Loads the listener class by name; if it is absent, uiListener stays null and
            // removeUIListener does nothing.
            uiListener = (SZ) AD.getInstance(Class.forName("com.mirafen.sui.chart.UIFactory"), argsObj);
            getAdapter().addUIListener(uiListener);
        }
        catch (ClassNotFoundException e)
        {
        }
    }

    private void removeUIListener()
    {
        if (uiListener != null)
        {
            getAdapter().removeUIListener(uiListener);
            uiListener.destroy();
            uiListener = null;
        }
    }

    private H_2 imageEncoder = null;

    /**
     * Created once on first use, with this panel as the drawer, so the encoder calls back into
     * encodeDraw.
     */
    public H_2 getImageEncoder()
    {
        if (imageEncoder == null)
        {
            imageEncoder = new H_2();
            imageEncoder.setImageDrawer(this);
        }
        return imageEncoder;
    }

    public int[] encode(String type, int[] colorCube, OutputStream out, int xRes, int yRes) throws Exception
    {
        // A null stream returns null before the lock is taken.
        if (out == null) return null;

        getLock();
        H_2 encoder = getImageEncoder();

        if (encoder == null)
        {
            // The lock has to be released on this early return, because the try/finally below
            // starts after this check.
            releaseLock();
            return null;
        }

        try
        {
        // Encoding draws at full scale, and the scale stays at 100 afterwards.
        setViewScale(100);
        encoder.setDestroyImage(true);
        encoder.setAntiAliasing(chartModel.isAntialiasing());

        // Flags are matched on the upper-cased type and their first occurrence is cut out, so
        // "png24rle" becomes "PNG24RLE", then "PNGRLE" with all colours, then "PNG" with RLE on.
        String typeString = type.toUpperCase();

        int pos24 = typeString.indexOf("24");
        if (pos24 >= 0)
        {
            typeString = (typeString.substring(0, pos24) + typeString.substring(pos24 + 2));
            encoder.useAllColors();
        }
        else if (colorCube == null)
        {
            encoder.setOptimizedPalette(256);
        }
        else
        {
            encoder.setPalette(colorCube);
        }

        int posPackBits = typeString.indexOf("PACK");
        if (posPackBits >= 0)
        {
            typeString = (typeString.substring(0, posPackBits) + typeString.substring(posPackBits + 4));
            encoder.setPackBits(true);
        }
        else
        {
            encoder.setPackBits(false);
        }

        int posRLE = typeString.indexOf("RLE");
        if (posRLE >= 0)
        {
            encoder.setRLE(true);
            typeString = typeString.substring(0, posRLE) + typeString.substring(posRLE + 3);
        }
        else
        {
            encoder.setRLE(false);
        }

        int postTrans = typeString.indexOf("TRANSPARENT");
        if (postTrans >= 0)
        {
            typeString = typeString.substring(0, postTrans) + typeString.substring(postTrans + 11);
            // set background color so that only approximate pure white in image is transparent
            encoder.setBackgroundColor(new Color(255, 255, 254));
        }
        else
        {
            encoder.setBackgroundColor(null);
        }

        // The layout resolution is set to the output resolution before drawing so layout matches
        // the encoded image.
        setLayoutResolution(xRes, yRes);
        encoder.encode((B_2)getAdapter(), getWidth(), getHeight(), xRes, yRes, typeString, out);

        // The caller gets back the palette the encoder ends up with.
        int[] colors = encoder.getPalette();
        return colors;
        }
        finally
        {
            // The lock is released whether encoding completes or throws.
            releaseLock();
        }
    }

    public boolean encodeDraw(O.L_2 graphics, int width, int height)
    {
        chartView().draw(graphics, width, height);
        // Draws through the chart view and always reports success; the Graphics overload below
        // always returns false.
        return true;
    }

    public boolean encodeDraw(O.L_2 graphics)
    {
        return encodeDraw(graphics, getWidth(), getHeight());
    }

    public boolean encodeDraw(Graphics g)
    {
        return false;
    }
}
