package R;
import BI.AD;
import BI.JJ;
import BI.MB;
import BI.RD;
import BI.YF;

import O.MI;

/**
 * Holds one sheet's row and column info, shapes and anchor indexes in m_book. The move code uses
 * rows 0..1048575 and columns 0..16383.
 */
public class YH extends JJ implements XB
{
    public O.LI m_tmpLRect = new O.LI();
    KS[] I;
    KS[] EYFN;
    KS[] ROWS;
    int[] add;
    int Z;
    int C;
    public final RI m_book;
    int B;
    public JE m_rowInfo;
    public JE m_colInfo;
    int R_3;
    private RD calcRCFromLPosTwips;
    public final BI.S_2 m_shapes;
    public final Q_2 m_anchors;
    public final Q_2 m_anchorsEx;
    private String checkPartialChange;

    private class Fragmenter extends N_2.Fragmenter
    {
        @Override
        protected void Z()
        {
            // The count is read before super.Z() runs, so m_conditionalFormatInfos.I() is called
            // only when it was positive before fragmenting.
            boolean add = I() > 0;
            super.Z();
            if (add)
            {
                m_conditionalFormatInfos.I();
            }
        }
    }

    /**
     * One shift of a cell range. Affected anchors are sorted into chains linked through
     * setNextHit. Each new anchor is pushed on the head, so a chain runs newest first.
     */
    private class _Move
    {
        private N_2 clearAnchorHits;
        private N_2 clear;
        private N_2 clearHits;
        private N_2 checkSize;
        private N_2 clearedCells;
        private N_2 copyRange;
        private N_2 checkShear;
        private N_2 constrain;
        private N_2 cropBottom;
        private N_2.Params cropLeft;
        private final N_2.Fragmenter cropRight = new Fragmenter();
        private int srcRow1, srcCol1, srcRow2, srcCol2;
        private int rowShift, colShift;
        private boolean appendsByDefault;
        private boolean checkDie;
        private boolean checkMove2;
        private boolean checkPartialChange;
        private boolean noShift;
        private int replicateFlags;

