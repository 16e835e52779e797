package R;
import BI.JJ;
import BI.RD;
import BI.XJ;
import O.NI;

import com.mirafen.CellException;

public class YH extends JJ implements XB
{
  int addFormControl;
  int[] addAutoShape;
  int[] add;
  private CC addGRObject;
  boolean checkLocked;
  private RD checkEditCopy;
  VF assign;

  public final Q_2 m_anchors;
  public final Q_2 m_anchorsEx;
  IE T;

  public final RI m_book;
  public JE m_rowInfo;
  public JE m_colInfo;
  public GG.Array m_rows = new GG.Array();
  HK abs;
  public boolean m_bLotusEvaluation;

  //*********************** Item values ***********************
  public VF parseEntry(BI.T_2 text, int nRow, int nCol
    , int pm, VF value
    , BI.E_2 fmt)
      throws BA
  {
    XJ parseString = getGroup().getStringParser(text);
    if (value == null)
      value = new VF();
    else
      value.clear();

    RI book = m_book;
    boolean isNormalParse = (pm & 0x1f) != 0;
    boolean needsEquals = (pm & 0x80000000) != 0;
    boolean allowText = (pm & 8) != 0;
    boolean tryArray = (pm & 0x10) != 0;
    boolean forceText = (pm & 0x10000000) != 0;
    boolean detectFormula = (pm & 0x50000000) == 0x40000000;
    boolean valueAsFormula = (pm & 0x20000000) != 0;

    if (detectFormula && !forceText && (parseString.clipChar((short)'=') || !needsEquals))
      value.setFormula(book.getCalcEngine().parse(parseString, book, this, nRow, nCol, pm, value.m_valueFormatIndex, fmt));
    else
    {
      if (isNormalParse && tryArray)
      {
        try
        {
          BI.T_2 entry = new BI.T_2();
          entry.append('{');
          entry.append(text);
          entry.append('}');
          parseString.init(entry);
          value.setFormula(book.getCalcEngine().parse(parseString, book, this, nRow, nCol, pm, value.m_valueFormatIndex, fmt));
        }
        catch (RuntimeException e)
        {
          value.setFormula(null);
        }
        if (value.m_formula == null)
          parseString.init(text);
      }
      if (value.m_formula == null)
      {
        if (isNormalParse && !allowText)
          throw new BA(BA.eBadFormula);

        value.m_b123Prefix = parseString.clipChar((short)'\'');

        if (parseString.getNrCharsLeft() > 32767)
          throw new BA(BA.eStringTooLong);

        if (value.m_b123Prefix || forceText
          || !value.m_value.stringToNumber(book.B, parseString, value.m_valueFormatIndex))
        {
          value.m_value.setValue(parseString);
          value.m_runs = NI.getTextRuns(text);
          parseString.restart();
          value.m_bWordWrap = parseString.findChar((short)'\n') >= 0;
          value.m_valueFormatIndex[0] = -1;
        }
      }
      if (valueAsFormula && value.m_formula == null && !value.m_value.isEmpty())
      {
        // convert the entered value into a formula
        value.setFormula(book.getCalcEngine().valueToFormula(value.m_value));
      }
    }

    book.B.release(parseString);
    return value;
  }

  boolean abs()
  {
    return m_anchorsEx.getItemCount() != 0;
  }

  // lets the extra anchors over the cell take the entry; true if one of them did
  boolean _access$1100(int nRow, int nCol, VF value, boolean b) throws OD, CellException
  {
    O.MZ.Iterator it = m_anchorsEx.getIterator(null, nRow, nCol, nRow, nCol);
    while (it.next())
    {
      O_2 anchor = (O_2)it.get();
      if (anchor.onEntry(nRow, nCol, value, b))
      {
        it.release();
        return true;
      }
    }
    it.release();
    return false;
  }

