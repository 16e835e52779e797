/*
 * Holds one validation rule (type, operator, error style, prompt and error box texts, two parsed
 * formulas) together with the cell areas it covers on a sheet. ParseStructure reads the record
 * from a reader, and InfillInternalData writes it back through an engine in the same order: flags,
 * four strings, two length-prefixed formulas, then the area list. The areas live in an inner
 * region whose entries are Anchor objects that are also registered on the sheet. insertArea merges
 * touching areas and removeArea splits them. Anchor overrides base-class hooks, so copying,
 * shifting or deleting cells updates the record, and the record removes itself from the sheet when
 * its last area is gone. getValidationFormula1 turns type, operator and the unparsed formulas into
 * a test formula for one cell.
 */
package R;

import BI.AD;
import BI.MB;

import Z.TC;

import com.mirafen.CellException;

import java.io.IOException;

public class LD extends AD implements QZ
{
  /**
   * Validation type codes. The value sits in the low four bits of flags, and getValidationFormula1
   * branches on it.
   */
  public static int eAny     = 0;
  public static int eInteger = 1;
  public static int eDecimal = 2;
  public static int eUser    = 3;
  public static int eDate    = 4;
  public static int eTime    = 5;
  public static int eTextLength = 6;
  public static int eFormula  = 7;

  /**
   * Error style codes, packed into flags through ErrorStyleBitMask and ErrorStyleStartBit.
   */
  public static int eStop    = 0;
  public static int eWarning = 1;
  public static int eInfo    = 2;

  /**
   * Comparison operator codes, packed into flags bits 20 to 23. Only eBetween and eNotBetween use
   * the second formula when getValidationFormula1 builds a test.
   */
  public static int eBetween        = 0;
  public static int eNotBetween     = 1;
  public static int eEqual          = 2;
  public static int eNotEqual       = 3;
  public static int eGreater        = 4;
  public static int eLess           = 5;
  public static int eGreaterOrEqual = 6;
  public static int eLessOrEqual    = 7;


  /**
   * Mask and shift for errorStyle inside flags: style 2 becomes (2 << 4) & 0x70 = 0x20.
   * ParseStructure decodes with the literals 0x70 and 4, so these values and that code must stay
   * in step.
   */
  public int ErrorStyleBitMask  = 0x70;
  public int ErrorStyleStartBit = 4;


  /**
   * Sheet that owns this record's anchors and book. The formula accessors and all area methods
   * dereference it, so it must be set, which only the one-argument constructor does.
   */
  private YH sheet;
  /**
   * Areas covered by this record. The code below casts every entry to Anchor.
   */
  private final AnchorRegion region = new AnchorRegion();
  /**
   * Reusable range shared by remove(int,int,int,int), cloneAtOffset and getNeighbor. Its contents
   * are only valid until the next of those calls.
   */
  private final transient HK scratchRange = new HK();

  /**
   * Parsed limit formulas, null when absent. copy clones them, and setFormula1/setFormula2 replace
   * them.
   */
  public PZ m_FirstFormula;
  public PZ m_SecondFormula;
  public String StringEmpty = "\0";


  /**
   * type, operator and errorStyle are packed into flags on write and unpacked from it on read.
   * flags keeps every other bit exactly as it was read.
   */
  private int type;
  private String errorBoxText;
  private String errorBoxTitle;
  private String promptBoxText;
  private String promptBoxTitle;
  private int operator;
  private int errorStyle;
  private int flags;

  public LD(YH sheet)
  {
    // Runs the no-argument constructor first, so all four box texts start non-null; compare calls
    // equalsIgnoreCase on them.
    this();
    this.sheet = sheet;
  }

  public LD()
  {
    promptBoxTitle = "";
    errorBoxTitle = "";
    promptBoxText = "";
    errorBoxText  = "";
  }

  /**
   * Makes an empty record with no fields copied. The record goes on the destination sheet for undo
   * or cross-sheet copies, and on this record's own sheet otherwise.
   */
  public MB newInstance(BI.EI ioh)
  {
    JD helper = JD.getCopyInfo(ioh, null);
    YH targetSheet = helper.isUndo() || helper.isCopyBetweenSheets() ?
        helper.getDstSheet() : this.getSheet();

    return new LD(targetSheet);
  }

  /**
   * Unlike newInstance, always targets the helper's destination sheet, then copies every field and
   * area into the new record. ctxt must be a JD.
   */
  public BI.II_2 D(BI.EI ctxt)
  {
    JD helper = (JD) ctxt;
    LD result = new LD(helper.getDstSheet());

    result.copy(this, ctxt);
    return result;
  }