        _Move(int srcRow1, int srcCol1, int srcRow2, int srcCol2, int rowShift, int colShift,
            boolean appendsByDefault, boolean checkDie, boolean checkMove2, boolean checkPartialChange,
            int replicateFlags)
            throws OD
        {
            int destRow1, destCol1, destRow2, destCol2;
            boolean die = false;
            // With no shift, nothing is stored and no anchor is visited, so every field keeps its
            // default.
            noShift = rowShift == 0 && colShift == 0;
            if (!noShift)
            {
                this.srcRow1 = srcRow1;
                this.srcCol1 = srcCol1;
                this.srcRow2 = srcRow2;
                this.srcCol2 = srcCol2;
                this.rowShift = rowShift;
                this.colShift = colShift;
                this.appendsByDefault = appendsByDefault;
                this.checkDie = checkDie;
                this.checkMove2 = checkMove2;
                this.checkPartialChange = checkPartialChange;
                this.replicateFlags = replicateFlags;
                // 0x10 forces growing by prepend, 0x20 forces growing by append.
                boolean prepend = (replicateFlags & 0x10) != 0;
                boolean append = (replicateFlags & 0x20) != 0;
                // A column shift takes precedence over a row shift.
                boolean shiftCols = colShift != 0;

                // Clamps to rows 0..1048575 and columns 0..16383. The fields above keep the values
                // the caller passed; only these locals are clamped.
                if (srcRow1 < 0)
                {
                    srcRow1 = 0;
                }
                if (srcRow2 > 1048575)
                {
                    srcRow2 = 1048575;
                }
                if (srcCol1 < 0)
                {
                    srcCol1 = 0;
                }
                if (srcCol2 > 16383)
                {
                    srcCol2 = 16383;
                }
                // An inverted range after clamping skips the anchor scan and goes to Z().
                if (srcRow1 > srcRow2 || srcCol1 > srcCol2)
                {
                    die = true;
                }

                if (!die)
                {
                    // Destinations come from the clamped source. For example, srcRow1 5 with
                    // rowShift 3 gives destRow1 8.
                    destRow1 = srcRow1 + rowShift;
                    destRow2 = srcRow2 + rowShift;
                    destCol1 = srcCol1 + colShift;
                    destCol2 = srcCol2 + colShift;

                    HK todo = new HK(srcRow1, srcCol1, srcRow2, srcCol2);
                    HK destRange = new HK(destRow1, destCol1, destRow2, destCol2);
                    boolean more = true;
                    N_2 anchor;

                    // One Params object is built before the loop and shared by every check call on
                    // every pass.
                    cropLeft = N_2.Params.getMoveParams(YH.this, srcRow1, srcCol1, srcRow2, srcCol2,
                        YH.this, destRow1, destCol1, appendsByDefault, checkDie);

                    do
                    {
                        EYFN();
                        {
                            O.MZ.Iterator mergeIter = m_anchors.getIterator(null, todo, destRange);
                            while (mergeIter.next())
                            {
                                anchor = (N_2)mergeIter.get();
                                boolean wasContained = anchor.isContainedBy(srcRow1, srcCol1, srcRow2, srcCol2);
                                boolean wasDestContained = anchor.isContainedBy(destRow1, destCol1, destRow2, destCol2);

                                // There are three modes: appendsByDefault for insertion, checkDie
                                // for deletion, and otherwise a plain move.
                                if (appendsByDefault)
                                {
                                    if (!wasContained && !wasDestContained)
                                    {
                                        // It is not in the move range.
                                        if (shiftCols ? anchor.getCol1() >= srcCol1 : anchor.getRow1() >= srcRow1)
                                        {
                                            ROWS(anchor);
                                        }
                                        else if (shiftCols ? anchor.getCol1() < srcCol1 &&
                                            anchor.getRow1() >= srcRow1 && anchor.getRow2() <= srcRow2
                                            : anchor.getRow1() < srcRow1 &&
                                            anchor.getCol1() >= srcCol1 && anchor.getCol2() <= srcCol2)
                                        {
                                            if (anchor.sizesWithCells(shiftCols))
                                            {
                                                if (anchor.fragmentOnPartialChange())
                                                {
                                                    cropRight.I(anchor);
                                                }
                                                else
                                                {
                                                    anchor.checkSize(cropLeft);
                                                    anchor.setNextHit(checkSize);
                                                    checkSize = anchor;
                                                }
                                            }
                                            else
                                            {
                                                _access$400(anchor);
                                                if (anchor.floatsOverCells())
                                                {
                                                    anchor.setNextHit(cropBottom);
                                                    cropBottom = anchor;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            _access$400(anchor);
                                        }
                                    }
                                    else if (anchor.isContainedBy(srcRow1, srcCol1, shiftCols ? destRow2 : 1048575, shiftCols ? 16383 : destCol2))
                                    {
                                        // The append flag cancels the anchor's own prepend
                                        // default. The prepend flag makes it grow whatever its
                                        // default.
                                        boolean prependsDefault = !append && anchor.prependsByDefault(shiftCols);
                                        boolean grows = prepend || prependsDefault;
                                        // Only an anchor that begins exactly at the first shifted
                                        // row or column may grow by prepending; any other one
                                        // moves or floats.
                                        boolean atStart = shiftCols ? anchor.getCol1() == srcCol1 : anchor.getRow1() == srcRow1;

                                        // Checks run in a fixed order: replicate, then size by
                                        // prepend, then move, then float. An anchor goes into the
                                        // first list that accepts it.
                                        if (atStart && grows && anchor.replicatesWithCells(COLUMNS()))
                                        {
                                            anchor.checkReplicate(cropLeft);
                                            anchor.setNextHit(clearAnchorHits);
                                            clearAnchorHits = anchor;
                                        }
                                        else if (atStart && grows && anchor.sizesWithPrepend(shiftCols))
                                        {
                                            anchor.checkSize(cropLeft);
                                            anchor.setNextHit(checkSize);
                                            checkSize = anchor;
                                        }
                                        else if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(cropLeft);
                                            anchor.setNextHit(checkShear);
                                            checkShear = anchor;
                                        }
                                        else if (anchor.floatsOverCells())
                                        {
                                            anchor.setNextHit(cropBottom);
                                            cropBottom = anchor;
                                        }
                                    }
                                    // A moved or sized anchor must not be pushed off the sheet.
                                    if ((checkShear == anchor || checkSize == anchor)
                                        && (shiftCols ? 16383 - colShift < anchor.getCol2() : 1048575 - rowShift < anchor.getRow2()))
                                    {
                                        throw new OD(OD.eInsertShiftOffWorkbook);
                                    }
                                }
                                else if (checkDie)
                                {
                                    // The delete case tests against the destination bounds where
                                    // the insert case above tests against the source bounds.
                                    if (!wasContained && !wasDestContained)
                                    {
                                        if (shiftCols ? anchor.getCol1() >= destCol1 : anchor.getRow1() >= destRow1)
                                        {
                                            ROWS(anchor);
                                        }
                                        else if (shiftCols ? anchor.getCol1() < destCol1 &&
                                            anchor.getRow1() >= destRow1 && anchor.getRow2() <= destRow2
                                            : anchor.getRow1() < destRow1 &&
                                            anchor.getCol1() >= destCol1 && anchor.getCol2() <= destCol2)
                                        {
                                            if (anchor.sizesWithCells(shiftCols))
                                            {
                                                anchor.checkSize(cropLeft);
                                                anchor.setNextHit(checkSize);
                                                checkSize = anchor;
                                            }
                                            else
                                            {
                                                _access$400(anchor);
                                                if (anchor.floatsOverCells())
                                                {
                                                    anchor.setNextHit(cropBottom);
                                                    cropBottom = anchor;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            _access$400(anchor);
                                        }
                                    }
                                    else if (wasContained)
                                    {
                                        if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(cropLeft);
                                            anchor.setNextHit(checkShear);
                                            checkShear = anchor;
                                        }
                                        else if (anchor.floatsOverCells())
                                        {
                                            anchor.setNextHit(cropBottom);
                                            cropBottom = anchor;
                                        }
                                    }
                                    else if (shiftCols ? anchor.getCol2() >= srcCol1 : anchor.getRow2() >= srcRow1)
                                    {
                                        if (anchor.sizesWithCells(shiftCols))
                                        {
                                            anchor.checkSize(cropLeft);
                                            anchor.checkMove(cropLeft);
                                            anchor.setNextHit(copyRange);
                                            copyRange = anchor;
                                        }
                                        else if (!anchor.floatsOverCells())
                                        {
                                            _access$400(anchor);
                                        }
                                        else if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(cropLeft);
                                            anchor.setNextHit(constrain);
                                            constrain = anchor;
                                        }
                                        else
                                        {
                                            anchor.setNextHit(cropBottom);
                                            cropBottom = anchor;
                                        }
                                    }
                                    else
                                    {
                                        if (anchor.replicatesWithCells(COLUMNS()))
                                        {
                                            anchor.checkDie(cropLeft);
                                            anchor.setNextHit(clearHits);
                                            clearHits = anchor;
                                        }
                                        else if (anchor.diesWithCells((short) 7))
                                        {
                                            anchor.checkDie(cropLeft);
                                            anchor.setNextHit(clearHits);
                                            clearHits = anchor;
                                        }
                                        else if (anchor.sizesWithCells(shiftCols))
                                        {
                                            anchor.checkMove(cropLeft);
                                            anchor.checkSize(cropLeft);
                                            anchor.setNextHit(clearedCells);
                                            clearedCells = anchor;
                                        }
                                        else if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(cropLeft);
                                            anchor.setNextHit(constrain);
                                            constrain = anchor;
                                        }
                                        else if (anchor.floatsOverCells())
                                        {
                                            anchor.setNextHit(cropBottom);
                                            cropBottom = anchor;
                                        }
                                    }
                                }
                                else if (wasContained)
                                {
                                    // A protected anchor is left where it is and put on no list.
                                    if (!anchor.isProtected())
                                    {
                                        if (anchor.movesWithCells())
                                        {
                                            anchor.checkMove(cropLeft);
                                            anchor.setNextHit(checkShear);
                                            checkShear = anchor;
                                        }
                                    }
                                }
                                else if (wasDestContained)
                                {
                                    if (!anchor.isProtected())
                                    {
                                        // Check for ranges that die
                                        if (anchor.diesWithCells((short) 7))
                                        {
                                            anchor.checkDie(cropLeft);
                                            anchor.setNextHit(clearHits);
                                            clearHits = anchor;
                                        }
                                    }
                                }
                                else
                                {
                                    _access$400(anchor);
                                }
                            }
                            mergeIter.release();
                        }

                        // Anchors that end just before the range may grow by appending.
                        if (appendsByDefault)
                        {
                            // Scans only the line just outside the range: column srcCol1 - 1 for a
                            // column shift, or row srcRow1 - 1 for a row shift.
                            O.MZ.Iterator appendIter = shiftCols ? m_anchors.getIterator(null, srcRow1, srcCol1 - 1, srcRow2, srcCol1 - 1) :
                                m_anchors.getIterator(null, srcRow1 - 1, srcCol1, srcRow1 - 1, srcCol2);

                            while (appendIter.next())
                            {
                                anchor = (N_2)appendIter.get();

                                // Only anchors lying wholly before the range, within its span of
                                // rows or columns, can grow into it.
                                if (shiftCols ? anchor.isContainedBy(srcRow1, 0, srcRow2, srcCol1 - 1) :
                                    anchor.isContainedBy(0, srcCol1, srcRow1 - 1, srcCol2))
                                {
                                    // The prepend flag cancels the anchor's own append default,
                                    // and the append flag forces growth. With neither, the anchor
                                    // is skipped.
                                    boolean appendsDefault = !prepend && anchor.appendsByDefault(shiftCols);

                                    if (!append && !appendsDefault)
                                    {
                                        continue;
                                    }
                                    if (anchor.replicatesWithCells(COLUMNS()))
                                    {
                                        anchor.checkReplicate(cropLeft);
                                        anchor.setNextHit(clear);
                                        clear = anchor;
                                    }
                                    else if (anchor.sizesWithAppend(shiftCols))
                                    {
                                        anchor.checkSize(cropLeft);
                                        anchor.setNextHit(checkSize);
                                        checkSize = anchor;
                                    }
                                }
                            }
                            appendIter.release();
                        }
                        more = cropRight.I(todo, destRange);
                    }
                    while (more);
                }
                else
                {
                    Z();
                }
            }
        }
    }

