package R;
import BI.JJ;
import O.PI;

public class YH extends JJ implements XB
{
    KS[] I;
    private HK addOldPicture =new HK();
    private HK addToFormat =new HK();
    int Z;
    int C;
    public final RI m_book;
    int B;
    int F;
    int J =7;
    private final DrawingClientImpl beginIteration =new DrawingClientImpl();
    boolean G;
    private int borrowed =255;
    US N =new US();
    US O_3 =new US();

    public JE m_rowInfo,m_colInfo;
    public GG.Array m_rows =new GG.Array();
    public final Q_2 m_anchors;
    boolean checkLocked;

    private String checkPartialChange;

    private class Fragmenter
    extends N_2.Fragmenter
    {
        @Override
        protected void Z()
        {
            // Read before super.Z() runs. The conditional format infos are refreshed only if this
            // was positive going in.
            boolean headerChanged =I()>0;
            super.Z();
            if (headerChanged)
                YH.this.m_conditionalFormatInfos.I();
        }
    }

    private class _CopyRange
    {
        HK copyRange;
        YH fromSheet;
        YH altSheet;
        KK fromRange;
        short copyFlags;
        short checkCopy;
        boolean beginIteration;
        boolean checkDie;
        boolean checkEverything;
        N_2 clearHits;
        N_2.Params clearedCells;
        private final N_2.Fragmenter checkPartialChange;
        N_2 clearAnchorHits;
        private final boolean checkLocked;
        private final boolean checkMove;
        N_2 clearValue;

        /**
         * Reset each hit list's links and empty it so that the next pass starts clean.
         */
        private void releaseHits()
        {
            if (clearAnchorHits !=null)
            {
                clearAnchorHits.clearHits();
                clearAnchorHits=null;
            }

            if (clearHits !=null)
            {
                clearHits.clearHits();
                clearHits =null;
            }

            if (clearValue !=null)
            {
                clearValue.clearHits();
                clearValue=null;
            }
        }

        private void handlePartialChange(N_2 anchor)
            throws OD
        {
            // Every partially covered anchor is told about the change. Only those that fragment
            // are queued on the fragmenter.
            anchor.checkPartialChange(clearedCells);
            if (anchor.fragmentOnPartialChange())
                checkPartialChange.I(anchor);
        }

        private void checkOverlap()
            throws OD, WG
        {
            if ((fromSheet==YH.this) && fromRange.intersects(copyRange))
            {
                // overlapping ranges must either have the same size or be a whole tiling of the source
                if ((fromRange.getNrCols()!=copyRange.getNrCols() || fromRange.getNrRows()!=copyRange.getNrRows()) &&
                    (((copyRange.getRow1()-fromRange.getRow1())%fromRange.getNrRows())!=0 ||
                    ((copyRange.getCol1()-fromRange.getCol1())%fromRange.getNrCols())!=0))
                    throw new WG(WG.eCopyPasteOverlap);

                if (YH.this.$assertionsDisabled(fromRange.getRow1(), fromRange.getCol1(), fromRange.getRow2(), fromRange.getCol2()))
                    throw new OD(OD.ePartialArrayFormula);
            }
        }

