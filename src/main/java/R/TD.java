/*
 * Represents one defined name of a workbook: a stored name string, an optional formula (PZ), an
 * optional owning sheet, and a set of flags. Built-in names are stored as a single character
 * holding their index into builtinNames; getName and getOOName turn that index back into text.
 * setFormula and clearFormula stamp a fresh change count taken from the book's related books, and
 * sharedCopy copies every field into an instance bound to the destination book, renaming on
 * clashes. Name validation is exposed through isValidName and is also checked by setName, and the
 * first compare method is an equality test while the second gives an ordering.
 */
package R;

import BI.MB;
import BI.OJ;
import BI.XJ;
import BI.YF;

import com.mirafen.CellException;

public class TD
extends YF
implements QZ {
    /**
     * The change count starts at 65535, the same value sharedCopy assigns when an undo rollback
     * copies into this instance.
     */
    TD(RI rI) {
        this.compareName = null;
        this.book = rI;
        this.lastChangeCount = 65535;
    }

    public short getType() {
        return this.type;
    }

    public int getLastChangeCount() {
        return this.lastChangeCount;
    }

    public void setLastChangeCount(int n) {
        // The cast keeps only the low 16 bits of n, so 65536 is stored as 0 and 70000 as 4464.
        this.lastChangeCount = (char)n;
    }

    public int getLastChangeCountChecked() {
        return this.lastChangeCountChecked;
    }

    public void setLastChangeCountChecked(int n) {
        // Truncated to 16 bits in the same way as setLastChangeCount.
        this.lastChangeCountChecked = (char)n;
    }

    @Override
    protected MB sharedNewInstance(BI.EI eI) {
        // The new instance is bound to the copy of this book that the copy context eI maps it to.
        return new TD((RI)this.book.getDstCopy(eI));
    }

    /**
     * Returns 0 only when every flag, the sheet reference, formula presence, the case-insensitive
     * name and the formula content match; otherwise it returns 1, so it gives no ordering.
     */
    public int compare(BI.II_2 iI_2) {
        TD tD = (TD)iI_2;
        int n = this.hidden != tD.hidden || this.function != tD.function || this.flagB != tD.flagB || this.proc != tD.proc || this.flagJ != tD.flagJ || this.builtIn != tD.builtIn || this.flagCharAt != tD.flagCharAt || this.parameter != tD.parameter || this.stripped != tD.stripped || this.flagG != tD.flagG || this.flagE != tD.flagE || this.functionGroup != tD.functionGroup || this.flagM != tD.flagM || this.m_sheet != tD.m_sheet || (this.m_formula == null ? 0 : 1) != (tD.m_formula == null ? 0 : 1) || !this.book.getGroup().equalsIgnoreCase(this.name, tD.name) ? 1 : 0;
        // Formula content is compared only after the cheaper checks pass; by then both formulas
        // are known to be null or both non-null.
        if (n == 0 && this.m_formula != null && !this.m_formula.equals(tD.m_formula)) {
            n = 1;
        }
        return n;
    }

    /**
     * Orders by name using the group's string comparator. On equal names, a name with a sheet
     * sorts before one without a sheet (this null and other set gives 1), and two sheet-scoped
     * names are ordered by sheet name.
     */
    public int compare(BI.II_2 iI_2, BI.X_2 x_2) {
        int n;
        TD tD = (TD)iI_2;
        OJ oJ = x_2.getGroup().getStringComparator();
        int n2 = oJ.compare(this.name.toCharArray(), this.name.length(), tD.name.toCharArray(), tD.name.length(), true);
        if (n2 == 0) {
            if (this.m_sheet == null) {
                n = tD.m_sheet != null ? 1 : 0;
            } else if (tD.m_sheet == null) {
                n = -1;
            } else {
                n2 = oJ.compare(this.m_sheet.getName().toCharArray(), this.m_sheet.getName().length(), tD.m_sheet.getName().toCharArray(), tD.m_sheet.getName().length(), true);
                n = n2;
            }
        } else {
            n = n2;
        }
        return n;
    }

    @Override
    protected void sharedCopy(BI.II_2 iI_2, BI.EI eI) {
        TD tD = (TD)iI_2;
        JD jD = (JD)eI;
        // An undo rollback resets the change count and makes the related books recalculate.
        if (eI.isUndoRollback()) {
            this.lastChangeCount = 65535;
            this.getBook().m_relatedBooks.invalidateRecalc();
        }
        this.hidden = tD.hidden;
        this.function = tD.function;
        this.flagB = tD.flagB;
        this.proc = tD.proc;
        this.flagJ = tD.flagJ;
        this.builtIn = tD.builtIn;
        this.functionGroup = tD.functionGroup;
        this.flagM = tD.flagM;
        this.flagCharAt = tD.flagCharAt;
        this.parameter = tD.parameter;
        this.stripped = tD.stripped;
        this.type = tD.type;
        this.flagG = tD.flagG;
        this.flagE = tD.flagE;
        RI rI = this.book;
        this.m_formula = tD.m_formula == null ? null : tD.m_formula.clone(jD);
        String string = tD.name;
        this.name = null;
        int n = 2;
        // While a non-built-in name with the candidate text already exists in the target book, the
        // loop tries the full source name plus "_" and a counter starting at 2. For example, if
        // "Sales" is taken it tries "Sales_2", then "Sales_3". The loop is skipped when there is
        // no book.
        while (rI != null && !this.builtIn && rI.findDefinedName(string) != null) {
            char[] cArray = tD.name.toCharArray();
            int n2 = cArray.length;
            while (n2 > 0 && Character.isDigit(cArray[n2 - 1])) {
                --n2;
            }
            if (n2 > 0 && cArray[n2 - 1] == '_') {
                --n2;
            } else {
                tD.name.length();
            }
            string = new String(cArray) + "_" + n++;
        }
        this.name = string;
        // A sheet-scoped name is re-pointed to the destination copy of its sheet.
        this.m_sheet = tD.m_sheet != null ? (YH)tD.m_sheet.getDstCopy(eI) : null;
        // needsParens depends on the name text, so it is recomputed after the rename.
        this.updateParens();
    }

    public RI getBook() {
        return this.book;
    }

    /**
     * Asks the book for the best match for this name relative to sheet yH, and falls back to this
     * instance when the book finds none.
     */
    public TD getBestDefinedName(YH yH) {
        TD tD = this.book.findBestDefinedName(this.getName(), yH);
        return tD == null ? this : tD;
    }

    /**
     * Unparses the formula through the book's calc engine. For type 1 the first and last
     * characters are dropped, so a 5-character result keeps its middle 3, and a result of one
     * character is left as it is. For type 4 or 16388 the text is parsed as a number using the
     * given separators and shown as a date and/or time when it has a displayable part.
     */
    public String getFormula(RI rI, int n, int n2, BI.E_2 e_2) {
        if (this.m_formula == null) {
            return "";
        }
        String string = rI.m_cache.getCalcEngine().unparse(this.m_formula, rI, null, n, n2, e_2).toString();
        if (this.type == 1) {
            if (string.length() > 1) {
                string = string.substring(1, string.length() - 1);
            }
        } else if (this.type == 4 || this.type == 16388) {
            XJ xJ = rI.group.getStringParser(string);
            xJ.clipDouble(e_2.m_ctThousandsSeparator, e_2.m_ctDecimalSeparator);
            double d = xJ.m_nDouble;
            rI.group.release(xJ);
            String string2 = this.dateTimeText(d);
            if (string2 != null) {
                string = string2;
            }
        }
        return string;
    }

    /**
     * The date part uses value format 14 and the time part uses the locale's preferred time
     * format, joined by one space; returns null when neither part applies, so the caller keeps the
     * unparsed text.
     */
    private String dateTimeText(double d) {
        StringBuffer stringBuffer = new StringBuffer();
        if (BI.CZ.hasDisplayableDateComponent(d)) {
            stringBuffer.append(this.formatValue(d, this.book.getValueFormat(14)));
        }
        if (BI.CZ.hasValidTimeComponent(d)) {
            if (stringBuffer.length() > 0) {
                stringBuffer.append(' ');
            }
            stringBuffer.append(this.formatValue(d, this.book.getValueFormat(this.book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true))));
        }
        return stringBuffer.length() <= 0 ? null : stringBuffer.toString();
    }

    /**
     * Gives an empty string when the format is null or of type 9.
     */
    private String formatValue(double d, BI.GS gS) {
        BI.PZ pZ = new BI.PZ();
        if (gS != null && gS.getType() != 9) {
            BI.AS aS = new BI.AS();
            aS.setValue(d);
            gS.format(this.book.getGroup(), aS, pZ);
        }
        return pZ.toString();
    }

    public final PZ getFormula() {
        return this.m_formula;
    }

    /**
     * Built-in names hold their index as the only character; an index past the table yields a
     * fixed placeholder.
     */
    public String getName() {
        String string;
        if (this.builtIn) {
            if (this.name.charAt(0) < builtinNames.length) {
                string = builtinNames[this.name.charAt(0)];
            } else {
                string = "UnsupportedBuiltinName";
            }
        } else {
            string = this.name;
        }
        return string;
    }

    /**
     * Same as getName except that built-in names get the "_xlnm." prefix.
     */
    public String getOOName() {
        String string;
        if (this.builtIn) {
            if (this.name.charAt(0) < builtinNames.length) {
                string = "_xlnm." + builtinNames[this.name.charAt(0)];
            } else {
                string = "UnsupportedBuiltinName";
            }
        } else {
            string = this.name;
        }
        return string;
    }

    public final String getNameDirect() {
        return this.name;
    }

    public YH getSheet() {
        return null;
    }

    /**
     * -1 marks a name that has no sheet.
     */
    public int getSheetNumber() {
        return this.m_sheet != null ? this.m_sheet.getSheetNumber() : -1;
    }

    public final boolean requiresParens() {
        return this.needsParens;
    }

    /**
     * Upper-cases each character of the raw stored name, so names differing only in case hash
     * alike; a built-in name hashes its index character, and a null name hashes to 0.
     */
    public int hashCode() {
        int n = 0;
        if (this.name != null) {
            int n2 = this.name.length();
            for (int i = 0; i < n2; ++i) {
                n = 31 * n + Character.toUpperCase(this.name.charAt(i));
            }
        }
        return n;
    }

    /**
     * The change count is stamped only when a different formula object is assigned; swapFormula
     * does not stamp it.
     */
    public void setFormula(PZ pZ) {
        if (pZ != this.m_formula) {
            this.m_formula = pZ;
            this.setLastChangeCount(this.book.m_relatedBooks.getNewChangeCount());
        }
    }

    public void clearFormula() {
        if (this.m_formula != null) {
            this.m_formula = null;
            this.setLastChangeCount(this.book.m_relatedBooks.getNewChangeCount());
        }
    }

    /**
     * bl skips validation. Invalid names go to BI.AD.throwSXException with code 31. A name
     * matching a built-in entry case-insensitively is replaced by its index character.
     */
    void setName(String string, boolean bl) throws CellException {
        if (!bl && !TD.isValidName(this.book.getGroup(), string)) {
            BI.AD.throwSXException((short)31);
            return;
        }
        this.builtIn = false;
        int n = 0;
        while (n < builtinNames.length) {
            if (this.book.getGroup().equalsIgnoreCase(string, builtinNames[n])) {
                // built-in names are stored as a single character holding their index
                string = new String(new char[]{(char)n});
                this.builtIn = true;
                break;
            }
            ++n;
        }
        this.name = string;
        this.updateParens();
    }

    public final void setNameDirect(String string) {
        this.name = string;
        this.updateParens();
    }

    /**
     * Exchanges the formula without changing the change count and returns the old formula, which
     * may be null.
     */
    public PZ swapFormula(PZ pZ) {
        PZ pZ2 = this.m_formula;
        this.m_formula = pZ;
        return pZ2;
    }

    public final boolean hasChangeCount() {
        return true;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * The book is marked modified before the flag changes, even if the value is the same.
     */
    public void setHidden(boolean bl) {
        this.book.modified(false);
        this.hidden = bl;
    }

    /**
     * Names longer than 4 characters never need parens. With no book, short names are assumed to
     * need them; otherwise they do when the name parses as a column.
     */
    private void updateParens() {
        if (this.name.length() > 4) {
            this.needsParens = false;
        } else if (this.book == null) {
            this.needsParens = true;
        } else {
            XJ xJ = this.book.getGroup().getStringParser(this.name);
            this.needsParens = U_2.parseColumn(xJ) >= 0;
            this.book.getGroup().release(xJ);
        }
    }

    static String builtinName(int n) {
        return builtinNames[n];
    }

    private static boolean isNameStart(BI.MS mS, short s) {
        return mS.isLetter(s) || s == 95 || s == 92 || s == -4 || s == -3;
    }

    private static boolean isNameChar(BI.MS mS, short s) {
        return mS.isLetterOrDigit(s) || s == 95 || s == 46 || s == 92 || s == 63 || s == -4 || s == -3 || mS.isCombiningChar(s);
    }

    /**
     * Text that parses as an RC reference is invalid as a whole, and each character is reported
     * until the handler returns false. Otherwise the first weight must be a name start and each
     * later character a name character. A handler returning true keeps scanning so that more bad
     * characters can be reported, and the return value is the same either way.
     */
    private static boolean checkName(BI.CC cC, String string, DefinedNameValidatorHandler definedNameValidatorHandler) {
        boolean bl;
        XJ xJ = cC.getStringParser(string);
        if (new U_2().cvtRCNr(xJ, new LK())) {
            bl = false;
            for (int k = 0; k < string.length() && definedNameValidatorHandler.onInvalidChar(k, string.charAt(k)); ++k) {
            }
        } else {
            boolean bl2;
            bl = true;
            BI.MS mS = xJ.m_wt;
            short s = xJ.getNextWeight();
            if (!TD.isNameStart(mS, s)) {
                bl = false;
                bl2 = !string.isEmpty() && definedNameValidatorHandler.onInvalidChar(0, string.charAt(0));
            } else {
                bl2 = true;
            }
            if (bl2) {
                short s2;
                for (int k = 1; k < string.length(); ++k) {
                    char c = string.charAt(k);
                    s2 = mS.getParseWeight(c);
                    if (TD.isNameChar(mS, s2)) continue;
                    bl = false;
                    if (definedNameValidatorHandler.onInvalidChar(k, c)) continue;
                    break;
                }
            }
        }
        cC.release(xJ);
        return bl;
    }

    /**
     * The handler returns false, so scanning stops at the first invalid character.
     */
    public static boolean isValidName(BI.CC cC, String string) {
        return TD.checkName(cC, string, new DefinedNameValidatorHandler(){

            @Override
            public boolean onInvalidChar(int n, char c) {
                return false;
            }
        });
    }

    /**
     * The sheet is compared by reference and the display name case-insensitively;
     * matchesNameDirect below compares the raw stored form, which for built-ins is the index
     * character.
     */
    boolean matchesName(String string, YH yH) {
        return this.m_sheet == yH && this.book.getGroup().equalsIgnoreCase(this.getName(), string);
    }

    boolean matchesNameDirect(String string, YH yH) {
        return this.m_sheet == yH && this.book.getGroup().equalsIgnoreCase(this.getNameDirect(), string);
    }

    /**
     * Evaluates the formula at row 0, column 0 in the context of sheet yH. A region with no sheet
     * is cleared, so callers see an empty region both for that case and when there is no formula.
     */
    void computeRegion(YH yH, JG jG) {
        jG.clear();
        if (this.m_formula != null) {
            yH.m_book.m_cache.getCalcEngine().evaluate(this.m_formula, yH, 0, 0, false).getRegion(jG);
            if (jG.m_sheet == null) {
                jG.clear();
            }
        }
    }

    public boolean isParameter() {
        return this.parameter;
    }

    /**
     * The stripped flag counts only for parameter names.
     */
    public boolean isStripped() {
        return this.parameter && this.stripped;
    }

    public boolean isBuiltIn() {
        return this.builtIn;
    }

    public void setFunction(boolean bl) {
        this.function = bl;
    }

    public void setFunctionGroup(int n) {
        this.functionGroup = n;
    }

    public void setProc(boolean bl) {
        this.proc = bl;
    }

    /**
     * The position of each entry is what built-in names store, so reordering or inserting entries
     * changes the meaning of existing names.
     */
    private static final String[] builtinNames = new String[]{"Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate", "Sheet_Title", "_FilterDatabase"};
    final RI book;
    public PZ m_formula;
    public BI.AS m_value;
    /**
     * Unsigned 16-bit counters, written through the truncating setters.
     */
    private char lastChangeCount;
    private char lastChangeCountChecked;
    boolean flagI;
    boolean hidden;
    boolean function;
    boolean flagB;
    boolean proc;
    boolean flagJ;
    boolean builtIn;
    int functionGroup;
    boolean flagCharAt;
    boolean parameter;
    boolean stripped;
    short type;
    boolean flagG;
    boolean flagE;
    byte flagM;
    public YH m_sheet;
    /**
     * The raw stored form: user text, or a single index character for built-in names.
     */
    private String name;
    private boolean needsParens;
    private String compareName = null;

    /**
     * Return true to keep scanning after an invalid character, or false to stop.
     */
    static interface DefinedNameValidatorHandler {
        public boolean onInvalidChar(int index, char c);
    }

}