    public class CalcDataExtensionFixup
    {
    }

    public static class CheckAnchorVisitor
    {

        /**
         * Anchors wholly inside the checked range are passed over, and the rest get
         * checkPartialChange, which may throw OD. The result is always true.
         */
        protected boolean I(N_2 anchor, N_2.Params checkParams)
            throws OD
        {
            if (!anchor.isContainedBy(
                checkParams.getRow1(), checkParams.getCol1(), checkParams.getRow2(), checkParams.getCol2()))
            {
                anchor.checkPartialChange(checkParams);
            }
            return true;
        }
    }

    /**
     * Passes drawing-layer callbacks on to the enclosing sheet.
     */
    private class DrawingClientImpl extends AD implements S.W_2
    {
        YH getSheet()
        {
            return YH.this;
        }

        public boolean hasDstCopy(BI.EI copyInfo)
        {
            return YH.this.hasDstCopy(copyInfo);
        }

        public BI.UF getDstCopy(BI.EI copyInfo)
        {
            // An existing destination copy supplies its drawing client. Otherwise this client is
            // cloned.
            return YH.this.hasDstCopy(copyInfo) ? ((YH) YH.this.getDstCopy(copyInfo)).getDrawingClient()
                : (DrawingClientImpl) clone(copyInfo);
        }

