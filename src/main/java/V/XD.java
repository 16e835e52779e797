/*
 * Serializes a pivot cache model into pivotCacheDefinition XML on a StringWriter. When cache.b()
 * is true, it also writes a separate pivotCacheRecords part into the package and links it through
 * a generated relationship id. write emits the root attributes, then calls the helpers in a fixed
 * order: cache source, cache fields, calculated items. Each field may produce sharedItems, a
 * fieldGroup holding range or discrete properties plus group items, or both. The only state shared
 * across methods is calculatedItemCount, which write sets and writeCalculatedItems reads, so the
 * helpers only work correctly when called from write.
 */
package V;

import JI.B_2;
import JI.D_2;
import JI.G_2;

import R.RI;
import R.YL;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Creates the pivotCacheDefinition document.
 *
 * <p>Applications should use this class to write or update the pivotCacheDefinition document
 * in the OPC package format.
 *
 * <h1>Threading</h1>
 * Not thread safe.
 */
public class XD {
	private final RI context;
	/**
	 * Copied from the cache at the start of each write call, so it always reflects the most recent
	 * cache written.
	 */
	private int calculatedItemCount;

	/**
	 * The context supplies the group that writeSharedItems assigns to every shared item before
	 * writing it.
	 */
	public XD(RI context) {
		this.context = context;
	}

