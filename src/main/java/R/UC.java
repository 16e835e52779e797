/*
 * Binds one drawing shape to a spreadsheet cell range, and optionally to a control when the shape
 * is one. The inner AnchorImpl is what the sheet sees: it reads the range from the shape's client
 * anchor through getRange and forwards geometry and spatial-index queries to it. After offset,
 * addSize, crop and fixup change that range, it invalidates the shape's layout. Copies resolve
 * shape and control through getDstCopy in the same EI context. setShape, or the constructor that
 * calls it, must supply a shape before other members run, since shape is dereferenced without null
 * checks.
 */
package R;

import BI.AD;
import BI.EF;
import BI.EI;
import BI.II_2;
import BI.MB;
import BI.MF;
import BI.OC;
import BI.T_2;

import S.DZ;
import S.JB;

import com.mirafen.GRChart;
import com.mirafen.GRObject;

public class UC extends BI.FJ implements SF, XB
{
    /**
     * Anchor view of the enclosing UC: it holds no range of its own and always works on the range
     * returned by the outer getRange.
     */
    private class AnchorImpl extends AD implements N_2
    {
                    /**
                     * Lets copy reach the UC that owns another AnchorImpl instance.
                     */
                    UC          outer()
                                {
                                    return UC.this;
                                }
        /**
         * Link in the hit chain; setNextHit and getNextHit read and write only this field, and
         * clearHits walks the chain from here.
         */
        private     N_2         hitHead;
        final       boolean     checked = true;

        /**
         * Makes a new shape from this one and returns the anchor of the UC held in that shape's
         * m_cd.
         */
        public      MB          newInstance(EI ic)
                                {
                                    return ((JB)shape.newInstance(ic)).m_cd.getAnchor();
                                }
        /**
         * obj must be an AnchorImpl; the source UC's shape is copied into this shape, and its
         * control is resolved in ic, or left null when the source has none.
         */
        public      void        copy(II_2 obj, EI ic)
                                {
                                    UC dg = ((AnchorImpl)obj).outer();
                                    shape.copy(dg.shape, ic);
                                    control = (dg.control != null)
                                                ? (ES)dg.control.getDstCopy(ic)
                                                : null;
                                }
        public      EAnchorType getType()
                                {
                                    return eShape;
                                }
        /**
         * During undo the same anchor is returned; otherwise it is the anchor of the shape's
         * destination copy in ic.
         */
        public      N_2         getClonedAnchor(EI ic)
                                {
                                    if (ic.isUndo())
                                        return this;
                                    else
                                        return ((JB)shape.getDstCopy(ic)).m_cd.getAnchor();
                                }
        public      N_2         cloneAtOffset(EI ic, int xOffset, int yOffset)
                                {
                                    // The clone is shifted through offset, so its range moves and
                                    // its own shape layout is invalidated.
                                    N_2 anchor = (N_2)clone(ic);
                                    anchor.offset(xOffset, yOffset);
                                    return anchor;
                                }
        public      JC          getCellDecoration()
                                {
                                    return (control != null) ? control.getCellDecoration() : null;
                                }
        public      N_2         replicate(FC pg, boolean bReplicateBadLinks)
                                {
                                    return null;
                                }