  public int enter(YI pivot, BI.E_2 fmt, int nRow, int nCol, BI.T_2 input) throws CellException
  {
    int m = 0;
    checkLocked(nRow, nCol, nRow, nCol, (short)8);
    RI book = m_book;
    // value format type 8 marks a date cell
    boolean isDate = getValueFormatType(nRow, nCol) == 8;

    VF value = assign = parseEntry(input, nRow, nCol, 0xc0003000 | (isDate ? 0x10000000 : 0), assign, fmt);

    if (_access$1100(nRow, nCol, value, false))
    {
      return 0;
    }

    if (m == 0)
    {
      EL nf = getTmpFormat(getCell(nRow, nCol), nRow, nCol, 0).D;

      if (value.isFormula())
      {
        if (nf.m_formula != null)
        {
          if (nf.I == null || nf.I.length() == 0)
            throw new FL(FL.eNoFormulaWithRule);
          else
            throw new FL(FL.eBadValidationRule);
        }
        m |= addFormControl(nRow, nCol, value.getFormula(), value.getValueFormatIndex());

        // mark as text cell
        m_rows.get(nRow).m_cells[nCol].setTextRuns(null);
        return m;
      }

      boolean checkValidation = true;
      CC cell;
      validate:
      while (true)
      {
        int pfh = m | 0x40;
        cell = newCell(nRow, nCol, true, true, true);
        CC oldCell = addGRObject;
        addGRObject = null;

        BI.GS getValueFormat = cell.m_format.m_valueFormat;
        value.moveValue(cell);

        if (value.isWordWrap())
        {
          KS newFormat = (KS)cell.m_format.clone(m_book.getNullCopyInfo());
          newFormat.m_bWrap = true;
          cell.m_format = book.newFormat(newFormat);
          pfh |= 0x20;
        }
        else
        {
          short valueFormatIndex = value.getValueFormatIndex();
          if (valueFormatIndex >= 0)
          {
            BI.GS setValueFormat = book.getValueFormat(valueFormatIndex);
            if (setValueFormat != getValueFormat &&
                setValueFormat.getType() != getValueFormat.getType() &&
                getValueFormat.getType() != 1)
            {
              HK change = new HK(nRow, nCol, nRow, nCol);
              setValFormat(change, setValueFormat);
              pfh |= 0x20;
            }
          }
        }
        m = pfh | cell.set123Prefix(value.is123Prefix());

        LD v = getValidation(nRow, nCol);
        if (!checkValidation || v == null
          || nf.m_formula == null && v.getType() != LD.eUser)
          break;

        if (v.getType() == LD.eUser)
        {
          // the valid entries come from the referenced range, or from the formula text itself
          String formula = v.getFormula1();
          try
          {
            JG refRange = m_book.getRegion(formula, getSheetNumber(), 0, 0,
                m_book.getGroup().getBasicLocaleInfo());
            if (refRange.getAreaCount() != 0)
            {
              HK area = refRange.getArea(0);
              int infoStartRow = area.getRow1();
              int infoEndRow = area.getRow2();
              int infoStartCol = area.getCol1();
              int infoEndCol = area.getCol2();
              String validationVals = " ;";
              for (int row = infoStartRow; row <= infoEndRow; ++row)
              {
                for (int col = infoStartCol; col <= infoEndCol; ++col)
                {
                  validationVals = validationVals + getText(row, col) + ";";
                }
              }
              formula = validationVals;
            }
          }
          catch (CellException e)
          {
            formula = formula.replaceAll("\"", ";").replaceAll("\u0000", ";").replaceAll(",", ";");
          }

          String[] vals = formula.split(";");
          String entry = input.toString();
          for (String validVal : vals)
          {
            if (validVal.equalsIgnoreCase(entry))
              break validate;
          }
          GG pRow = getRow(nRow);
          pRow.clear(nCol);
          pRow.I(nCol, oldCell);
          throw new CellException(v.getErrorBoxText(), v.getErrorBoxTitle());
        }

        BI.T_2 invalidMessage = new BI.T_2(nf.I);
        WZ result = book.getCalcEngine().evaluate(nf.m_formula, this, nRow, nCol, true);

        // a text result does not pass; its text goes into the message
        boolean isValid = false;
        if (result.isText())
          result.getText(invalidMessage);
        else
          isValid = result.isTrue();
        if (isValid)
          break;

        GG pRow = getRow(nRow);
        pRow.clear(nCol);
        pRow.I(nCol, oldCell);
        NI wwTmp = new NI(input, NI.getTextRuns(input));

        short nRet = book.I(this, nRow, nCol, (short)1, input, invalidMessage);
        if (!wwTmp.equals(input))
        { // the entry was changed, so it is parsed again
          input = wwTmp;

          value = assign = parseEntry(wwTmp, nRow, nCol, 0x80000000 | (isDate ? 0x10000000 : 0), assign, fmt);
        }
        switch (nRet)
        {
          case 0:
            break;
          case 1:
            if (invalidMessage.getLength() == 0)
              invalidMessage.init(AG.getResources(getBook().getGroup(), fmt.m_lcidUI)
                  .formatString(1073741857,
                      nf.I(book, nRow, nCol, book.getGroup().getBasicLocaleInfo())));
            break;
          case 2:
            checkValidation = false;
            continue;
          case 3:
            continue;
          default:
            break validate;
        }

        if (nf.I != null && nf.I.length() != 0)
          throw new CellException(invalidMessage.toString(), v.getErrorBoxTitle());
        else
          throw new FL();
      }

      if (m_book.isPrecisionAsDisplayed())
      {
        cell.m_format.m_valueFormat.setPrecisionAsDisplayed(m_book.B, cell);
        m |= 0x20;
      }
      return m;
    }
    return m;
  }