	/**
	 * @param cache an in memory representation.
	 * @param m     the writer.
	 * @param pkg   the package helper.
	 * @return the relationship document.
	 */
	public D_2 write(UZ cache, StringWriter m, G_2 pkg) throws IOException {
		// All output goes through this wrapper onto m; the caller keeps m and receives the
		// relationships built here.
		BI.OB xml = new BI.OB(m);
		calculatedItemCount = cache.getCalculatedItemCount();
		xml.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.write("<pivotCacheDefinition xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" " +
				"xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" ");
		D_2 rel = new D_2();
		// The records part name is 1-based, so a cache with index 0 gets
		// xl/pivotCache/pivotCacheRecords1.xml. Its r:id attribute belongs on the root start tag,
		// so this block must run before that tag is closed.
		if (cache.b()) {
			String fPartName = "pivotCacheRecords" + (cache.getIndex() + 1) + ".xml";
			String id = rel.GenerateRelationId();
			rel.Add(id, new B_2(fPartName, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheRecords"));
			xml.write("r:id=\"" + id + "\" ");
			String relPartName = "xl/pivotCache/" + fPartName;
			AJ cr = new AJ();
			StringWriter sw = new StringWriter();
			cr.I(cache, sw);
			// The records are rendered into their own StringWriter first, then stored as UTF-8
			// bytes in a new part with the records content type.
			pkg.CreatePart(relPartName, "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheRecords+xml").write(sw.toString().getBytes("UTF-8"));
		}
		if (!cache.D()) {
			xml.write("saveData=\"0\" ");
		}
		xml.writeAttribute("refreshOnLoad", true, false);
		// Source type codes with no name (anything outside 0 to 4) are written with refresh
		// disabled, and writeCacheSource labels them as worksheet.
		if (isUnmappedSource(cache)) {
			xml.write("enableRefresh=\"0\" ");
		}
		xml.write("refreshedBy=\"" + cache.getRefreshedBy() + "\" ");
		xml.write("refreshedDate=\"" + cache.getRefreshedDate() + "\" ");
		xml.write("createdVersion=\"" + cache.c() + "\" ");
		xml.write("refreshedVersion=\"" + cache.getRefreshedVersion() + "\" ");
		xml.write("minRefreshableVersion=\"" + cache.minRefreshableVersion() + "\" ");
		int rc = cache.getRecordCount();
		xml.write("recordCount=\"" + rc + "\" ");

		// Closes the root start tag, so every root attribute must be written above this point.
		xml.write(">");
		writeCacheSource(cache, xml);
		writeCacheFields(cache, xml);
		writeCalculatedItems(cache, xml);
		xml.write("</pivotCacheDefinition>");
		return rel;
	}

	private boolean isUnmappedSource(UZ cache)
	{
		return sourceTypeName(cache.getSourceType()) == null;
	}

	/**
	 * Codes 0 and 3 both map to "worksheet"; any unlisted code returns null, which
	 * isUnmappedSource relies on.
	 */
	private String sourceTypeName(int st)
	{
		switch (st) {
			case 0: {
				return "worksheet";
			}
			case 1: {
				return "external";
			}
			case 2: {
				return "consolidation";
			}
			case 3: {
				return "worksheet";
			}
			case 4: {
				return "scenario";
			}
		}
		return null;
	}

	private void writeCacheSource(UZ cache, BI.OB xml) throws IOException {
		xml.write("<cacheSource ");
		int st = cache.getSourceType();
		String type = sourceTypeName(st);
		String id = cache.getConnectionID();
		if (isUnmappedSource(cache)) {
			type = "worksheet";
		}

		// A connection id overrides the computed type with "external" and also suppresses the
		// worksheetSource element below.
		if (id != null) {
			xml.write("type=\"external\" connectionId=\"" + id + "\">");
		} else {
			xml.write("type=\"" + type + "\">");
		}

		// Only worksheet-coded sources without a connection get a worksheetSource. The sheet name
		// is XML-encoded here, while the ref text is written as returned.
		if ((st == 0
				|| st == 3)
				&& id == null) {
			xml.write("<worksheetSource ");
			String ref = cache.getRef().toString();
			xml.write("ref=\"" + ref + "\" ");
			String sheet = cache.getSheet();
			xml.write("sheet=\"" + YL.encodeXML(sheet) + "\">");
			xml.write("</worksheetSource>");
		}
		xml.write("</cacheSource>");
	}

	private void writeCacheFields(UZ cache, BI.OB xml) throws IOException {
		xml.write("<cacheFields ");
		int c = cache.M();
		// count is written from the same value that bounds the loop, so it always equals the
		// number of cacheField elements.
		xml.write("count=\"" + c + "\">");
		for (int i = 0; i < c; i++) {
			writeCacheField(cache.J(i), xml);
		}
		xml.write("</cacheFields>");
	}

	private void writeCacheField(BZ cacheField, BI.OB xml) throws IOException {
		cacheField.d();
		xml.write("<cacheField ");
		xml.write("name=\"" + YL.encodeXML(cacheField.getName().toString()) + "\" ");
		xml.write("numFmtId=\"" + (cacheField.R() != null ? cacheField.R().getLegacyNewIndex() : 0) + "\" ");
		if (cacheField.K()) {
			xml.write("formula=\"" + cacheField.getFormula00() + "\" ");
		}
		if (cacheField.K() || (cacheField.X() && !cacheField.T())) {//calculated fields and discrete grouping fields
			xml.write("databaseField=\"0\" ");
		}

		xml.write(">");
		// A field with X() and T() gets both sharedItems and a fieldGroup. A field with X() but
		// not T() gets only the fieldGroup, matching the databaseField="0" written above.
		if (!cacheField.X() || cacheField.T()){
			writeSharedItems(cacheField, xml);
		}
		if (cacheField.X()) {
			writeFieldGroup(cacheField, xml);
		}
		xml.write("</cacheField>");
	}

	private void writeFieldGroup(BZ cacheField, BI.OB xml) throws IOException {
		xml.write("<fieldGroup ");
		if (cacheField.hasParent()) {
			xml.write("par=\"" + cacheField.getParent() + "\" ");
		}
		// Date or number fields use their own index as base. Other fields use getBase00, except
		// text groups with T(), which get no base attribute.
		if (cacheField.containsDate() || cacheField.containsNumber()) {
			xml.write("base=\"" + cacheField.getIndex() + "\" ");
		} else if (!cacheField.isTextGroup() || !cacheField.T()) {
			xml.write("base=\"" + cacheField.getBase00() + "\" ");
		}
		xml.write(">");
		// Text groups without T() get discretePr, and non-text groups get rangePr. A text group
		// with T() gets neither and also skips groupItems, which keeps writeGroupItems from
		// reaching its AssertionError.
		if (cacheField.isTextGroup() && !cacheField.T()) {
			writeDiscretePr(cacheField, xml);
		} else if (!cacheField.isTextGroup()) {
			writeRangePr(cacheField, xml);
		}
		if (!cacheField.isTextGroup() || !cacheField.T()) {
			writeGroupItems(cacheField, xml);
		}
		xml.write("</fieldGroup>");
	}

	private void writeGroupItems(BZ cacheField, BI.OB xml) throws IOException {
		xml.write("<groupItems ");
		// Text groups list the field's own items, while range groups list the generated group
		// labels.
		if (cacheField.isTextGroup()) {
			if (cacheField.T()) {
				throw new AssertionError();
			}
			int c = cacheField.getItemCount();
			xml.write("count=\"" + c + "\" >");
			for (int i = 0; i < c; i++) {
				writeItem(cacheField.C(i), xml);
			}
		} else {
			int c = cacheField.getGroupLabelCount();
			xml.write("count=\"" + c + "\" >");
			for (int i = 0; i < c; i++) {
				writeItem(cacheField.getGroupLabel(i), xml);
			}
		}
		xml.write("</groupItems>");
	}

	private void writeRangePr(BZ cacheField, BI.OB xml) throws IOException {
		xml.write("<rangePr ");
		xml.write("autoStart=\"" + (cacheField.wantAutoStart() ? "1" : "0") + "\" ");
		xml.write("autoEnd=\"" + (cacheField.wantAutoEnd() ? "1" : "0") + "\" ");
		if (cacheField.isDateGroup()) {
			int gb = cacheField.getGroupBy();
			xml.write("groupBy=\"" + this.groupByName(gb) + "\" ");
			xml.write("startDate=\"" +
					BI.OB.CalendarToString(
							cacheField.getStartDate()) + "\" ");
			xml.write("endDate=\"" +
					BI.OB.CalendarToString(
							cacheField.getEndDate()) + "\" ");

			// For date groups, groupInterval is written only for day grouping (gb 3) on a field
			// with T() and no parent. For example, an interval of 7 is written as
			// groupInterval="7.0", because a double is concatenated.
			double interval = cacheField.getGroupInterval();
			if (gb == 3
					&& cacheField.T()
					&& !cacheField.hasParent()
					&& interval != 1) {
				//Only written for day grouping without a parent field.
				xml.write("groupInterval=\"" + interval + "\" ");
			}
		} else {
			xml.write("startNum=\"" + cacheField.getStartNum() + "\" ");
			xml.write("endNum=\"" + cacheField.getEndNum() + "\" ");
			double interval = cacheField.getGroupInterval();
			// An interval of exactly 1 is omitted from both date and numeric grouping.
			if (interval != 1) {
				xml.write("groupInterval=\"" + interval + "\" ");
			}
		}
		xml.write("/>");
	}

	/**
	 * Maps grouping codes 0 to 7 to their names; any other code returns null.
	 */
	private String groupByName(int gb)
	{
		switch (gb) {
			case 0: {
				return "seconds";
			}
			case 1: {
				return "minutes";
			}
			case 2: {
				return "hours";
			}
			case 3: {
				return "days";
			}
			case 4: {
				return "months";
			}
			case 5: {
				return "quarters";
			}
			case 6: {
				return "years";
			}
			case 7: {
				return "range";
			}
		}
		return null;
	}

	private void writeDiscretePr(BZ cacheField, BI.OB xml) throws IOException {
		xml.write("<discretePr ");
		int p = cacheField.getDiscreteItemCount();
		xml.write("count=\"" + p + "\">");
		for (int i = 0; i < p; i++) {
			xml.write("<x ");
			xml.write("v=\"" + cacheField.getDiscreteItem(i) + "\" ");
			xml.write("/>");
		}
		xml.write("</discretePr>");
	}

	private void writeSharedItems(BZ cacheField, BI.OB xml) throws IOException {
		int c = cacheField.getItemCount();
		// A field with no items writes nothing here, not even an empty sharedItems element.
		if (c < 1) {
			return;
		}
		xml.write("<sharedItems ");
		xml.writeAttribute("containsSemiMixedTypes", cacheField.containsSemiMixedTypes(), true);
		xml.writeAttribute("containsNonDate", cacheField.containsNonDate(), true);
		xml.writeAttribute("containsDate", cacheField.containsDate(), false);
		xml.writeAttribute("containsString", cacheField.containsString(), true);
		xml.writeAttribute("containsBlank", cacheField.containsBlank(), false);
		xml.writeAttribute("containsMixedTypes", cacheField.containsMixedTypes(), false);
		xml.writeAttribute("containsNumber", cacheField.containsNumber(), false);
		xml.writeAttribute("containsInteger", cacheField.containsInteger(), false);
		// Only fields with X() get min and max bounds, and a field containing dates takes date
		// bounds in preference to numeric ones.
		if (cacheField.X() && cacheField.containsDate()) {
			xml.write("minDate=\"" + cacheField.getMinDate() + "\" ");
			xml.write("maxDate=\"" + cacheField.getMaxDate() + "\" ");
		} else if (cacheField.X() && cacheField.containsNumber()) {
			xml.write("minValue=\"" + cacheField.getMinValue() + "\" ");
			xml.write("maxValue=\"" + cacheField.getMaxValue() + "\" ");
		}
		// ts records whether the count attribute already closed the start tag. Without shared
		// items, the tag is closed by a bare ">", leaving only the flag attributes.
		boolean ts = false;
		if (cacheField.hasSharedItems()) {
			ts = true;
			xml.write(" count=\"" + c + "\">");
			for (int i = 0; i < c; i++) {
				WZ si = cacheField.C(i);
				si.setGroup(context.getGroup());
				writeItem(si, xml);
			}
		}
		if (!ts) {
			xml.write(">");
		}
		xml.write("</sharedItems>");
	}

	private void writeItem(WZ item, BI.OB xml) throws IOException {
		// The letter comes from the first check that holds, in the order number, string, date,
		// boolean, blank, and anything else falls back to "e". For example, an item reporting both
		// blank and error becomes "m".
		String type = item.isNumber() ? "n" : (item.isString() ? "s" : (
				item.isDate() ? "d" : (item.isBoolean() ? "b" :
						(item.isBlank() ?
								"m" : (item.isError() ? "e" : "e")))));
		xml.write("<" + type + " ");
		if (item.isNumber()) {
			xml.write("v=\"" + item.getNumberValue() + "\" ");
		} else if (item.isString()) {
			xml.write("v=\"" + YL.encodeXML(item.getStringValue()) + "\" ");
			if (item.isCalculated()) {
				xml.write("f=\"1\" ");
			}
		} else if (item.isDate()) {
			xml.write("v=\""
					+ YL.encodeXML(BI.OB.CalendarToString(item.getDateValue()))
					+ "\" ");
		} else if (item.isBoolean()) {
			xml.write("v=\"" + (item.getBooleanValue() ? "1" : "0") + "\" ");
		} else if (!item.isBlank() && item.isError()) {
			xml.write("v=\"" + YL.encodeXML(item.getErrorValue()) + "\" ");
		}

		// Every item is written as an open and close tag pair with no content, and its value, if
		// any, is carried only in attributes.
		xml.write(">");
		xml.write("</" + type + ">");
	}

	private void writeCalculatedItems(UZ cache, BI.OB xml) throws IOException {
		// When the count is zero, the calculatedItems element is omitted entirely. Otherwise
		// writeCalculatedItem is called once for each index from 0 to count minus 1.
		if (calculatedItemCount > 0) {
			xml.write("<calculatedItems ");
			xml.write("count=\"" + calculatedItemCount + "\">");
			for (int i = 0; i < calculatedItemCount; i++) {
				writeCalculatedItem(cache, xml, i);
			}
			xml.write("</calculatedItems>");
		}
	}

	private void writeCalculatedItem(UZ cache, BI.OB xml, int i) throws IOException {
	}
}