        public void setDstCopy(BI.UF copy, BI.EI copyInfo)
        {
            YH.this.setDstCopy(((DrawingClientImpl) copy).getSheet(), copyInfo);
        }

        @Override
        public MB newInstance(BI.EI copyInfo)
        {
            // The drawing held by calcRCFromLPosTwips goes into the copy info for the new sheet.
            return ((YH) YH.this.newInstance(JD.getCopyInfo(copyInfo, (EF) YH.this.calcRCFromLPosTwips.getObjectIfThere())))
                .getDrawingClient();
        }

        @Override
        public void copy(BI.II_2 source, BI.EI copyInfo)
        {
            // The base copy runs first, then anchors and shapes come from the source sheet. Shapes
            // are copied shallowly.
            super.copy(source, copyInfo);
            YH sourceSheet = ((DrawingClientImpl) source).getSheet();
            YH.this.m_anchors.directCopy(sourceSheet.m_anchors, copyInfo);
            YH.this.m_anchorsEx.directCopy(sourceSheet.m_anchorsEx, copyInfo);
            YH.this.m_shapes.shallowCopy(sourceSheet.m_shapes, copyInfo);
            // The id counter is copied too, so new shapes get ids past those already copied.
            YH.this.R_3 = sourceSheet.R_3;
        }