        private void doCopy()
            throws J_2, OD, BA
        {
            YH srcSheet =fromSheet;
            YH otherSheet =altSheet;
            boolean needsRecalc =false;

            // A formula paste always brings values with it.
            boolean copyFormulas =(checkCopy&1)!=0;
            if (copyFormulas)
                checkCopy |=2;
            boolean copyValues =(checkCopy&2)!=0;
            boolean copyFormats =(checkCopy&4)!=0;

            JD jd =new JD(YH.this,srcSheet);
            // A single change count is stamped on every cell touched by this copy.
            int changeCount =YH.this.m_book.m_relatedBooks.getNewChangeCount();
            if (copyFormulas && jd.isCopyBetweenCalcEngines())
                srcSheet.m_book.getCalcEngine().checkEverything();

            // a single destination cell takes the size of the source, clamped to the last row and column
            if (copyRange.getNrRows()==1 && copyRange.getNrCols()==1 && beginIteration)
            {
                // For example, row1=1048570 with a 10-row source gives 1048579, which is clamped
                // to 1048575.
                int lastRow =copyRange.getRow1()+fromRange.getNrRows()-1;
                if (lastRow>1048575)
                    lastRow =1048575;
                copyRange.setRow2(lastRow);
                int lastCol =copyRange.getCol1()+fromRange.getNrCols()-1;
                if (lastCol>16383)
                    lastCol =16383;
                copyRange.setCol2(lastCol);
            }

            int nrRows =copyRange.getNrRows();
            int nrCols =copyRange.getNrCols();
            int srcRows =fromRange.getNrRows();
            int srcCols =fromRange.getNrCols();
            YH.this.addToFormat.copy(fromRange);
            YH.this.addOldPicture.copy(copyRange);

            // Copied anchors are cloned once per source-sized block of the destination, offset
            // from the source's top-left corner.
            for (int row =copyRange.getRow1(); row<=copyRange.getRow2(); row +=fromRange.getNrRows())
            {
                for (int col =copyRange.getCol1(); col<=copyRange.getCol2(); col +=fromRange.getNrCols())
                {
                    jd.beginIteration();
                    for (N_2 hit =clearHits; hit !=null; hit =hit.getNextHit())
                        hit.cloneAtOffset(jd,row-fromRange.getRow1(),col-fromRange.getCol1()).insertAnchor(YH.this,false);
                    jd.endIteration();
                }
            }

            // Moved anchors are cloned once at the destination offset, then deleted from the
            // source sheet.
            for (N_2 hit =clearValue; hit !=null; hit =hit.getNextHit())
            {
                hit.cloneAtOffset(jd,copyRange.getRow1()-fromRange.getRow1(),copyRange.getCol1()-fromRange.getCol1()).insertAnchor(YH.this,false);
                hit.deleteAnchor(srcSheet,false);
            }

            for (N_2 hit =clearAnchorHits; hit !=null; hit =hit.getNextHit())
                hit.deleteAnchor(YH.this,false);

            YH.this.B();
            YH.this.C();
            YH.this.updateRows(copyRange.getRow1(),copyRange.getRow2(),false,true);

            int rowCount =nrRows;
            if (rowCount==srcRows)
            {
                // When the destination has the same height as the source, trailing rows that lie
                // past the used end of both sheets are skipped. Using min means a row is dropped
                // only if it is beyond both ends. For example, source rows 0..9 on a sheet ending
                // at row 5 gives an excess of 4. Destination rows 20..29 on a sheet ending at row
                // 25 also gives 4, so rowCount becomes 6.
                int excess =Math.min(fromRange.getRow2()-srcSheet.getRow2(),copyRange.getRow2()-YH.this.getRow2());
                if (excess>rowCount)
                    rowCount =0;
                else if (excess>0)
                    rowCount -=excess;
            }

            // Grow row storage once, up to the last destination row that will be written.
            if (rowCount>0)
                YH.this.I(copyRange.getRow1()+rowCount-1,true);

            OZ calcEngine =YH.this.m_book.getCalcEngine();

            // copy backwards when the destination overlaps the end of the source
            boolean rowsBackwards =fromSheet==YH.this && copyRange.getRow1()<=fromRange.getRow2() &&
                copyRange.getRow2()>=fromRange.getRow2();
            // Copying from the last row down keeps source rows from being overwritten before they
            // are read. For example, with source rows 10..14 and destination rows 12..16, a
            // forward pass would write row 12 before it is read as the source for row 14. Here r
            // runs from rowCount-1 down to 0.
            int rowStart =rowsBackwards ? rowCount-1 : 0;
            int rowEnd =rowsBackwards ? -1 : rowCount;
            int rowStep =rowsBackwards ? -1 : 1;

            for (int r =rowStart; r !=rowEnd; r +=rowStep)
            {
                // r%srcRows repeats the source across a tiled destination. With a 3-row source and
                // a 9-row destination, r=7 reads source row fromRange.getRow1()+1.
                GG srcRow =srcSheet.getRow(fromRange.getRow1()+r%srcRows);
                int dstRowIndex =copyRange.getRow1()+r;
                GG dstRow =YH.this.initRow(dstRowIndex);

                int colCount =nrCols;
                if (colCount==srcCols)
                {
                    // This is the same trimming per row, by cell count. A missing source row
                    // counts as having 0 cells.
                    int excess =Math.min(fromRange.getCol2()-((srcRow==null ? 0 : srcRow.getColCount())-1),
                        copyRange.getCol2()-(dstRow.getColCount()-1));
                    if (excess>colCount)
                        colCount =0;
                    else if (excess>0)
                        colCount -=excess;
                }

                if (colCount>0)
                    dstRow.growCells(copyRange.getCol1()+colCount-1,true);

                boolean colsBackwards =fromSheet==YH.this && copyRange.getCol1()<=fromRange.getCol2() &&
                    copyRange.getCol2()>=fromRange.getCol2();
                int colStart =colsBackwards ? colCount-1 : 0;
                int colEnd =colsBackwards ? -1 : colCount;
                int colStep =colsBackwards ? -1 : 1;

                for (int c =colStart; c !=colEnd; c +=colStep)
                {
                    int srcCol =fromRange.getCol1()+c%srcCols;
                    CC srcCell =srcRow==null ? null : srcRow.getCell(srcCol);
                    int dstCol =copyRange.getCol1()+c;
                    // Direct indexing is within bounds because growCells above extended the row to
                    // the last column this loop visits.
                    CC dstCell =dstRow.m_cells[dstCol];
                    // An absent destination cell is treated as having the book's default format.
                    KS oldFormat =dstCell==null ? YH.this.m_book.getDefaultFormat() : dstCell.getFormat();
                    KS newFormat =oldFormat;
                    PI textRuns =null;

                    if (copyFormats)
                    {
                        newFormat =srcSheet.m_book.getDefaultFormat();
                        if (srcCell !=null)
                        {
                            newFormat =srcCell.getFormat();
                            if (copyValues)
                                textRuns =srcCell.getTextRuns();
                        }
                        // A format from another book is mapped through JD into this book.
                        if (jd.isCopyBetweenBooks())
                            newFormat =(KS)newFormat.getDstCopy(jd);
                        if (checkLocked)
                            newFormat =YH.this.m_book.m_formats.I(newFormat,false);
                        if (YH.this.G && checkMove)
                            newFormat =YH.this.m_book.m_formats.I(newFormat);
                    }

                    boolean srcIsFormula =srcCell !=null && srcCell.isFormula();
                    boolean dstIsFormula =dstCell !=null && dstCell.isFormula();
                    boolean srcIsMatrix =srcCell !=null && srcCell.isMatrix();
                    boolean dstIsMatrix =dstCell !=null && dstCell.isMatrix();
                    // Overwriting an existing formula with a formula paste triggers a book-level
                    // call after the copy.
                    needsRecalc |=dstIsFormula && copyFormulas;

                    // The destination keeps its formula/matrix kind unless formulas or values are
                    // being pasted. Pasting values alone turns formulas into plain cells.
                    boolean wantFormula =copyFormulas ? srcIsFormula : copyValues ? false : dstIsFormula;
                    boolean wantMatrix =copyFormulas ? false : copyValues ? false : dstIsMatrix;

                    // Only cells whose content, kind or format actually changes are written. All
                    // others fall to the cleanup branch below.
                    if (copyFormulas && srcIsFormula || copyFormulas && srcIsMatrix || dstIsFormula !=wantFormula ||
                        dstIsMatrix !=wantMatrix || copyFormats && oldFormat !=newFormat ||
                        copyValues && srcCell !=null && srcCell.isValue())
                    {
                        // An existing cell of the right kind is updated in place. Otherwise a new
                        // cell is built and replaces it.
                        if (dstCell !=null && dstIsFormula==wantFormula && dstIsMatrix==wantMatrix)
                        {
                            if (copyFormulas && srcIsFormula)
                                dstCell.setFormula(YH.this.borrowed(dstRowIndex,dstCol,srcCell,jd));
                            else if (copyFormulas && srcIsMatrix && dstIsMatrix)
                            {
                                // array formula cells keep their content
                            }

                            if (copyFormats)
                                dstCell.setFormat(newFormat);

                            if (copyValues)
                            {
                                if (srcCell !=null)
                                {
                                    dstCell.copyValue(srcCell);
                                    if (textRuns !=null)
                                        dstCell.copyTextRuns(textRuns,jd);
                                }
                                else
                                    dstCell.clearValue();
                            }
                        }
                        else
                        {
                            CC newCell;
                            if (wantFormula)
                                newCell =calcEngine.getFormulaCell(YH.this,copyFormats ? newFormat : oldFormat,dstRowIndex,dstCol,
                                    YH.this.borrowed(dstRowIndex,dstCol,srcCell,jd));
                            else
                                newCell =new CC(YH.this,copyFormats ? newFormat : oldFormat);

                            if (copyValues)
                            {
                                if (srcCell !=null)
                                {
                                    newCell.copyValue(srcCell);
                                    if (textRuns !=null)
                                        newCell.copyTextRuns(textRuns,jd);
                                }
                            }
                            else if (dstCell !=null)
                                newCell.copyValue((BI.AS)dstCell);

                            dstCell =newCell;
                            dstRow.m_cells[dstCol] =newCell;
                        }

                        if (dstCell !=null)
                        {
                            dstCell.setLastChangeCount(changeCount);
                            // A cell left with no value, no extended data and the default format
                            // is dropped from the row, and the related books are notified.
                            if (!dstCell.isValue() && !dstCell.isExtendedCell() &&
                                dstCell.getFormat()==YH.this.m_book.getDefaultFormat())
                            {
                                dstRow.m_cells[dstCol] =null;
                                YH.this.m_book.m_relatedBooks.clearedCells();
                            }
                        }
                    }
                    else if (dstCell !=null)
                    {
                        if (srcCell==null)
                        {
                            // checkCopy==7 pastes formulas, values and formats, so an empty source
                            // removes the destination cell completely.
                            if (checkCopy==7)
                            {
                                dstRow.m_cells[dstCol] =null;
                                YH.this.m_book.m_relatedBooks.clearedCells();
                                continue;
                            }
                            if (copyFormats)
                                dstCell.setFormat(YH.this.m_book.getDefaultFormat());
                        }

                        if (copyValues && dstCell.isValue())
                        {
                            dstCell.clearValue();
                            dstCell.setLastChangeCount(changeCount);
                        }

                        boolean isEmpty =!dstCell.isValue() && dstCell.getFormat()==YH.this.m_book.getDefaultFormat();
                        // A formula or matrix hit by a formula paste from a non-formula source is
                        // replaced by a plain cell that keeps its value and format. If it is
                        // empty, it is removed.
                        if (dstCell.isFormula())
                        {
                            if (copyFormulas)
                            {
                                if (isEmpty)
                                {
                                    dstRow.m_cells[dstCol] =null;
                                    YH.this.m_book.m_relatedBooks.clearedCells();
                                    continue;
                                }
                                CC plainCell =new CC(YH.this,dstCell.getFormat());
                                plainCell.copyValue((BI.AS)dstCell);
                                dstRow.m_cells[dstCol] =plainCell;
                                plainCell.setLastChangeCount(changeCount);
                            }
                            else
                                dstCell.setLastChangeCount(changeCount);
                        }
                        else if (dstCell.isMatrix())
                        {
                            if (copyFormulas)
                            {
                                if (isEmpty)
                                {
                                    dstRow.m_cells[dstCol] =null;
                                    YH.this.m_book.m_relatedBooks.clearedCells();
                                    continue;
                                }
                                CC plainCell =new CC(YH.this,dstCell.getFormat());
                                plainCell.copyValue((BI.AS)dstCell);
                                dstRow.m_cells[dstCol] =plainCell;
                                plainCell.setLastChangeCount(changeCount);
                            }
                            else
                                dstCell.setLastChangeCount(changeCount);
                        }
                        else if (isEmpty)
                        {
                            dstRow.m_cells[dstCol] =null;
                            YH.this.m_book.m_relatedBooks.clearedCells();
                        }
                    }

                    // The followed-hyperlink state is carried over only for a full paste.
                    if (copyFormulas && copyValues && copyFormats && srcCell !=null && srcCell.isHyperlinkFollowed() && dstCell !=null)
                        dstCell.setHyperlinkFollowed(true);
                }

                // Trim trailing empty cells after each row is written.
                YH.this.m_rows.shrink(dstRowIndex);
            }

            YH.this.shrink();

            int wholeCount =0;
            // Row-level settings follow only when both ranges are whole rows, and likewise for
            // columns below.
            if (fromRange.isWholeRows() && copyRange.isWholeRows())
            {
                if (copyFormats)
                    YH.this.m_rowInfo.I(copyRange.getRow1(),copyRange.getNrRows(),fromRange.getRow1(),fromRange.getNrRows(),
                        srcSheet.m_rowInfo,checkLocked,jd);
                if (copyValues)
                    YH.this.N.I(copyRange.getRow1(),copyRange.getRow2(),srcSheet.N,fromRange.getRow1(),fromRange.getNrRows());
                wholeCount++;
            }

            if (fromRange.isWholeCols() && copyRange.isWholeCols())
            {
                if (copyFormats)
                    YH.this.m_colInfo.I(copyRange.getCol1(),copyRange.getNrCols(),fromRange.getCol1(),fromRange.getNrCols(),
                        srcSheet.m_colInfo,checkLocked,jd);
                if (copyValues)
                    YH.this.O_3.I(copyRange.getCol1(),copyRange.getCol2(),srcSheet.O_3,fromRange.getCol1(),fromRange.getNrCols());
                wholeCount++;
            }

            if (wholeCount !=0)
            {
                YH.this.invalidateAll(false,true);
                // Whole rows and whole columns together mean the whole sheet, which is when the
                // top-left text is copied.
                if (copyValues && wholeCount==2)
                    YH.this.setTopLeftText(srcSheet.getTopLeftText());
            }

            if (copyValues || copyFormulas)
            {
                boolean recalcAll =otherSheet !=null || checkDie || checkLocked;
                YH refSheet =otherSheet==null ? srcSheet : otherSheet;
            }

            boolean recalcDeferred =true;
            checkPartialChange.Z();
            if (!recalcDeferred)
                YH.this.m_book.J();

            YH.this.C();
            if (needsRecalc)
                YH.this.m_book.F();
        }