  public void copy(BI.II_2 orig, BI.EI ctxt)
  {
    // Formulas are cloned through the copy helper so each record owns its own token lists, while
    // the box texts and codes are assigned directly. flags is not copied, so the new record keeps
    // its own value, and a zero value gets defaults on write.
    super.copy(orig, ctxt);

    LD src = (LD) orig;
    JD          helper = (JD) ctxt;

    this.m_FirstFormula  = (src.m_FirstFormula == null ? null : src.m_FirstFormula.clone(helper));
    this.m_SecondFormula = (src.m_SecondFormula == null ? null : src.m_SecondFormula.clone(helper));
    this.errorBoxText    = src.errorBoxText;
    this.errorBoxTitle   = src.errorBoxTitle;
    this.promptBoxText   = src.promptBoxText;
    this.promptBoxTitle  = src.promptBoxTitle;
    this.type            = src.type;
    this.operator        = src.operator;
    this.errorStyle      = src.errorStyle;

    // Areas are copied last, through the region's own copy with the same context.
    region.copy(src.region, ctxt);
  }

  /**
   * Writes nothing at all when the record has no areas. flags is still normalised before that
   * check.
   */
  public void InfillInternalData(CI_2 engine) throws Exception
  {
    // default flags when none were read
    if (flags == 0)
    {
      // The two default flag values differ only by 0x80, chosen by whether the first formula
      // starts with a C.VI token.
      if (isStringToken())
      {
        flags = 0x000c0180;
      } else
      {
        flags = 0x000c0100;
      }
    }

    // Clears the type nibble, the error-style bits and the operator nibble, then ORs in the
    // current fields, so setter changes reach the output. Example: defaults 0x000c0100 with type
    // 1, errorStyle 1 and operator 4 give 0x000c0100 | 0x1 | 0x10 | 0x00400000 = 0x004c0111.
    flags &= ~(0x0f | ErrorStyleBitMask | 0x00f00000);
    flags |= (this.type & 0x0f);
    flags |= ((this.errorStyle << ErrorStyleStartBit) & ErrorStyleBitMask);
    flags |= ((this.operator & 0x0f) << 20);

    // Cast to short to match the 16-bit area count written further down.
    short areaCount = (short) region.getAreaCount();
    if (areaCount < 1)
    {
      return;
    }

    // Every put below must come between engine.start and engine.write.
    engine.start(446);

    engine.putInt(flags);

    // Null or empty texts are written as a single NUL character, which fromPlaceholder turns back
    // into an empty string on read.
    engine.writeString(toPlaceholder(promptBoxTitle));
    engine.writeString(toPlaceholder(errorBoxTitle));
    engine.writeString(toPlaceholder(promptBoxText));
    engine.writeString(toPlaceholder(errorBoxText));

    //---- First formula

    engine.putShort((short) engine.prepareFormula(m_FirstFormula, 0, 0, 0));
    // A zero short follows the formula length returned by prepareFormula. ParseStructure reads
    // this short and discards it.
    engine.putShort((short) 0);

    // Emits the tokens prepared just above, so prepareFormula must run before each writeFormula.
    engine.writeFormula();

    //---- Second formula

    engine.putShort((short) engine.prepareFormula(m_SecondFormula, 0, 0, 0));
    engine.putShort((short) 0);

    engine.writeFormula();

    //---- Area count

    engine.putShort(areaCount);
    // Each area is written as row1, row2, col1, col2, the order readArea expects.
    for (int i = 0; i < areaCount; i++)
    {
      HK range = region.getArea(i);

      engine.writeRow(range.getRow1());
      engine.writeRow(range.getRow2());
      engine.writeCol(range.getCol1());
      engine.writeCol(range.getCol2());
    }

    engine.write();
  }

  /**
   * True only when a first formula exists and its first token is a C.VI. The cast assumes
   * m_FirstFormula is a Z.EI.
   */
  public boolean isStringToken()
  {
    if (m_FirstFormula != null)
    {
      Z.EI formula = (Z.EI) m_FirstFormula;
      TC firstToken = formula.m_firstToken;
      if (firstToken != null && (firstToken instanceof C.VI))
        return true;
    }
    return false;
  }

  /**
   * Maps null or empty to a lone NUL character. Any other string passes through unchanged.
   */
  private String toPlaceholder(String str)
  {
    if (str == null || str.length() == 0)
      str = "\0";

    return str;
  }

  /**
   * Reverse of toPlaceholder: a lone NUL becomes empty, and null is returned as null, so a null
   * text from the reader is stored as null.
   */
  private String fromPlaceholder(String str)
  {
    if (str != null && str.equalsIgnoreCase("\0"))
      str = "";

    return str;
  }