        public void checkAllowNewShapes()
            throws J_2
        {
            if (!YH.this.isAllowed(1))
            {
                throw new J_2(J_2.eSheetIsProtected);
            }
        }

        public void checkAllowSelection(S.JB shape, short kind)
            throws J_2
        {
            boolean allowed = false;
            // Only kinds 0 and 5 can be allowed; any other kind throws.
            switch (kind)
            {
                case 0:
                {
                    UC m_cd = shape.m_cd;
                    // A shape whose m_cd.B is set can never be selected. Otherwise it is refused
                    // only when permission 1 is off and m_cd.C is set.
                    if (!m_cd.B)
                    {
                        allowed = !(!YH.this.isAllowed(1) && m_cd.C);
                    }
                    break;
                }
                case 5:
                    // A kind-5 shape without a client textbox is refused.
                    if (shape.hasClientTextbox())
                    {
                        VC m_ct = shape.m_ct;
                        allowed = !(!YH.this.isAllowed(1) && m_ct.Z);
                    }
                    break;
                default:
                    break;
            }
            if (!allowed)
            {
                throw new J_2(J_2.eSheetIsProtected);
            }
        }

        /**
         * Never throws.
         */
        public void checkAllowChanges(S.JB shape)
            throws J_2
        {
        }

        public S.II_2 createDrawing(S.X_2 drawingGroup)
        {
            return new EF(this, drawingGroup);
        }

        public S.II_2 createDrawing(S.X_2 drawingGroup, int id, BI.WD data)
        {
            return new EF(this, drawingGroup, id, data);
        }

        public S.A_2 getClientAnchor(long left, long top, long right, long bottom)
        {
            QC anchor = new QC();
            YH.this.emusToRange(anchor, left, top, right, bottom);
            return anchor;
        }

        public S.A_2 getClientAnchor(S.A_2 clientAnchor, S.IB shapeAnchor)
        {
            // With no client anchor a new one is built; otherwise the given one is overwritten and
            // returned.
            if (clientAnchor == null)
            {
                return new QC((IH) shapeAnchor, YH.this);
            }
            ((QC) clientAnchor).copy((IH) shapeAnchor, YH.this);
            return clientAnchor;
        }

        public S.IB getShapeAnchor(S.A_2 clientAnchor)
        {
            return new IH((QC) clientAnchor, YH.this);
        }

