package V;

import java.io.IOException;
import java.io.StringWriter;

import R.YL;

/**
 * Writes the pivotCacheRecords part of a cache: one r element per record, with the index of the
 * shared item (x) or the value itself for each database field.
 */
public class AJ
{
    public AJ()
    {
    }

    public void I(UZ cache, StringWriter out) throws IOException
    {
        BI.OB xml = new BI.OB(out);
        int records = cache.L();
        int fields = cache.M();
        xml.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.write("<pivotCacheRecords xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" "
                + "xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" "
                + "count=\"" + records + "\">");
        for (int r = 0; r < records; r++) {
            xml.write("<r>");
            for (int f = 0; f < fields; f++) {
                BZ field = cache.J(f);
                // Calculated fields and grouping fields without items of their own are no
                // database fields, as in the cache definition.
                if (field.K() || (field.X() && !field.T())) {
                    continue;
                }
                WZ item = field.B(r);
                if (field.hasSharedItems()) {
                    xml.write("<x v=\"" + item.getLegacyNewIndex() + "\"/>");
                } else {
                    writeValue(item, xml);
                }
            }
            xml.write("</r>");
        }
        xml.write("</pivotCacheRecords>");
    }

    private void writeValue(WZ item, BI.OB xml) throws IOException
    {
        if (item.isBlank()) {
            xml.write("<m/>");
        } else if (item.isNumber()) {
            xml.write("<n v=\"" + item.getNumberValue() + "\"/>");
        } else if (item.isDate()) {
            xml.write("<d v=\"" + YL.encodeXML(BI.OB.CalendarToString(item.getDateValue())) + "\"/>");
        } else if (item.isBoolean()) {
            xml.write("<b v=\"" + (item.getBooleanValue() ? "1" : "0") + "\"/>");
        } else if (item.isError()) {
            xml.write("<e v=\"" + YL.encodeXML(item.getErrorValue()) + "\"/>");
        } else {
            xml.write("<s v=\"" + YL.encodeXML(item.getStringValue()) + "\"/>");
        }
    }
}