  /**
   * Reads the fields in the order InfillInternalData writes them, then decodes the codes from
   * flags. For example, 0x004c0111 gives type 1, errorStyle 1 and operator 4. All other flag bits
   * stay in flags and are written back unchanged.
   */
  public void ParseStructure(II_2 reader) throws Exception, CellException
  {
    flags = reader.getInt();

    promptBoxTitle = fromPlaceholder(reader.readString());
    errorBoxTitle  = fromPlaceholder(reader.readString());
    promptBoxText  = fromPlaceholder(reader.readString());
    errorBoxText   = fromPlaceholder(reader.readString());

    type            = flags & 0x0000000f;
    errorStyle      = (flags & 0x00000070) >> 4;
    operator        = (flags & 0x00f00000) >> 20;

    short formulaLength = reader.getShort();

    reader.getShort(); // not needed

    // Parses formulaLength bytes starting at reader.B against this record's sheet, then moves
    // reader.B past them explicitly.
    m_FirstFormula = reader.I(this.sheet, 0, 0, reader.B,
                                    formulaLength, formulaLength, 0);
    reader.B += formulaLength;

    formulaLength = reader.getShort();
    reader.getShort(); // not needed

    m_SecondFormula = reader.I(this.sheet, 0, 0, reader.B,
                                     formulaLength, formulaLength, 0);
    reader.B += formulaLength;

    // Read area count
    short areaCount = reader.getShort();
    // Areas go straight into region.add, not through insertArea, so no merging with neighbouring
    // areas happens while reading.
    for (int i = 0; i < areaCount; i++)
    {
      region.add(this.readArea(reader));
    }
  }

  /**
   * Rows are masked with 0xffff, so stored values above 32767 come back positive: a raw short of
   * -1 becomes row 65535. Columns keep the signed value as read.
   */
  protected HK readArea(II_2 reader) throws IOException, BI.QC
  {
    HK area = new HK();

    area.setRow1(reader.getShort() & 0xffff);
    area.setRow2(reader.getShort() & 0xffff);
    area.setCol1(reader.getShort());
    area.setCol2(reader.getShort());

    return area;
  }

  /**
   * Get the first formula.
   * @return the first formula
   */
  public String getFormula1()
  {
    // Unparses under the book lock, at row 0, column 0, with the group's basic locale info.
    // Returns null when no first formula is set.
    RI book = sheet.getBook();
    book.getLock();

    String sFormula1 = (m_FirstFormula == null ? null :
                        book.getCalcEngine().unparse(m_FirstFormula,
                                                     book, null, 0, 0,
                                                     book.getGroup().getBasicLocaleInfo()).toString());

    book.releaseLock();

    return sFormula1;
  }

  /**
   * Set the first formula.
   * @param sFormula1 String the first formula
   * @throws CellException Invalid formula
   */
  public void setFormula1(String sFormula1) throws CellException
  {
    // A null string clears the formula. When parsing throws a CellException, the assignment is
    // skipped and the previous formula stays in place.
    RI book = sheet.getBook();
    book.getLock();
    try
    {
      m_FirstFormula = parseFormula(sFormula1, 0, 0);
    }
    finally
    {
      book.releaseLock();
    }
  }

  /**
   * Get the second formula.
   * @return the second formula
   */
  public String getFormula2()
  {
    // Same as getFormula1 but for the second formula: null when none is set.
    RI book = sheet.getBook();
    book.getLock();

    String sFormula2 = (m_SecondFormula == null ? null :
                        book.getCalcEngine().unparse(m_SecondFormula,
                                                     book, null, 0, 0,
                                                     book.getGroup().getBasicLocaleInfo()).toString());

    book.releaseLock();

    return sFormula2;
  }

  /**
   * Set the second formula.
   * @param sFormula2 String the second formula
   * @throws CellException Invalid formula
   */
  public void setFormula2(String sFormula2) throws CellException
  {
    // Same rules as setFormula1: null clears it, and a parse failure keeps the old value.
    RI book = sheet.getBook();
    book.getLock();
    try
    {
      m_SecondFormula = parseFormula(sFormula2, 0, 0);
    }
    finally
    {
      book.releaseLock();
    }
  }