        public void getRectPixels(S.A_2 clientAnchor, O.LI rect)
        {
            QC anchor = (QC) clientAnchor;
            rect.top = YH.this.m_rowInfo.getLPosPixels(anchor.getRow1(), anchor.m_nR1);
            rect.bottom = YH.this.m_rowInfo.getLPosPixels(anchor.getRow2(), anchor.m_nR2);
            rect.left = YH.this.m_colInfo.getLPosPixels(anchor.getCol1(), anchor.m_nC1);
            rect.right = YH.this.m_colInfo.getLPosPixels(anchor.getCol2(), anchor.m_nC2);
        }

        public void getRectEMUs(S.A_2 clientAnchor, O.LI rect)
        {
            QC anchor = (QC) clientAnchor;
            // 635 EMUs per twip
            rect.top = YH.this.m_rowInfo.getLPosTwips(anchor.getRow1(), anchor.m_nR1) * 635L;
            rect.bottom = YH.this.m_rowInfo.getLPosTwips(anchor.getRow2(), anchor.m_nR2) * 635L;
            rect.left = YH.this.m_colInfo.getLPosTwips(anchor.getCol1(), anchor.m_nC1) * 635L;
            rect.right = YH.this.m_colInfo.getLPosTwips(anchor.getCol2(), anchor.m_nC2) * 635L;
        }

        public void getSizePixels(S.A_2 clientAnchor, MI size)
        {
            // m_tmpLRect is a scratch rect shared by the sheet and overwritten on every call.
            getRectPixels(clientAnchor, YH.this.m_tmpLRect);
            size.cx = YH.this.m_tmpLRect.getWidth();
            size.cy = YH.this.m_tmpLRect.getHeight();
        }

        public void getSizeEMUs(S.A_2 clientAnchor, MI size)
        {
            getRectEMUs(clientAnchor, YH.this.m_tmpLRect);
            size.cx = YH.this.m_tmpLRect.getWidth();
            size.cy = YH.this.m_tmpLRect.getHeight();
        }

        public void setRectPixels(S.A_2 clientAnchor, O.LI rect)
        {
            QC anchor = (QC) clientAnchor;
            YH.this.pixelsToRange(anchor, rect.left, rect.top, rect.right, rect.bottom);
        }

        public void setRectEMUs(S.A_2 clientAnchor, O.LI rect)
        {
            QC anchor = (QC) clientAnchor;
            YH.this.emusToRange(anchor, rect.left, rect.top, rect.right, rect.bottom);
        }

        public void setSizePixels(S.A_2 clientAnchor, long width, long height)
        {
            getRectPixels(clientAnchor, YH.this.m_tmpLRect);
            // Left and top stay put, so a left of 100 with width 50 gives right 150.
            YH.this.m_tmpLRect.right = YH.this.m_tmpLRect.left + width;
            YH.this.m_tmpLRect.bottom = YH.this.m_tmpLRect.top + height;
            setRectPixels(clientAnchor, YH.this.m_tmpLRect);
        }

        public void setSizeEMUs(S.A_2 clientAnchor, long width, long height)
        {
            getRectEMUs(clientAnchor, YH.this.m_tmpLRect);
            YH.this.m_tmpLRect.right = YH.this.m_tmpLRect.left + width;
            YH.this.m_tmpLRect.bottom = YH.this.m_tmpLRect.top + height;
            setRectEMUs(clientAnchor, YH.this.m_tmpLRect);
        }

        public void initNewShape(S.JB shape)
        {
            UC m_cd = shape.m_cd;
            if (m_cd == null)
            {
                shape.m_cd = m_cd = new UC(shape);
            }
            // Shape ids come from ++R_3, so with R_3 at 0 the first id is 1.
            m_cd.Z = ++YH.this.R_3;
        }