        public      void        offset(int nHorizontal, int nVertical)
                                {
                                    // getRange returns the shape's client anchor object itself, so
                                    // this moves the shape; the layout must then be invalidated so
                                    // its position is recomputed.
                                    getRange().add(nHorizontal, nVertical);
                                    shape.invalidateObjLayout();
                                }
        public      void        addSize(int nHorizontal, int nVertical)
                                {
                                    getRange().addSize(nHorizontal, nVertical);
                                    shape.invalidateObjLayout();
                                }
        public      void        cropTop(int nRows)
                                {
                                    getRange().cropTop(nRows);
                                    shape.invalidateObjLayout();
                                }
        public      void        cropLeft(int nColumns)
                                {
                                    getRange().cropLeft(nColumns);
                                    shape.invalidateObjLayout();
                                }
        public      void        cropBottom(int nRows)
                                {
                                    getRange().cropBottom(nRows);
                                    shape.invalidateObjLayout();
                                }
        public      void        cropRight(int nColumns)
                                {
                                    getRange().cropRight(nColumns);
                                    shape.invalidateObjLayout();
                                }
        /**
         * Both fragment calls throw MF, and fragmentOnPartialChange returns false.
         */
        public      void        startFragment(int nTop, int nLeft, int nBottom, int nRight)
                                {
                                    throw new MF();
                                }
        public      void        finishFragment()
                                {
                                    throw new MF();
                                }
        @Override   public      boolean     intersects(int top, int left, int bottom, int right)
                                {
                                    return getRange().intersects(top, left, bottom, right);
                                }
        @Override   public      boolean     isContainedBy(int top, int left, int bottom, int right)
                                {
                                    return getRange().isContainedBy(top, left, bottom, right);
                                }
        @Override   public      int         getRow1()
                                    {return getRange().getRow1();}
        @Override   public      int         getCol1()
                                    {return getRange().getCol1();}
        @Override   public      int         getRow2()
                                    {return getRange().getRow2();}
        @Override   public      int         getCol2()
                                    {return getRange().getCol2();}
        @Override   public      HK          getRangeDirect()
                                    {return getRange();}
        public      boolean     prepareForFixup(boolean bFixupRows, boolean bFixupCols, int nRowStart, int nColStart)
                                {
                                    QC  range = getRange();
                                    
                                    // A range is affected when its last row or column is at or
                                    // past the start of the change. A single-row or single-column
                                    // range also counts when it sits one before that start.
                                    // Example: a range on row 4 with nRowStart 5 fails the first
                                    // test (4 < 5) but passes the single-row test (4 >= 4).
                                    if (   bFixupRows && range.getRow2() >= nRowStart
                                        || bFixupCols && range.getCol2() >= nColStart
                                        || bFixupRows && range.isSingleRow() && range.getRow1() >= nRowStart-1
                                        || bFixupCols && range.isSingleCol() && range.getCol1() >= nColStart-1)
                                    {
                                        // The shape is invalidated and the range is handed the
                                        // sheet client before true is returned.
                                        shape.invalidate();
                                        range.prepareForFixup(YH.fromDrawingClient(shape.m_dg.getClient()));
                                        return true;
                                    }
                                    else
                                    {
                                        return false;
                                    }
                                }
        public      void        fixup(boolean bFixupRows, boolean bFixupCols, int nRowStart, int nColStart)
                                {
                                    QC  range = getRange();

                                    // Unlike prepareForFixup, there is no single-row or
                                    // single-column case here. Example: rows 10–12 with nRowStart
                                    // 11 are fixed up because 12 >= 11, while rows 2–3 are left
                                    // alone.
                                    if (   bFixupRows && range.getRow2() >= nRowStart
                                        || bFixupCols && range.getCol2() >= nColStart
                                    )
                                    {
                                        range.fixup(YH.fromDrawingClient(shape.m_dg.getClient()));
                                        shape.invalidateObjLayout();
                                    }
                                }
        /**
         * Both flags are read from the range, and bRow is ignored.
         */
        public      boolean      movesWithCells()
                                {
                                    return (!getRange().m_bDontMove);
                                }
        public      boolean      sizesWithCells(boolean bRow)
                                {
                                    return !getRange().m_bDontSize;
                                }
        /**
         * Growing by prepend or append is never done for shapes: all four answers are false.
         */
        public      boolean      sizesWithPrepend(boolean bRow)
                                {
                                    return false;
                                }
        public      boolean     sizesWithAppend(boolean bRow)
                                {
                                    return false;
                                }
        public      boolean      prependsByDefault(boolean bRow)
                                {
                                    return false;
                                }
        public      boolean     appendsByDefault(boolean bRow)
                                {
                                    return false;
                                }
        @Override   public      boolean     copiesWithCells(short nCmd)
                                {
                                // A shape named "delete" is never copied with cells.
                                T_2 tsName = new T_2();
                                shape.getName(tsName);
                                if (tsName != null){
                                    if (        tsName.equals("delete"))
                                        return false;                   
                                }
                                
                                QC  rc = getRange();
                                // Otherwise the shape is copied only for command 7, when the outer
                                // UC isn't locked and the range moves with cells. Example: nCmd 7,
                                // locked false and m_bDontMove false give true.
                                return (nCmd == 7
                                                && !locked
                                                && !rc.m_bDontMove);
                                }
        @Override   public      boolean      floatsOverCells()
                                {
                                    QC  rc = getRange();
                                    // The shape floats when either moving or sizing with cells is
                                    // switched off.
                                    return rc.m_bDontMove || rc.m_bDontSize;
                                }
        public      boolean     diesWithCells(short nCmd)
                                {
                                // The same "delete" name exemption as copiesWithCells applies;
                                // otherwise only command 7 removes the shape.
                                T_2 tsName = new T_2();
                                shape.getName(tsName);
                                if (tsName != null){
                                    if (        tsName.equals("delete"))
                                        return false;                
                                }
                                
                                return (   nCmd == 7
                                        );
                                }
        public      boolean     fragmentOnPartialChange()
                                {
                                    return false;
                                }
        public      boolean     replicatesWithCells(FC pg)
                                {
                                    return false;
                                }
        @Override   public      boolean     isProtected()
                                {
                                    // Protected whenever the sheet client reports isAllowed(1) as
                                    // false.
                                    return (!getSheetClient().isAllowed(1));
                                }
        /**
         * Every check hook is empty, so none of them restricts an operation.
         */
        public      void        checkMove(N_2.Params p){}
        public      void        checkSize(N_2.Params p){}
        public      void        checkCopy(N_2.Params p){}
        public      void        checkDie(Params p){}
        public      void        checkPartialChange(N_2.Params p){}
        public      void        checkShear(Params p){}
        public      void        checkEditCut(Params p){}
        public      void        checkEditCopy(Params p){}
        public      void        checkReplicate(Params p){}
        public      final void  clearHits()
                                {
                                    // next is read before the link is cleared; each anchor in the
                                    // chain is unlinked, and then the head is reset.
                                    for (N_2   a = hitHead; a != null;)
                                    {
                                       N_2 next = a.getNextHit();
                                       a.setNextHit(null);
                                       a = next;
                                    }
                                    hitHead = null;
                                }
        public      void        setNextHit(N_2 a)         
                                {
                                    hitHead = a;
                                }
        public      N_2         getNextHit()
                                {
                                    return hitHead;
                                }
        public      void        insertAnchor(YH sc, boolean afterAdjust)
                                {
                                    // With afterAdjust set, the anchor goes into the sheet
                                    // client's anchor set; otherwise the shape is added back to
                                    // its drawing.
                                    if (afterAdjust)
                                        sc.m_anchors.insert(this);
                                    else
                                    {
                                        shape.m_dg.addShape(shape);
                                    }
                                }
        public      void        deleteAnchor(YH sc, boolean afterAdjust) 
                                {
                                    if (afterAdjust)
                                        sc.m_anchors.delete(this);
                                    else
                                    {
                                        // An OC from deleteShape is rethrown wrapped in EF, which
                                        // this method throws without a throws clause.
                                        try
                                        {
                                            shape.m_dg.deleteShape(shape);
                                        }
                                        catch (OC ex)
                                        {
                                            throw new EF(ex);
                                        }
                                    }
                                }
        /**
         * Spatial-index hooks: add and remove do nothing, no node is kept, and every area and
         * rectangle query goes to the range.
         */
        public      void        rtOnAdd(O.MZ ix){}
        public      void        rtOnRemove(O.MZ ix){}
        public      O.MZ.Node   rtGetNode()
                                    {return null;}
        public      O.MZ.Item.EType rtGetType()
                                    {return getType();}
        public      long        rtGetUnionArea(O.MZ.Item q)
                                    {return getRange().rtGetUnionArea(q);}
        public      long        rtGetIntersectionArea(O.MZ.Item q)
                                    {return getRange().rtGetIntersectionArea(q);}
        public      long        rtGetArea()
                                    {return getRange().rtGetArea();}
        public      void        rtGetRect(O.LI dst)
                                    {getRange().rtGetRect(dst);}
        public      long        rtGetUnionArea(O.LI q)
                                    {return getRange().rtGetUnionArea(q);}
        public      void        rtUnion(O.LI mbr)
                                    {getRange().rtUnion(mbr);}
        public      boolean     rtIntersects(O.LI q)
                                    {return getRange().rtIntersects(q);}
        public      boolean     rtIsContainedBy(O.LI q)
                                    {return getRange().rtIsContainedBy(q);}
        public      boolean     rtContains(O.KI q)
                                    {return getRange().rtContains(q);}

    }                                               //AnchorImpl
    
    
    