  protected Z.EI parseFormula(String sFormula, int row, int col)
      throws CellException
  {
    // Parses with (row, col) as the formula's origin. The result is null when sFormula is null.
    RI book = sheet.getBook();
    book.getLock();

    Z.EI formula;
    try
    {
      formula = (sFormula == null ? null :
                     (Z.EI) book.getCalcEngine().parse(sFormula,
                      book, null, row, col, -12288,
                      null,
                      book.getGroup().getBasicLocaleInfo()));
    }
    finally
    {
      book.releaseLock();
    }

    if (formula!= null)
    {
      // When the parsed formula starts with a Z.VC token, that token's m_eToken is rewritten to 37
      // before the formula is returned.
      TC firstToken = formula.m_firstToken;
      if (firstToken!=null && firstToken instanceof Z.VC)
        firstToken.m_eToken = 37;
    }

    return formula;
  }

  /**
   * Get the type of this DataValidationRecord.
   * @return int
   */
  public int getType()
  {
    return type;
  }

  /**
   * Set the type of this DataValidationRecord.
   * @param type int
   */
  public void setType(int type)
  {
    this.type = type;
  }

  /**
   * Get the error box text that will be shown in case of invalid user input.
   * @return String
   */
  public String getErrorBoxText()
  {
    return errorBoxText;
  }

  /**
   * Set the error box text that will be shown in case of invalid user input.
   * @param errorBoxText String
   */
  public void setErrorBoxText(String errorBoxText)
  {
    this.errorBoxText = errorBoxText;
  }

  /**
   * Get the title of the error box.
   * @return String
   */
  public String getErrorBoxTitle()
  {
    return errorBoxTitle;
  }

  /**
   * Set the title of the error box.
   * @param errorBoxTitle String
   */
  public void setErrorBoxTitle(String errorBoxTitle)
  {
    this.errorBoxTitle = errorBoxTitle;
  }

  /**
   * Get the promt text that will be shown in case of user input.
   * @return String
   */
  public String getPromtBoxText()
  {
    return promptBoxText;
  }

  /**
   * Set the promt text that will be shown in case of user input.
   * @param promptBoxText String
   */
  public void setPromtBoxText(String promptBoxText)
  {
    this.promptBoxText = promptBoxText;
  }

  /**
   * Get the title of the promt box.
   * @return String
   */
  public String getPromtBoxTitle()
  {
    return promptBoxTitle;
  }

  /**
   * Set the title of the promt box.
   * @param promptBoxTitle String
   */
  public void setPromtBoxTitle(String promptBoxTitle)
  {
    this.promptBoxTitle = promptBoxTitle;
  }

  /**
   * @return int
   */
  public int getOperator()
  {
    return operator;
  }

  /**
   * Sets the operator type
   * @param operator int
   */
  public void setOperator(int operator)
  {
    this.operator = operator;
  }

  public int getErrorStyle()
  {
    return errorStyle;
  }

  public void setErrorStyle(int errorStyle)
  {
    this.errorStyle = errorStyle;
  }

  /**
   * Method used for comparing two data validations.
   * @param xlsValidation another LD instance to compare to. This could be the same instance as well as another instance.
   * @param ctxt
   * @return 0 when the instances specify the same values, 1 when they are different.
   */
  public int compare(BI.II_2 xlsValidation, BI.EI ctxt)
  {
    // Formula contents are compared only when both sides have one. A formula present on one side
    // only is caught by the null-ness checks below. Texts compare case-insensitively, so titles
    // differing only in case count as equal. flags and the areas are not compared. The ternary
    // applies to the whole && chain.
    LD other = (LD) xlsValidation;

    boolean cond = true;
    if (m_FirstFormula == null || other.m_FirstFormula == null);
    else
      cond = m_FirstFormula.equals(other.m_FirstFormula);

    if (m_SecondFormula == null || other.m_SecondFormula == null);
    else
      cond = cond && m_SecondFormula.equals(other.m_SecondFormula);

    return (type == other.type &&
            operator == other.operator &&
            this.errorStyle == other.errorStyle &&
            (m_FirstFormula == null) == (other.m_FirstFormula == null) &&
            (m_SecondFormula == null) == (other.m_SecondFormula == null) &&
            errorBoxText.equalsIgnoreCase(other.errorBoxText) &&
            errorBoxTitle.equalsIgnoreCase(other.errorBoxTitle) &&
            promptBoxText.equalsIgnoreCase(other.promptBoxText) &&
            promptBoxTitle.equalsIgnoreCase(other.promptBoxTitle) &&
            cond ? 0 : 1);
  }