  public void enterArrayFormula(YI pivot, int nRow, int nCol, int nRows, int nCols, BI.T_2 input) throws CellException
  {
    XJ parseString = getGroup().getStringParser(input);
    if (parseString.clipChar((short)'='))
    {
        setArrayFormula(nRow, nCol, nRows, nCols, parseString, m_book.getGroup().getBasicLocaleInfo());
    }
    getGroup().release(parseString);
  }

  public void getActiveRange(HK range)
  {
    add(range, false);
  }

  private void add(HK range, boolean bOccupied)
  {
    range.set(0x100000, 0x4000, -1, -1);

    // anchors that occupy cells count towards the range
    O.MZ.Iterator it = m_anchors.getIterator();
    while (it.next())
    {
      N_2 pAnchor = (N_2)it.get();

      if (pAnchor.getType().isCellOccupant())
        range.union(pAnchor.getRow1(), pAnchor.getCol1(), pAnchor.getRow2(), pAnchor.getCol2());
    }
    it.release();

    int nLastRow = getRow2();
    if (nLastRow >= 0)
      for (int nRow = getRow1(); nRow <= nLastRow; ++nRow)
      {
        GG pRow = m_rows.get(nRow);
        if (pRow == null)
          continue;

        int nCol2, nCol1;
        if (!bOccupied)
        {
          nCol2 = pRow.getCell2();
          if (nCol2 == -1)
            continue;
          nCol1 = pRow.getCell1();
        }
        else
        {
          nCol2 = pRow.I();
          if (nCol2 == -1)
            continue;
          nCol1 = pRow.Z();
        }

        if (nCol1 < range.getCol1())
          range.setCol1(nCol1);
        if (nCol2 > range.getCol2())
          range.setCol2(nCol2);

        if (nRow < range.getRow1())
          range.setRow1(nRow);
        if (nRow > range.getRow2())
          range.setRow2(nRow);
      }

    if (range.getCol1() > range.getCol2())
      range.set(-1, -1, -1, -1);
  }

  public CC getCell(int nRow, int nCol)
  {
    if (nRow < m_rows.getSize())
    {
      GG pRow = m_rows.get(nRow);
      if (pRow != null && nCol < pRow.getSize())
        return pRow.m_cells[nCol];
    }
    return null;
  }

  public void getCellText(int nRow, int nCol, boolean bArrayFormulaBraces, BI.T_2 text)
  {
    boolean bOldLotusEvaluation = m_bLotusEvaluation;
    m_bLotusEvaluation = false;
    CC cell = getCell(nRow, nCol);

    text.clear();      // always clear text

    if (cell != null)
    {
      KS format = cell.m_format;
      if (!format.m_bHidden || !isProtected())
      {
        if (cell.isFormula())
        {
          text.append('=');
          text.append(unparse(cell, nRow, nCol, m_book.getGroup().getBasicLocaleInfo()));
          if (bArrayFormulaBraces && cell.isArrayFormula())
          {
            text.insert('{', 0);
            text.append('}');
          }
        }
        else if (cell.isText())
        {
          if (format.E())
            text.append('\'');
          text.append(cell.m_text);
        }
        else
        {
          if (cell.isNumber()) // check if number
          {
            BI.GS fmt = format.m_valueFormat;
            if (fmt.isDateOrTime())
            {
              BI.PZ temp = new BI.PZ();

              temp.setAllYearsYYYY();
              if (BI.CZ.hasDisplayableDateComponent(cell.m_nNumber))
              {
                m_book.getValueFormat(14)
                  .format(getGroup(),  cell, temp);
                text.append(temp);
              }
              if (fmt.isTime() || BI.CZ.hasValidTimeComponent(cell.m_nNumber))
              {
                m_book.getValueFormat(m_book.getGroup().getExtendedLocaleInfo()
                  .getPreferredTimeFormatIndex(true))
                  .format(getGroup(), cell, temp);
                if (text.getLength() != 0)
                  text.append(' ');
                text.append(temp);
              }
            }
            else if (fmt.getType() == 5)
            {
              getGroup().append(cell.m_nNumber * 100, text, getGroup().getBasicLocaleInfo().m_ctDecimalSeparator);
              text.append('%');
            }
          }
          if (text.getLength() == 0)
            cell.getText(text, getGroup());
        }
      }
    }
    m_bLotusEvaluation = bOldLotusEvaluation;
  }