    /**
     * The single anchor of this UC, created with it and returned by getAnchor.
     */
    private   AnchorImpl    anchor      = new AnchorImpl();  
    /**
     * The last client anchor seen by getRange; it is replaced whenever the shape returns a
     * different object.
     */
    QC                      m_fromDG;
    /**
     * Built on the first getGRObject call and reused afterwards.
     */
    private   GRObject      m_grObject;

              /**
               * kind is set from the shape by setShape; id starts at -1 in the no-argument
               * constructor.
               */
              short         kind;
              int           id;
              boolean       flagC;
              /**
               * When true, copiesWithCells refuses to copy the shape.
               */
              boolean       locked;
              boolean       flagD;
              boolean       flagF;       
              JB            shape;
              /**
               * Set only by setShape when the shape itself is an ES of type 2, or by copying.
               */
              ES            control;
              int           extra;
              /**
               * data and client are set together by setData; markUsed marks client as used only
               * when data is non-null.
               */
              byte[]        data;
              PZ            client;
    UC()
    {

        id = -1;       
        flagF =              
        flagD = 
        flagC = true;
        locked = false;
    }
    
    UC(JB shptemp)
    {
        this();
        setShape(shptemp);
    }
    
    protected UC(UC src, EI ic)
    {
        // Only shape and control are taken from src here, both resolved through getDstCopy in ic.
        super(src, ic);
                shape   = (JB)src.shape.getDstCopy(ic);
                control = (src.control != null)
                                ? (ES)src.control.getDstCopy(ic)
                                : null;
    }
    /**
     * Copy factory that goes through the copy constructor.
     */
    protected MB B(EI ic)
    {
        return new UC(this, ic);
    }
    N_2 getAnchor()
    {
        return anchor;
    }
    protected  void     Z(II_2 src, EI ic)
    {
                UC  dg = (UC)src;
                
                // kind, id, the flags and locked are copied; shape and control go through
                // YS.getDstCopy in ic, while data, client and extra aren't copied.
                kind =          dg.kind;
                id =            dg.id;
                flagC =         dg.flagC; 
                locked =        dg.locked;
                flagD =         dg.flagD; 
                flagF =         dg.flagF;
                shape =         (JB)YS.getDstCopy(dg.shape, ic);
                control =       (ES)YS.getDstCopy(dg.control, ic);
    }


    
    /**
     * Built lazily and cached: a chart wrapper when the control is a ChartShape, otherwise a wrapper over
     * the shape.
     */
    public GRObject getGRObject()
    {
        if (m_grObject == null)
        {
            // The wrapper kind is fixed on the first call; later changes to control don't rebuild
            // it.
            if (control != null
                  && control instanceof ChartShape)
                  m_grObject = (GRObject)new GRChart((ChartShape)control);           //make sure that user object is allocated only when necessary
            else
                m_grObject = new GRObject(shape);
        }

        return m_grObject;
    }
    final   YH           getSheetClient()
    {
        // Recomputed from the drawing's client on each call.
        return YH.fromDrawingClient((shape.m_dg).getClient());
    }
    public int getID()
    {
        return id;
    }
    
