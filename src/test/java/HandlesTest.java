/*
 * Drives a view only through its public handle classes. It sets a data validation and a
 * conditional format on a selection, adds a hyperlink and walks the number formats. Each time it
 * reads the engine objects back through the handles to see that the settings took hold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mirafen.ConditionFormat;
import com.mirafen.DataValidation;
import com.mirafen.L_2;
import com.mirafen.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// outside the project's packages: only the handles' public members are at hand
public class HandlesTest {

    @Test
    public void handlesSayAndReadTheirEngineObjects() throws Exception {
        View v = new View();
        v.setSelection(0, 1, 4, 1);
        DataValidation dv = v.CreateDataValidation();
        dv.getValidation().setType(R.LD.eInteger);
        dv.getValidation().setOperator(R.LD.eBetween);
        dv.getValidation().setFormula1("1");
        dv.getValidation().setFormula2("10");
        dv.getValidation().setErrorBoxText("1 to 10");
        v.setDataValidation(dv);
        // The cell read back lies inside the range given to setSelection, so it carries the rule
        // set on that selection.
        R.LD rule = v.getValidation(2, 1).getValidation();
        assertEquals(R.LD.eInteger, rule.getType());
        assertEquals("10", rule.getFormula2());
        assertEquals("1 to 10", rule.getErrorBoxText());

        v.setSelection(0, 0, 4, 0);
        ConditionFormat cf = v.CreateConditionFormat();
        cf.getCondition().setType((short) 1);
        cf.getCondition().setOperator((short) 1);
        cf.getCondition().setFormula1("10", 0, 0);
        cf.getCondition().setFormula2("20", 0, 0);
        R.EC format = cf.getCondition().getCellFormat();
        format.setFontStrikeout(true);
        // The changed format is set back on the condition before the condition goes to the view.
        cf.getCondition().setCellFormat(format);
        v.setConditionalFormats(new ConditionFormat[] { cf });
        R.OB condition = v.getConditionalFormats()[0].getCondition();
        assertEquals("20", condition.getFormula2(0, 0));
        assertTrue(condition.getCellFormat().isFontStrikeout());

        v.addHyperlink(1, 2, 2, 3, "http://example.com/", 0, null);
        U.E_2 link = v.getHyperlink(2, 3).getLink();
        assertEquals("http://example.com/", link.getLinkString());
        // The bounds print in A1 style.
        assertEquals("C2:D3", link.getBounds().toString());

        List<String> codes = new ArrayList<String>();
        // The number format walk runs under the view's lock, and the finally block releases it
        // even when a step throws.
        v.getLock();
        try {
            // Each step passes the previous handle to getNextNumberFormat; the walk ends on null.
            for (L_2 nf = v.getFirstNumberFormat(); nf != null; nf = v.getNextNumberFormat(nf)) {
                codes.add(nf.getFormat());
            }
        } finally {
            v.releaseLock();
        }
        // The test expects "General" to come first.
        assertEquals("General", codes.get(0));
        assertTrue(codes.contains("0.00%"));
    }
}
