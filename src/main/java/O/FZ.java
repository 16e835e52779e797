package O;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Display preferences of a group: the screen resolution that layout in pixels is based on. One
 * object per group, made on first request.
 */
public class FZ extends BI.EB
{
    /** Resolution used where there is no screen (headless), the usual desktop value. */
    private static final int DEFAULT_RESOLUTION = 96;

    private static BI.JC preferences = new BI.JC() {
        @Override
        protected Object initialValue(BI.CC gi) {
            return new FZ(gi);
        }
    };

    private final int resolutionX;
    private final int resolutionY;

    private FZ(BI.CC gi)
    {
        super(gi);
        int dpi = DEFAULT_RESOLUTION;
        if (!GraphicsEnvironment.isHeadless())
        {
            try
            {
                dpi = Toolkit.getDefaultToolkit().getScreenResolution();
            }
            catch (RuntimeException e)
            {
                // no usable screen: keep the default
            }
        }
        resolutionX = dpi;
        resolutionY = dpi;
    }

    public static FZ getPreferences(BI.CC gi)
    {
        if (gi == null)
            throw new IllegalArgumentException();
        return (FZ)preferences.get(gi);
    }

    /** Horizontal screen resolution in dots per inch. */
    public int getScreenResolutionX()
    {
        return resolutionX;
    }

    /** Vertical screen resolution in dots per inch. */
    public int getScreenResolutionY()
    {
        return resolutionY;
    }
}