    public PZ getFormula(int i)
    {
        // Formula access goes to the control; without one, these return null, null and 0.
        return (control != null) 
                ? control.getFormula(i)
                : null;
    }
    
    public QZ getFormulaContainer(int i)
    {
        return (control != null) 
                ? control.getFormulaContainer(i)
                : null;
    }

    public int getFormulaCount()
    {
        return (control != null) ? control.getFormulaCount() : 0;
    }

    public  void    setAlwaysLocked(boolean alwaysLocked)
    {
        locked = alwaysLocked;
    }
        
    public boolean isPrint()
    {
        // Read from shape property 959, the same property setPrint writes.
        return shape.getBool((short) 959);
    }
    public void setPrint(boolean print)
    {
        shape.putBool((short) 959, print);
    }
    public          void        setShape(JB shptemp)
    {
        shape   = shptemp;
        // kind defaults to 30 and keeps it for unlisted types. Type 1 maps m_eShape, for example
        // 19 to 4 and 2 to 1. Type 2 takes the control's m_eControl when the shape is an ES. Type
        // 3 gives 8 and type 4 gives 0. control is only assigned here, never cleared.
        kind = 30;
        switch (shptemp.m_eType)
        {
            case 1:
                switch (shptemp.m_eShape)
                {
                    case 0:
                        kind = 2;
                        break;
                    case 1:
                        kind = 3;
                        break;
                    case 2:
                        kind = 1;
                        break;
                    case 3:
                        kind = 6;
                        break;
                    case 4:
                        kind = 25;
                        break;
                    case 9:
                        kind = 9;
                        break;
                    case 19:
                        kind = 4;
                        break;
                    default:
                        break;
                   }    
                break;
            case 2:
                if (shptemp instanceof ES)
                {
                    control = (ES)shptemp;
                    kind = control.m_eControl;
                }
                break;
            case 3:
                kind = 8;
                break;
            case 4:
                kind = 0;
                break;
            default:
                break;
        }
    }