  /**
   * Builds a test formula for the cell at (row, col). For example, type eInteger with eBetween, f1
   * "1" and f2 "10" gives AND(ref>=1,ref<=10), where ref comes from formatRCNr and ends in 5 for
   * row 4. eAny, eUser and unlisted operators return null. Both formulas are unparsed even when
   * only f1 is used, and a null formula is concatenated as the text null.
   */
  public String getValidationFormula1(int row, int col)
  {
    String f1 = getFormula1();
    String f2 = getFormula2();

    String formula = null;
    String cellref = formatRCNr(row, col, false);

    if (type == eInteger ||
        type == eDecimal ||
        type == eDate ||
        type == eTime)
    {
      if (this.operator == eBetween)
      {
        //   AND(cellref>=f1,cellref<=f2)
        formula = "AND(";
        formula += cellref;
        formula += ">=";
        formula += f1;
        formula += ",";
        formula += cellref;
        formula += "<=";
        formula += f2;
        formula += ")";
      } else if (this.operator == eNotBetween)
      {
        //   OR(cellref<f1,cellref>f2)
        formula = "OR(";
        formula += cellref;
        formula += "<";
        formula += f1;
        formula += ",";
        formula += cellref;
        formula += ">";
        formula += f2;
        formula += ")";
      } else if (this.operator == eEqual)
      {
        //   cellref=f1
        formula = cellref;
        formula += "=";
        formula += f1;
      } else if (this.operator == eNotEqual)
      {
        //   cellref<>f1
        formula = cellref;
        formula += "<>";
        formula += f1;
      } else if (this.operator == eGreater)
      {
        //   cellref>f1
        formula = cellref;
        formula += ">";
        formula += f1;
      } else if (this.operator == eLess)
      {
        //   cellref<f1
        formula = cellref;
        formula += "<";
        formula += f1;
      } else if (this.operator == eGreaterOrEqual)
      {
        //   cellref>=f1
        formula = cellref;
        formula += ">=";
        formula += f1;
      } else if (this.operator == eLessOrEqual)
      {
        //   cellref<=f1
        formula = cellref;
        formula += "<=";
        formula += f1;
      }
    } else if (type == eTextLength)
    {
      //   adjust the cellref for the fact that we want the length
      if (this.operator == eBetween)
      {
        // Same shapes as the numeric branch, with the reference wrapped in LEN( ), so text length
        // is tested against f1 and f2.
        formula = "AND(LEN(";
        formula += cellref;
        formula += ")>=";
        formula += f1;
        formula += ",LEN(";
        formula += cellref;
        formula += ")<=";
        formula += f2;
        formula += ")";
      } else if (operator == eNotBetween)
      {
        formula = "OR(LEN(";
        formula += cellref;
        formula += ")<";
        formula += f1;
        formula += ",LEN(";
        formula += cellref;
        formula += ")>";
        formula += f2;
        formula += ")";
      } else if (operator == eEqual)
      {
        // LEN(cellref)=f1
        formula = "LEN(";
        formula += cellref;
        formula += ")=";
        formula += f1;

      } else if (operator == eNotEqual)
      {
        formula = "LEN(";
        formula += cellref;
        formula += ")<>";
        formula += f1;
      } else if (operator == eGreater)
      {
        formula = "LEN(";
        formula += cellref;
        formula += ")>";
        formula += f1;
      } else if (operator == eLess)
      {
        formula = "LEN(";
        formula += cellref;
        formula += ")<";
        formula += f1;
      } else if (operator == eGreaterOrEqual)
      {
        formula = "LEN(";
        formula += cellref;
        formula += ")>=";
        formula += f1;
      } else if (operator == eLessOrEqual)
      {
        formula = "LEN(";
        formula += cellref;
        formula += ")<=";
        formula += f1;
      }
    } else if (type == eFormula)
    {
      //   use the formula directly
      formula = f1;
    }
    return formula;
  }

  /**
   * Writes an optional $, the column through RI.formatColNr, another optional $, then the row plus
   * one, so row 0 is written as 1.
   */
  public String formatRCNr(int row, int col, boolean absolute)
  {
    BI.PZ dataValidationRef = new BI.PZ();

    if (absolute)
      dataValidationRef.append('$');
    RI.formatColNr(col, dataValidationRef);

    if (absolute)
      dataValidationRef.append('$');

    dataValidationRef.append(row + 1);

    return dataValidationRef.toString();
  }

  protected final boolean containsCell(int row, int col)
  {
    return region.contains(row, col);
  }

  protected final boolean intersectsArea(int row1, int col1, int row2, int col2)
  {
    return region.intersects(row1, col1, row2, col2);
  }

  /**
   * Loads the shared scratchRange and removes it through remove(KK). That path passes deleteAnchor
   * false on an exact match.
   */
  public void remove(int sRow, int sCol, int eRow, int eCol)
  {
    scratchRange.set(sRow, sCol, eRow, eCol);
    this.remove(scratchRange);
  }

