package R;

import M.Q_2;
import M.VI;
import M.Z_2;

/**
 * A subtype providing a combo box control
 *
 */
public class UJ extends HS
{
    public UJ(OG overlay, Z_2 parent)
    {
        super(overlay, parent);
    }

    @Override
    Q_2 I(ES sscb)
    {
        return new TJ.Controller((TJ.View)m_view);
    }

    @Override
    VI Z(ES sscb)
    {
        return new TJ.View(this);
    }
    
    @Override
    public boolean hit(int x, int y)
    {
        if (!getRC().contains(x, y))
            return false;
        TJ.View v = (TJ.View)m_view;
        return getRC().contains(x, y)
                    && v.hit(x, y);
    }    

    /**
     * Painted on the bottom only when the combo box model's type is 2.
     */
    @Override
    public boolean isPaintOnBottom()
    {
        TJ.View v = (TJ.View)m_view;
        TJ.Model m = (TJ.Model)v.m_comboBox.getModel();
        int type = m.getType();
        return type == 2;
    }
}