        /**
         * Clears the links of all three hit lists and drops the copy parameters.
         */
        void release()
        {
            Q_2.clearAnchorHits(clearAnchorHits);
            Q_2.clearAnchorHits(clearHits);
            Q_2.clearAnchorHits(clearValue);
            clearedCells=null;
        }

        _CopyRange(KK copyRange, YH fromSheet, KK fromRange, YH altSheet_, short copyFlags_, boolean beginIteration_, short checkCopy_, boolean checkDie_, boolean checkLocked_, boolean checkMove_)
            throws J_2, OD, WG
        {
            this.checkPartialChange=new Fragmenter();
            // Work on a copy, because doCopy widens a single-cell destination with
            // setRow2/setCol2.
            this.copyRange=new HK(copyRange);
            this.fromSheet=fromSheet;
            this.fromRange=fromRange;
            this.altSheet=altSheet_;
            this.copyFlags=copyFlags_;
            this.beginIteration=beginIteration_;
            this.checkCopy=checkCopy_;
            this.checkDie=checkDie_;
            this.checkLocked=checkLocked_;
            this.checkMove=checkMove_;

            // A formats-only paste adds 0x4000 to copyFlags.
            if (checkCopy==4)
                copyFlags |=0x4000;

            checkOverlap();

            YH.this.checkLocked(copyRange.getRow1(),copyRange.getCol1(),copyRange.getRow2(),copyRange.getCol2(),copyFlags_);

            // This local holds the source sheet. It hides the altSheet field inside this
            // constructor.
            YH altSheet =fromSheet;

            short checkDieFlags =0;
            if ((checkCopy&4) !=0)
            {
                checkDieFlags |=1;
                // Pasting one cell's format onto exactly one merged area clears the format bit.
                // Formats are then not copied and the die flag bit 1 is dropped, so the merge
                // stays as it is.
                if (fromRange.isSingleCell())
                {
                    CC start =getCell(copyRange.getRow1(),copyRange.getCol1());
                    CC end =getCell(copyRange.getRow2(),copyRange.getCol2());
                    if (start !=null && end !=null && start.m_format.m_bMergeCells && end.m_format.m_bMergeCells)
                    {
                        O.MZ.Iterator mergeIterator =getMergedCellsIterator(copyRange.getRow1(),copyRange.getCol1(),copyRange.getRow2(),copyRange.getCol2());
                        R_2 mergeArea =(R_2)mergeIterator.getNext();

                        if (mergeArea !=null && mergeArea.equals(copyRange))
                        {
                            checkCopy &=~4;
                            checkDieFlags &=~1;
                        }

                        mergeIterator.release();
                    }
                }
            }

            // A formula or value paste also sets die bits 2 and 4.
            if ((checkCopy&3)!=0)
                checkDieFlags |=6;

            if (!checkLocked)
            {
                // first get the anchors we get from clearing the cells
                clearedCells =N_2.Params.getCopyParams(checkCopy, altSheet,
                    fromRange.getRow1(), fromRange.getCol1(), fromRange.getRow2(), fromRange.getCol2(), YH.this, copyRange.getRow1(), copyRange.getCol1(), checkDie);

                // Anchor lists are rebuilt from scratch on every pass. The loop repeats while the
                // fragmenter reports further partial changes between the two ranges.
                boolean doChecks;
                do
                {
                    // Unlink the previous pass's lists so that no anchor is chained twice.
                    releaseHits();
                    O.MZ.Iterator anchors =m_anchors.getIterator(null,fromRange,copyRange);

                    {
                        if (altSheet==YH.this)
                        {
                            while (anchors.next())
                            {
                                N_2 anchor =(N_2)anchors.get();

                                boolean sourceIntersect =anchor.isContainedBy(fromRange.getRow1(),fromRange.getCol1(),fromRange.getRow2(),fromRange.getCol2());
                                boolean dropIntersect =anchor.isContainedBy(copyRange.getRow1(),copyRange.getCol1(),copyRange.getRow2(),copyRange.getCol2());

                                if ((!sourceIntersect && anchor.intersects(fromRange.getRow1(), fromRange.getCol1(), fromRange.getRow2(), fromRange.getCol2())) ||
                                    (!dropIntersect && anchor.intersects(copyRange.getRow1(), copyRange.getCol1(), copyRange.getRow2(), copyRange.getCol2())))
                                    handlePartialChange(anchor);

                                if (anchor.isProtected())
                                    // don't touch protected anchors, ever!
                                    continue;

                                // do we need to do changes to this anchor?
                                boolean copyAnchor = sourceIntersect && anchor.copiesWithCells(checkCopy);
                                boolean hasEffect = anchor.diesWithCells(checkDieFlags) && dropIntersect;

                                if (copyAnchor)
                                {
                                    anchor.checkCopy(clearedCells);
                                    if (hasEffect)
                                    {
                                        anchor.checkDie(clearedCells);
                                        anchor.setNextHit(clearValue);
                                        clearValue =anchor;
                                    }
                                    else
                                    {
                                        anchor.setNextHit(clearHits);
                                        clearHits =anchor;
                                    }
                                }
                                else if (hasEffect)
                                {
                                    anchor.checkDie(clearedCells);
                                    anchor.setNextHit(clearAnchorHits);
                                    clearAnchorHits =anchor;
                                }
                            }

                            anchors.release();
                        }
                        else
                        {
                            // From another sheet, source anchors are only copied, never removed.
                            // Anchors only partly inside the source are reported as partial
                            // changes.
                            anchors =altSheet.m_anchors.getIterator(null,fromRange);

                            while (anchors.next())
                            {
                                N_2 anchor =(N_2)anchors.get();
                                if (anchor.isContainedBy(fromRange.getRow1(),fromRange.getCol1(),fromRange.getRow2(),fromRange.getCol2()))
                                {
                                    if (!anchor.isProtected() &&
                                        (anchor.copiesWithCells(checkCopy)) &&
                                        (!checkDie || anchor.movesWithCells()))
                                    {
                                        anchor.checkCopy(clearedCells);
                                        if (checkDie)
                                            anchor.checkMove(clearedCells);

                                        anchor.setNextHit(clearHits);
                                        clearHits =anchor;
                                    }
                                }
                                else
                                    handlePartialChange(anchor);
                            }

                            anchors.release();
                            // Destination anchors fully inside the drop range are removed when
                            // they die with the cells.
                            anchors =m_anchors.getIterator(null, copyRange);

                            while (anchors.next())
                            {
                                N_2 anchor =(N_2)anchors.get();
                                if (!anchor.isProtected() &&
                                    anchor.isContainedBy(copyRange.getRow1(),copyRange.getCol1(),copyRange.getRow2(),copyRange.getCol2()))
                                {
                                    if (anchor.diesWithCells(checkDieFlags))
                                    {
                                        anchor.checkDie(clearedCells);
                                        anchor.setNextHit(clearAnchorHits);
                                        clearAnchorHits =anchor;
                                    }
                                }
                                else if (!checkEverything)
                                    handlePartialChange(anchor);
                            }

                            anchors.release();
                        }
                    }

                    doChecks =checkPartialChange.I(fromRange,copyRange);
                }
                while (doChecks);
            }

            if (1==0)
            {
                release();
            }
        }
    }
}