        public void onAddShape(S.JB shape)
        {
            // Callbacks act only on shapes whose drawing is the one held by calcRCFromLPosTwips.
            if (shape.m_dg == YH.this.calcRCFromLPosTwips.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                // growSize(id + 1) makes index id valid before it is set.
                YH.this.m_shapes.growSize(m_cd.Z + 1);
                YH.this.m_shapes.setObject(m_cd.Z, shape);
                // R_3 is raised to the largest id seen, so later ids from initNewShape never
                // collide with an added shape.
                if (m_cd.Z > YH.this.R_3)
                {
                    YH.this.R_3 = m_cd.Z;
                }
                // Only top-level shapes are kept in m_anchors.
                if (shape.isTopLevel())
                {
                    YH.this.m_anchors.insert(m_cd.I());
                }
            }
        }

        public void onDeleteShape(S.JB shape)
        {
            if (shape.m_dg == YH.this.calcRCFromLPosTwips.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                // Only the slot is cleared, and R_3 is not lowered, so the id is not handed out
                // again.
                YH.this.m_shapes.setObject(m_cd.Z, null);
                if (shape.isTopLevel())
                {
                    YH.this.m_anchors.delete(m_cd.I());
                }
            }
        }

        public void onGroupShape(S.JB shape)
        {
            if (shape.m_dg == YH.this.calcRCFromLPosTwips.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                // A grouped shape's anchor leaves m_anchors, and onUngroupShape puts it back.
                // Neither call checks isTopLevel.
                YH.this.m_anchors.delete(m_cd.I());
            }
        }

        public void onPlacingShape(S.JB shape)
        {
            // The anchor leaves m_anchors here and comes back in onPlacedShape, so it is
            // reinserted with its placed bounds. A shape without m_cd is ignored.
            if (shape.isTopLevel() && shape.m_dg == YH.this.calcRCFromLPosTwips.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                if (m_cd != null)
                {
                    YH.this.m_anchors.delete(m_cd.I());
                }
            }
        }

        public void onPlacedShape(S.JB shape)
        {
            if (shape.isTopLevel() && shape.m_dg == YH.this.calcRCFromLPosTwips.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                if (m_cd != null)
                {
                    YH.this.m_anchors.insert(m_cd.I());
                }
            }
        }

        public void onUngroupShape(S.JB shape)
        {
            if (shape.m_dg == YH.this.calcRCFromLPosTwips.getObjectIfThere())
            {
                UC m_cd = shape.m_cd;
                YH.this.m_anchors.insert(m_cd.I());
            }
        }

        public void setModified()
        {
            YH.this.setModified();
        }

        public VC createClientTextbox()
        {
            VC textbox = new VC();
            textbox.Z(YH.this.m_book);
            return textbox;
        }

        public S.ZZ createShapeFormat(S.X_2 drawingGroup)
        {
            return new CH(YH.this, drawingGroup);
        }
    }

    public class CacheSheet extends YF
    {
        public final YH getSheet()
        {
            return YH.this;
        }

        @Override
        public MB sharedNewInstance(BI.EI copyInfo)
        {
            // The new CacheSheet is bound to the new sheet from newInstance, not to this one.
            return ((YH) getSheet().newInstance(copyInfo)).new CacheSheet(this, copyInfo);
        }

        @Override
        public void sharedCopy(BI.II_2 source, BI.EI copyInfo)
        {
            JD jd = (JD) copyInfo;
            CacheSheet sheet = (CacheSheet) source;
            // A fresh JD is built for this pair of sheets. Only the copy-entire-book flag carries
            // over from the incoming info.
            JD sheetCopyInfo = new JD(getSheet(), sheet.getSheet());
            if (jd.isCopyEntireBook())
            {
                sheetCopyInfo.setCopyEntireBook();
            }
            getSheet().copy(((CacheSheet) source).getSheet(), sheetCopyInfo);
        }

        @Override
        public int compare(BI.II_2 other)
        {
            // Equal only to itself.
            return other != this ? 1 : 0;
        }

        CacheSheet()
        {
        }

        protected CacheSheet(CacheSheet sheet, BI.EI copyInfo)
        {
            super(sheet, copyInfo);
        }
    }

}