    QC getRange()
    {
        S.A_2 r = shape.getClientAnchorReadOnly();
        // The client anchor must be a QC; the cast fails otherwise.
        if (m_fromDG != r)
            m_fromDG = (QC)r;
        return m_fromDG;
    }

    void    recalc() {
          if (control != null)
                control.recalc();
    }
        
                    
    void setFontsUsed()
    {
        shape.setFontsAsUsed();
    }
    void markUsed(short sheetIndex)
    {
        // A plain shape marks each control formula used, counting down from the last. A group
        // recurses into every child shape's UC with the same sheetIndex.
        if (!shape.isGroup())
        {
            for (int i = getFormulaCount(); i-- > 0; )
                getFormula(i).setUsed();
        }
        else
        {
            DZ dc = (DZ)shape;
            for (int i = 0; i < dc.getShapeCount(); ++i)
                (dc.getShapeImpl(i)).m_cd.markUsed(sheetIndex);
        }
        if (data != null)
        {   getSheetClient().getBook();
            client.setUsed();
        }
       // A linked calculation formula, when present, is marked used as well.
       PZ    calcClient = shape.getLinkedCalcformula();
       if (calcClient != null) calcClient.setUsed();
    }

    void setData(byte[] picData, PZ pic)
    {
        data    = picData;
        client  = pic;
    }

    //package method only
    byte[] getData()
    {   
        return data;
    }
    //package method only
    PZ getClient()
    {
        return client;
    }
}                           //class UC
