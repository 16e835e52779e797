package R;

/**
 * Prototype of a form control waiting to be drawn on a sheet view: it knows the control type
 * (5 chart, 20 drop-down) and makes the control once its place is known.
 */
public class AS
{
    final OG m_view;
    /**
     * 5 makes a chart and 20 a drop-down; createFormControl rejects any other code.
     */
    final short m_eControl;

    public AS(OG view, short eControl)
    {
        m_view = view;
        m_eControl = eControl;
    }

    /**
     * The control goes on the sheet of the view this prototype was made for.
     */
    public S.WI createFormControl(S.A_2 anchor) throws BI.D_2
    {
        return createFormControl(m_view.getSheet(), m_eControl, anchor);
    }

    /**
     * A control of the type on the sheet; types other than chart and drop-down are not
     * supported.
     */
    static S.WI createFormControl(YH sheet, short eControl, S.A_2 anchor) throws BI.D_2
    {
        switch (eControl) {
            case 5:
                return new ChartShape(sheet, anchor);
            case 20:
                return new TJ(sheet, anchor);
            default:
                // An unknown type fails here instead of returning null.
                throw new S.VB(S.VB.eNotSupportedByObject);
        }
    }
}