  public String getClipText(int nRow1, int nCol1, int nRow2, int nCol2, boolean formula)
  {
    BI.T_2 buffer = new BI.T_2(256);
    try
    {
      writeTabbedText(nRow1, nCol1, nRow2, nCol2, formula, null, buffer, (short)1200);
    }
    catch (Exception ex)
    {
    }

    if (nRow1 == nRow2)
    {
      // discard last line feed, if present
      if (buffer.length() > 0)
        if (buffer.charAt(buffer.length() - 1) == '\n')
          buffer.deleteLastChar();
    }
    return buffer.toString();
  }

  public T.D_2 getDataFilter()
  {
    return (T.D_2)checkEditCopy.getObject();
  }

  public boolean hasDataFilter()
  {
    return checkEditCopy.hasObject();
  }

  public int getDefaultCharWidth(JK hdc)
  {
    SK info = new SK(3, this, hdc, hdc, false, m_book.getTextLayout());
    return info.Z;
  }
  public void getFormattedText(int nRow, int nCol, boolean isCalc, BI.PZ temp)
  {
    temp.clear();
    CC cell = getCell(nRow, nCol);
    if (cell != null)
    {
      if (isCalc && cell.isFormula())
        m_book.checkRecalc(true);
      cell.getFormattedText(temp, getGroup());
    }
  }

  public String getFormula(int nRow, int nCol, BI.E_2 fmt)
  {
    CC cell = getCell(nRow, nCol);
    return (cell != null && cell.isFormula()) ?
      unparse(cell, nRow, nCol, fmt).toString() : "";
  }

  public int getHeaderHeight()
  {
    return m_rowInfo.B();
  }

  public int getHeaderWidth()
  {
    return m_colInfo.B();
  }

  public String getHyperlinkText(int nRow, int nCol) throws
      CellException
  {
    CC cell = getCell(nRow, nCol);
    if (cell != null && cell.isFormula())
    {
      PZ formula = cell.getFormula();
      if (formula != null && formula.isHyperlink())
      {
        WZ vf = m_book.getCalcEngine().evaluate(formula, this, nRow, nCol, false, true);
        BI.T_2 buffer = new BI.T_2();
        vf.getText(buffer);
        return buffer.toString();
      }
    }

    U.G_2 hl = getHyperlinks(nRow, nCol, nRow, nCol);
    if (hl != null && hl.getHyperlinkCount() == 1)
      return hl.getHyperlink(0).getQualifiedLink();
    else
      throwBadArgument();

    return null;
  }

  public String getHyperlinkToolTipText(int nRow, int nCol) throws
      CellException
  {
    CC cell = getCell(nRow, nCol);
    if (cell != null && cell.isFormula())
    {
      PZ formula = cell.getFormula();
      if (formula != null && formula.isHyperlink())
      {
        WZ vf = m_book.getCalcEngine().evaluate(formula, this, nRow, nCol, false, true);
        BI.T_2 buffer = new BI.T_2();
        vf.getText(buffer);
        return buffer.toString();
      }
    }

    U.G_2 hl = getHyperlinks(nRow, nCol, nRow, nCol);
    if (hl != null && hl.getHyperlinkCount() == 1)
      return hl.getHyperlink(0).getToolTipText();
    else
      throwBadArgument();

    return null;
  }


