package R;

/**
 * Copy context that also carries flags for whole-book copies, local names and the region being
 * undone.
 */
public class JD extends R.Z_2
{
   private boolean localName, fromDrawingClient, copyEntireBook;
   private boolean copyEnabled = true;
   private XE undoRegion;      

   public JD()
   {
      this((BI.EI)null);
   }

   protected JD(BI.EI original)
   {
      // Only this constructor sets fromDrawingClient.
      super(original);  fromDrawingClient = true;
   }

   public JD(RI src, RI dst)
   {
      super(src, dst);  
   }

   public JD(YH src, YH dst)
   {
      super(src, dst);  
   }

   public boolean isCopyBetweenCalcEngines()
   {
      // True only for a copy between books whose m_cache.B values differ.
      return isCopyBetweenBooks() && getSrcBook().m_cache.B != getDstBook().m_cache.B;
   }

   public void setCopyEntireBook()
   {
      copyEntireBook = true;
   }

   public boolean isCopyEntireBook()
   {
      return copyEntireBook;
   }

   /**
    * Set information about data area being undone.
    * If XE object is not null it is used to get the range for undo.
    */
   public void setUndoInfo(XE remap)
   {
      undoRegion = remap;
   }

   /**
    * Returns true if the current action is undoing a region.
    */
   public boolean isUndoRegion()
   {
      // Only the low 14 bits of Z() are compared. A value of 2 means region undo, and 3 means
      // non-cell undo (see below).
      return (Z() & 0x3fff) == 2;
   }

   /**
    * Returns true if the current action is undoing a non-cell change that
    * uses region undo.
    */
   public boolean isUndoNonCell()
   {
      return (Z() & 0x3fff) == 3;
   }

   /**
    * Returns true if the current action is undoing a localName
    */
   public boolean isLocalName()
   {
      return localName;
   }

   public boolean setIsLocalName(boolean isLocal)
   {
      localName = isLocal;  return localName;
   }

   public XE getUndoRegion()
   {
      return undoRegion;
   }

   /**
    * Returns the copy information related to the container, reusing the
    * given context if it already is one.
    *
    * @param  copyInfo  the copy context
    * @param  original  the container that is being copied
    * @return the copy information
    */
   public static JD getCopyInfo(BI.EI copyInfo, S.II_2 original)
   {
      // An existing JD is reused as is. Otherwise the context is wrapped, and the books are set
      // when source and copy have different drawing clients.
      if(copyInfo instanceof JD)
          return (JD)copyInfo;

      JD info = new JD(copyInfo);
      if(original != null && original.getClient() != ((EF)original.getDstCopy(copyInfo)).getClient())
      {
         info.I(YH.fromDrawingClient(((EF)original.getDstCopy(copyInfo)).getClient()),
            YH.fromDrawingClient(original.getClient()));
      }
      // An undo save is checked before a rollback. If neither applies, the copy type is 0.
      info.setCopyType(copyInfo.isUndoSave() ? (short)-32768 : (short)(copyInfo.isUndoRollback() ? 16384 : 0));
      return info;
   }

   /**
    * False when there is no destination book or that book has no calc engine.
    */
   public boolean isResolvingDataExtensions()
   {
      RI dstBook = getDstBook();
      if(dstBook != null)
      {
         OZ eng = dstBook.getCalcEngine();
         if(eng != null)
            return eng.isResolvingDataExtensions();
      }
      return false;
   }
}