  public final int getAreaCount()
  {
    return region.getAreaCount();
  }

  protected final HK getArea(int index)
  {
    return region.getArea(index);
  }

  /**
   * Adds every area of range, merging each one with existing areas it overlaps or touches.
   */
  protected void addRegion(JG range)
  {
    insertAreas(range, true);
  }

  public void remove(KK range)
  {
    removeArea(range, false);
  }

  private void insertAreas(JG range, boolean checkIntersections)
  {
    java.util.Iterator iter = range.getAreas().iterator();
    while (iter.hasNext())
    {
      HK add = (HK) iter.next();
      insertArea(add.getRow1(), add.getCol1(), add.getRow2(), add.getCol2(),
                 checkIntersections);
    }
  }

  /**
   * With merging on and areas present, the search box is grown by one cell on each side, so
   * adjacent areas are found too: rows 5..9 search rows 4..10. With no hit, the area gets a new
   * anchor on the sheet. Otherwise the hits are removed, combined with the new area under
   * Coalesce.YES, and re-inserted without another merge pass, so the merge finishes in one step.
   */
  private void insertArea(int sRow, int sCol, int eRow, int eCol,
                          boolean checkIntersections)
  {
    JG intersecting = null;
    if (checkIntersections && region.getAreaCount() > 0)
    {
      // grow the area by one cell on each side, clamped to the sheet bounds
      int r1 = sRow != 0 ? sRow - 1 : 0;
      int c1 = sCol != 0 ? sCol - 1 : 0;
      int r2 = eRow != 1048575 ? eRow + 1 : 1048575;
      int c2 = eCol != 16383 ? eCol + 1 : 16383;

      intersecting = collectIntersecting(r1, c1, r2, c2);
    }
    if (intersecting == null || intersecting.getAreaCount() == 0)
    {
      // Coalesce.NO keeps this area separate inside region. insertAnchor then registers it on the
      // sheet.
      Anchor anchor = (Anchor) region.add(sRow, sCol, eRow, eCol, 
                                 JG.Coalesce.NO);
      anchor.insertAnchor(sheet, true);
    } else
    {
      removeAreas(intersecting);
      intersecting.add(sRow, sCol, eRow, eCol, JG.Coalesce.YES);
      insertAreas(intersecting, false);
    }
  }

  public void remove()
  {
    // Removes every area, deleting on-sheet anchors as it goes.
    removeAreas(region);
  }

  private void removeAreas(JG range)
  {
    java.util.Iterator iter = range.getAreas().iterator();
    while (iter.hasNext())
    {
      KK remove = (KK) iter.next();
      removeArea(remove, true);
    }
  }

  /**
   * An exact match is dropped from region, and its sheet anchor is deleted first when deleteAnchor
   * is set. Even with the flag off, AnchorRegion.I still takes an on-sheet anchor off the sheet,
   * passing false. Without an exact match, every own area intersecting range is removed, and their
   * union minus range is re-inserted, so cutting the middle out of an area leaves the surrounding
   * pieces.
   */
  protected void removeArea(KK range, boolean deleteAnchor)
  {
    Anchor xlsAnchor = findExactAnchor(range);
    if (xlsAnchor != null)
    {
      if (xlsAnchor.isOnSheet() && deleteAnchor)
      {
        xlsAnchor.deleteAnchor(sheet, deleteAnchor);
      }
      region.I(xlsAnchor);
    } else
    {
      JG intersecting = collectIntersecting(range.getRow1(),
                                                    range.getCol1(),
                                                    range.getRow2(),
                                                    range.getCol2());
      removeAreas(intersecting);
      intersecting.subtract(range);
      insertAreas(intersecting, false);
    }
  }

  /**
   * Linear scan that returns the first area whose range equals the argument, or null.
   */
  private Anchor findExactAnchor(KK range)
  {
    int size = getAreaCount();
    for (int i = 0; i < size; i++)
    {
      Anchor xlsAnchor = (Anchor)getArea(i);
      if (xlsAnchor.getRangeDirect().equals(range))
        return xlsAnchor;
    }
    return null;
  }

  /**
   * Walks the sheet's data-validation anchors but keeps only those owned by this record. The
   * iterator is released after the scan. The result is a fresh AnchorRegion filled through
   * addDirect.
   */
  private JG collectIntersecting(int row1, int col1, int row2,
                                         int col2)
  {
    AnchorRegion collection = new AnchorRegion();
    AnchorIterator iter = new AnchorIterator();

    while (iter.hasNext())
    {
      Anchor next = iter.next();
      if (next.intersects(row1, col1, row2, col2))
        collection.addDirect(next);
    }

    iter.release();

    return collection;
  }

