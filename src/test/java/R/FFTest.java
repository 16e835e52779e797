/*
 * Checks that FF.forCode finds formats by code and returns null for an unknown code such as 99. It
 * also checks the flags of a few formats.
 */
package R;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FFTest {

    @Test
    public void forCodeFindsTheFormatAndItsFlags() {
        assertSame(FF.EXCEL_97_WORKBOOK, FF.forCode((short) 11));
        assertSame(FF.UNICODE_TEXT, FF.forCode((short) 15));
        assertNull(FF.forCode((short) 99));

        assertTrue(FF.CURRENT_FORMAT.isExcelSpreadsheet());
        assertTrue(FF.EXCEL_97_WORKBOOK.supportsPasswordProtection());
        assertFalse(FF.TABBED_TEXT.isSpreadsheet());
    }
}