  public int getHyperlinkType(int nRow, int nCol) throws
      CellException
  {
    CC cell = getCell(nRow, nCol);
    if (cell != null && cell.isFormula())
    {
      PZ formula = cell.getFormula();
      if (formula != null && formula.isHyperlink())
        return -1;
    }

    U.G_2 hl = getHyperlinks(nRow, nCol, nRow, nCol);

    if (hl != null && hl.getHyperlinkCount() == 1)
      return hl.getHyperlink(0).getQualifiedType();
    else
      throwBadArgument();

    return -1;
  }

  public void getLock()
  {
    m_book.getLock();
  }

  public boolean getLogical(int nRow, int nCol, boolean isCalc)
  {
    boolean result = false;
    CC cell = getCell(nRow, nCol);
    if (cell != null)
    {
      if (isCalc && cell.isFormula())
        m_book.checkRecalc(true);
      result = cell.getLogical(getGroup());
    }
    return result;
  }

  public void getNextEdge(short dir, LK edge)
  {
    int nRows = m_rows.getSize();
    int nRow = edge.getRow();
    int nCol = edge.getCol();
    int dy = 0;
    int dx = 0;

    switch (dir)
    {
    case 0:
      dx = -1;
      break;
    case 1:
      dx = +1;
      break;
    case 2:
      dy = -1;
      break;
    case 3:
      dy = +1;
      break;
    }

    boolean bStartOccupied = assign(nRow, nCol);

    nRow += dy;
    nCol += dx;

    if (nRow >= 0 && nRow <= 1048575 && nCol >= 0 && nCol <= 16383)
    {
      if (!assign(nRow, nCol))
      {
        // first skip over unoccupied cells
        while (true)
        {
          nRow += dy;
          nCol += dx;
          if (nRow < 0 || nRow > 1048575 || nCol < 0 || nCol > 16383 || assign(nRow, nCol))
            break;

          // past the last used row nothing is occupied
          if (nRow >= nRows && dy != 0)
            nRow = dy >= 0 ? 1048575 : nRows;
        }
      }
      else if (bStartOccupied)
      {
        // not already at edge, so move as far as we can
        while (true)
        {
          nRow += dy;
          nCol += dx;
          if (nRow < 0 || nRow > 1048575 || nCol < 0 || nCol > 16383 ||
            !assign(nRow, nCol))
            break;

          if (nRow >= nRows && dy != 0)
            nRow = dy >= 0 ? 1048575 : nRows;
        }
        nRow -= dy;
        nCol -= dx;
      }
    }

    if (nRow < 0)
      nRow = 0;
    else if (nRow > 1048575)
      nRow = 1048575;

    if (nCol < 0)
      nCol = 0;
    else if (nCol > 16383)
      nCol = 16383;

    edge.set(nRow, nCol);
  }

  public final int getRowCount()
  {
    return m_rows.getSize();
  }

  public double getNumber(int nRow, int nCol, boolean isCalc)
  {
    CC cell = getCell(nRow, nCol);
    if (cell != null)
    {
      if (isCalc && cell.isFormula())
        m_book.checkRecalc(true);

      return cell.getNumber(getGroup());
    }
    return 0;
  }

  public void setDefinedNameForFilter(int nDefinedName, PZ formula)
    throws CellException
  {
    RI book = m_book;

    book.setDefinedName(this, formula, TD.I(nDefinedName)
      , false, (nDefinedName == 13));
  }

  public void setDefinedNameForFilter(int nDefinedName, String formula)
    throws CellException
  {
    RI book = m_book;
    PZ ph = book
      .getCalcEngine().parse(formula, book, this,
        0, 0, 1085440, null, getGroup().getBasicLocaleInfo(536870912));
    setDefinedNameForFilter(nDefinedName, ph);
  }

  private void addAutoShape(JG range, int autoShape)
  {
    TD name = m_book.findBestDefinedName(TD.I(autoShape), this);
    if (name != null)
      name.I(this, range);
    else
      range.clear();
  }

  public void getCriteriaRegion(JG range)
  {
    addAutoShape(range, 5);
  }

  public void getExtractRegion(JG range)
  {
    addAutoShape(range, 3);
  }

  public void getDatabaseRegion(JG range)
  {
    addAutoShape(range, 13);
  }

  public IE getPrintInfo()
  {
    return T;
  }

  public void getPrintRegion(JG range)
  {
    getPrintRegion(range, false);
  }

}