  protected HK setArea(int sRow, int sCol, int eRow, int eCol)
  {
    return region.set(sRow, sCol, eRow, eCol);
  }

  /**
   * Adds without coalescing. computeFragments uses it for each fragment.
   */
  private HK addArea(int sRow, int sCol, int eRow, int eCol)
  {
    return region.add(sRow, sCol, eRow, eCol, JG.Coalesce.NO);
  }

  protected final boolean containsArea(KK range)
  {
    return region.contains(range);
  }

  private Anchor newAnchor(int row1, int col1, int row2, int col2)
  {
    return new Anchor(getSheet(), row1, col1, row2, col2);
  }
  
  private Anchor newEmptyAnchor()
  {
    return newAnchor(0, 0, 0, 0);
  }

  /**
   * Applies the same target-sheet rule as newInstance, but also copies all fields and areas into
   * the new record.
   */
  protected LD copyFor(BI.EI ctxt)
      throws CellException
  {
    JD helper = (JD) ctxt;
    YH targetSheet = (helper.isUndo() || helper.isCopyBetweenSheets() ?
                           helper.getDstSheet() : this.getSheet());
    LD copy = new LD(targetSheet);
    copy.copy(this, helper);
    return copy;
  }

  /**
   * Linear scan that returns the first area whose range contains the argument, or null.
   */
  private Anchor findContainingAnchor(KK range)
  {
    int size = getAreaCount();
    for (int i = 0; i < size; i++)
    {
      Anchor xlsAnchor = (Anchor)getArea(i);
      if (xlsAnchor.getRangeDirect().contains(range))
        return xlsAnchor;
    }
    return null;
  }


  /**
   * Anchor.onDelete uses this to decide when the record must leave the sheet.
   */
  public boolean isEmpty()
  {
    return getAreaCount() == 0;
  }

  public PZ getFormula()
  {
    return m_FirstFormula;
  }

  public YH getSheet()
  {
    return sheet;
  }

  /**
   * Replaces only the first formula and returns the previous one, which may be null.
   */
  public PZ swapFormula(PZ new1)
  {
    PZ result = m_FirstFormula;
    m_FirstFormula = new1;

    return result;
  }

  public boolean hasChangeCount()
  {
    return false;
  }

  public void setLastChangeCount(int count)
  {
  }


  /**
   * Region whose blank entries are Anchor objects of this record. Removing an entry also takes its
   * anchor off the sheet when it is still there.
   */
  private class AnchorRegion extends JG
  {
    protected HK I()
    {
      return newEmptyAnchor();
    }

    protected void I(HK range)
    {
      super.I(range);
      Anchor xlsAnchor = (Anchor)range;
      if (xlsAnchor.isOnSheet())
        xlsAnchor.deleteAnchor(getSheet(), false);
    }
  }

  /**
   * One area of the record that is also listed among the sheet's anchors. Sheet-level copy, shift
   * and delete operations reach the record through the overrides below.
   */
  private class Anchor extends R_2
  {
    private LD owner()
    {
      return LD.this;
    }

    /**
     * Clones the whole record only when the target is this record's own sheet, and returns the
     * area of the new record. For any other target sheet it is a plain copy.
     */
    public MB newInstance(BI.EI ctxt)
    {
      JD helper = (JD) ctxt;
      YH targetSheet = (helper.isUndo() || helper.isCopyBetweenSheets() ?
                             helper.getDstSheet() : owner().getSheet());
      if (targetSheet == owner().getSheet())
      {
        LD copy = new LD(targetSheet);
        copy.copy(owner(), ctxt);
        // The copy is registered with the sheet before its area is set. Returning that area gives
        // the caller an anchor of the new record instead of this one.
        targetSheet.addValidation(copy);
        return copy.setArea(getRow1(), getCol1(), getRow2(), getCol2());
      }
      return super.newInstance(ctxt);
    }

    /**
     * On the owner's sheet, the base class clones the anchor. On another sheet, the range is
     * offset in scratchRange, a full copy of the record is added there for that range, and the
     * covering anchor in the target's record is taken off the sheet and returned. A CellException
     * along the way yields null.
     */
    public N_2 cloneAtOffset(BI.EI ctxt, int offRow, int offCol)
    {
      try
      {
        JD helper = (JD) ctxt;
        YH targetSheet = (helper.isUndo() || helper.isCopyBetweenSheets() ?
                               helper.getDstSheet() : owner().getSheet());
        if (targetSheet == owner().getSheet())
          return super.cloneAtOffset(ctxt, offRow, offCol);
        else
        {
          scratchRange.copy(getRangeDirect());
          scratchRange.add(offRow, offCol);
          KK[] ranges = { scratchRange };
          targetSheet.addValidation(copyFor(helper), ranges);

          LD record = targetSheet.getDVRecord(scratchRange);
          Anchor anchor = record.findContainingAnchor(scratchRange);
          anchor.deleteAnchor(targetSheet, true);

          return anchor;
        }
      } catch (CellException excp)
      {
      }
      return null;
    }

    /**
     * Looks up the destination sheet's record at this anchor's own coordinates and returns its
     * exactly matching area. The clone is therefore expected at the same position.
     */
    public N_2 getClonedAnchor(BI.EI ctxt)
    {
      JD helper = (JD) ctxt;
      HK dst = getRangeDirect();
      return helper.getDstSheet().getDVRecord(dst).findExactAnchor(dst);
    }

    /**
     * Copies along with cells only if the base class agrees and shiftMode has bit value 4 set.
     */
    public boolean copiesWithCells(short shiftMode)
    {
      return super.copiesWithCells(shiftMode) && (shiftMode & 4) != 0;
    }

    /**
     * Dies with cells only if the base class agrees and shiftMode has bit value 1 set.
     */
    public boolean diesWithCells(short shiftMode)
    {
      return super.diesWithCells(shiftMode) && (shiftMode & 1) != 0;
    }

    protected void onInsert()
    {
    }

    /**
     * Drops this anchor from region if it is still listed. The whole record leaves the sheet once
     * no areas remain.
     */
    protected void onDelete()
    {
      if (region.hasArea(this))
        region.I(this);
      if (owner().isEmpty())
      {
        owner().getSheet().removeDVRecord(owner());
      }
    }

    /**
     * Splits this anchor's range by the given rectangle and removes the original range from
     * region. Each fragment is added back as a separate uncoalesced area, and those new areas are
     * returned.
     */
    protected HK.Array computeFragments(int sRow, int sCol, int eRow,
                                      int eCol)
    {
      HK.Array ranges = getRangeDirect().fragment(sRow, sCol, eRow, eCol);
      region.subtract(getRangeDirect());

      LD owner = owner();

      int size = ranges.getSize();
      HK.Array ret =
          new HK.Array();
      for (int i = 0; i < size; i++)
      {
        HK range = ranges.get(i);
        ret.add(owner.addArea(range.getRow1(), range.getCol1(),
                              range.getRow2(), range.getCol2()));
      }
      return ret;
    }

    protected N_2 getNeighbor()
    {
      // The range is saved before coalescing. The search then finds the merged area that now
      // covers it.
      scratchRange.copy(getRangeDirect());
      region.coalesce();
      return findContainingAnchor(scratchRange);
    }

    private Anchor(YH sheet, int sRow, int sCol, int eRow, int eCol)
    {
      super(sheet, sRow, sCol, eRow, eCol, eDataValidation,
            272);
    }
  }

  /**
   * Look-ahead iterator over the sheet's data-validation anchors, filtered to those owned by this
   * record. next holds the upcoming match and is null at the end. Call release when done.
   */
  private class AnchorIterator
  {
    private final O.MZ.Iterator iterator;
    private Anchor next;

    private Anchor findNext()
    {
      while (iterator.next())
      {
        Anchor val = (Anchor)iterator.get();
        if (val.owner() == LD.this)
          return val;
      }
      return null;
    }

    protected boolean hasNext()
    {
      return next != null;
    }

    protected Anchor next()
    {
      Anchor clone = next;
      next = findNext();
      return clone;
    }

    protected void release()
    {
      iterator.release();
    }

    AnchorIterator()
    {
      iterator = sheet.m_anchors.getIterator(Anchor.eDataValidation);
      next = findNext();
    }
  }

  public static class Array extends BI.S_2
  {
    private LD[] items;

    public LD get(int i)
    {
      return items[i];
    }

    public MB newInstance(BI.EI def)
    {
      return new Array();
    }

    /**
     * Keeps a typed view of the item array that the base class receives.
     */
    protected void I(Object[] items)
    {
      super.I(items);
      this.items = (LD[]) items;
    }

    public Array()
    {
      // The class object for R.LD is looked up on first construction and cached in
      // validationClass.
      super(validationClass != null ? validationClass
            : (validationClass = BI.BS.classForName("R.LD")));
    }
  }

  static Class validationClass;
}
