/*
 * Holds the shapes of one drawing in a patriarch group shape (DZ) and uses a shared X_2 object,
 * m_dgg, for locking, registration and layout invalidation. The nested API class wraps each lookup
 * or insert in m_dgg's lock and returns shapes as their API views. Each add method first asks the
 * client W_2 whether new shapes are allowed, then builds the shape, initialises its properties,
 * appends it to the patriarch, and invalidates layout. Cloning copies the client and patriarch
 * through a BI.EI dependency map, and a list of OC records tracks regroup ids.
 */
package S;

import BI.RF;
import BI.UF;
import BI.WD;
import BI.XF;

import O.PZ;

import R.AS;

import com.mirafen.CellException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class II_2
  extends XF
  implements EZ.Client
{
  /**
   * When set, isTransient returns true without looking at any shape.
   */
  boolean transientFlag = false;
  public final X_2 m_dgg;
  /**
   * Ordered list of OC records; addRegroupItem relies on the last entry holding the newest
   * fridNew.
   */
  private final BI.S_2 regroupItems = new BI.S_2(OC.class);
  private DZ patriarch;
  /**
   * Built on the first call to getAPI and reused after that.
   */
  private API apiObject;
  /**
   * Handle that m_dgg returns when this drawing registers with it; it is passed back to m_dgg in
   * I(int, WD) and exposed by getHandleFactory.
   */
  private final EZ addDrawing;
  
  /**
   * Creates the API object lazily and without a lock, so every later call returns the same
   * instance.
   */
  public final V_2 getAPI()
  {
    if (this.apiObject == null) {
      this.apiObject = createAPI();
    }
    return this.apiObject;
  }
  
  private W_2 client;
  
  protected BI.MB B(BI.EI cloneOf)
  {
    return new II_2(this, cloneOf);
  }
  
  /**
   * Runs after the copy constructor, which leaves client and patriarch unset; the client is mapped
   * through depMgr and the patriarch is deep-cloned through GZ.clone with the same map.
   */
  protected void Z(BI.II_2 srcArg, BI.EI depMgr)
  {
    super.Z(srcArg, depMgr);
    
    II_2 src = (II_2)srcArg;
    this.client = ((W_2)src.client.getDstCopy(depMgr));
    
    this.patriarch = ((DZ)GZ.clone(src.patriarch, depMgr));
  }
  
  void setPatriarch(DZ patriarch, WD tracker)
  {
    this.patriarch = patriarch;
  }
  
  @Override
  public final UF getBorrowingClient()
  {
    return this.client;
  }
  
  /**
   * Registers this drawing as an EZ.Client with dgg before anything else, and creates its own
   * patriarch DZ with a null second argument.
   */
  public II_2(W_2 client, X_2 dgg)
  {
    this.m_dgg = dgg;
    this.addDrawing = dgg.I((EZ.Client)this);
    this.client = client;
    this.patriarch = new DZ(this, (DZ)null);
  }
  
  /**
   * Maps only m_dgg and addDrawing to their destination copies; client and patriarch are filled in
   * later by Z(BI.II_2, BI.EI).
   */
  protected II_2(II_2 cloneOf, BI.EI depMgr)
  {
    super(cloneOf, depMgr);
    this.m_dgg = ((X_2)cloneOf.m_dgg.getDstCopy(depMgr));
    this.addDrawing = ((EZ)cloneOf.addDrawing.makeDstCopyForClient(this, depMgr));
  }
  
  /**
   * After cloning, the copy is added to its own m_dgg so the copied group of drawings includes it.
   */
  protected RF Z(BI.EI depMgr)
  {
    II_2 dstCopy = (II_2)clone(depMgr);
    
    dstCopy.m_dgg.addDrawing(dstCopy);
    return dstCopy;
  }
  
  protected void I(UF source, BI.EI depMgr, boolean needDirect)
  {
    super.I(source, depMgr, needDirect);
    
    // Only when needDirect is true are the source's m_dgg and addDrawing linked to this drawing's
    // counterparts in depMgr.
    if (needDirect)
    {
      II_2 src = (II_2)source;
      this.m_dgg.setDstCopy(src.m_dgg, depMgr);
      this.addDrawing.setDstCopy(src.addDrawing, depMgr);
    }
  }
  
  /**
   * Registers with dgg using misc and isFPP, and creates no patriarch; one must be supplied
   * through setPatriarch before any shape method is called.
   */
  public II_2(W_2 client, X_2 dgg, int misc, WD isFPP)
  {
    this.m_dgg = dgg;
    this.addDrawing = dgg.I(this, misc, isFPP);
    this.client = client;
  }
  
  protected API createAPI()
  {
    return new API();
  }
  
  /**
   * Locking is delegated to m_dgg, so every drawing sharing that object shares one lock.
   */
  public void getLock() {
    this.m_dgg.getLock();
  }

public void releaseLock() {
    this.m_dgg.releaseLock();
}

/**
 * Public view of the drawing; every method takes the shared lock around its work.
 */
public class API
    implements V_2
  {
    public API() {}
    
    public XC getShape(int index)
    {
      II_2.this.getLock();
      try
      {
        // Rejects the index before delegating; with 3 shapes, index 3 or -1 throws
        // IndexOutOfBoundsException.
        if ((index < 0) || (index >= II_2.this.getShapeCount()))
        {
          throw new IndexOutOfBoundsException();
        }
        return II_2.this.getShape(index);
      }
      finally
      {
        II_2.this.releaseLock();
      }
    }
    
    public XC addShape(JI_2 autoshapeType, IB anchor)
      throws BI.D_2
    {
      II_2.this.getLock();
      try
      {
        // The public anchor is converted to a client anchor by getClientAnchor with a null first
        // argument.
        JB sh = II_2.this.addAutoShape(autoshapeType.getValue(), II_2.this.getClient().getClientAnchor(null, anchor));
        return sh.getAPI();
      }
      finally
      {
        II_2.this.releaseLock();
      }
    }
    

    public XC addPicture(byte[] blip, IB anchor)
      throws BI.D_2, BI.OC
    {
      II_2.this.getLock();
      try
      {
        JB pic = II_2.this.addPicture(blip, II_2.this.getClient().getClientAnchor(null, anchor));
        return pic.getAPI();
      }
      finally
      {
        II_2.this.releaseLock();
      }
    }
    


    public XC addPicture(InputStream blip, IB anchor)
      throws BI.D_2, BI.OC
    {
      II_2.this.getLock();
      try
      {
        JB pic = II_2.this.addPicture(blip, II_2.this.getClient().getClientAnchor(null, anchor));
        return pic.getAPI();
      }
      finally
      {
        II_2.this.releaseLock();
      }
    }
    

    /**
     * Reports a missing id by throwing BI.OC rather than returning null.
     */
    public XC findShape(int spid)
      throws BI.OC
    {
      II_2.this.getLock();
      try
      {
        JB sh = II_2.this.findShape(spid);
        if (sh == null) {
          throw new BI.OC();
        }
        return sh.getAPI();
      }
      finally
      {
        II_2.this.releaseLock();
      }
    }
    

    public XC findShape(String name)
      throws BI.OC
    {
      // Because the lock is taken inside the try, any exception, including the not-found BI.OC and
      // failures in getAPI, releases the lock and is rethrown as a new BI.OC.
      try
      {
        II_2.this.getLock();
        JB sh = II_2.this.findShape(name);
        if (sh == null) {
          throw new BI.OC();
        }
        XC result = sh.getAPI();
        II_2.this.releaseLock();
        return result;
      }
      catch (Exception e)
      {
        II_2.this.releaseLock();
        throw new BI.OC();
      }
    }
    
    @Override
	public void getLock() {
      II_2.this.getLock();
	}

	@Override
	public void releaseLock() {
      II_2.this.releaseLock();
		
	}

	/**
	 * All or nothing: the first id with no shape throws BI.OC, and the partly filled HB is
	 * dropped.
	 */
	public EB findShapes(int[] spids)
      throws BI.OC
    {
      II_2.this.getLock();
      try
      {
        HB shps = new HB(II_2.this);
        for (int i = 0; i < spids.length; i++) {
          JB sh = II_2.this.findShape(spids[i]);
          if (sh == null) {
            throw new BI.OC();
          }
          shps.add(sh);
        }
        return shps.getAPI();
      }
      finally
      {
        II_2.this.releaseLock();
      }
    }
    
    /**
     * Takes the lock only around the collection step and the conversion to the API view.
     */
    public EB getAllShapes()
    {
      II_2.this.getLock();
      HB shps = II_2.this.getAllShapes();
      EB result = shps.getAPI();
      II_2.this.releaseLock();
      return result;
    }
    
    public int getShapeCount()
    {
      II_2.this.getLock();
      int result = II_2.this.getShapeCount();
      II_2.this.releaseLock();
      return result;
    }
  }
  


  /**
   * Scans from the last index down to 0, so if two shapes share an id, the one with the higher
   * index is returned; an id with no match gives null.
   */
  public JB findShape(int spid)
  {
    for (int i = getShapeCount(); i-- > 0;)
    {
      JB sh = getShapeImpl(i);
      if (spid == sh.D.I()) {
        return sh;
      }
    }
    return null;
  }
  
  /**
   * Unlike the API version, an id with no match adds null to the result.
   */
  public HB findShapes(int[] spids)
  {
    HB shps = new HB(this);
    for (int i = 0; i < spids.length; i++) {
      shps.add(findShape(spids[i]));
    }
    return shps;
  }
  
  /**
   * Collects shapes in reverse index order; with 3 shapes, the result holds index 2, then 1, then
   * 0.
   */
  public HB getAllShapes()
  {
    HB shps = new HB(this);
    for (int i = getShapeCount(); i-- > 0;) {
      shps.add(getShapeImpl(i));
    }
    return shps;
  }
  


  /**
   * Calls m_dgg.Z(this) only when m_dgg.I(this) returns true, but marks the drawing modified in
   * both cases.
   */
  protected void V()
  {
    if (this.m_dgg.I(this)) {
      this.m_dgg.Z(this);
    }
    setModified();
  }
  
  public W_2 getClient()
  {
    return this.client;
  }
  

  public XC getShape(int index)
  {
    return this.patriarch.getShape(index);
  }
  
  public int getShapeCount()
  {
    return this.patriarch.getShapeCount();
  }
  
  public JB getShapeImpl(int index)
  {
    return this.patriarch.getShapeImpl(index);
  }
  
  public void addShape(JB shape)
  {
    addShape(shape, getShapeCount());
  }
  
  public void addShape(JB shape, int index)
  {
    this.patriarch.addShape(shape, index);
  }
  
  public int getZOrderPosition(JB shape)
    throws CellException
  {
    return this.patriarch.getZOrderPosition(shape);
  }
  
  /**
   * Detaches the shape and notifies the client first, then removes one entry at the shape's index
   * from the patriarch's m_shapes, then invalidates layout and marks the drawing modified.
   */
  public void deleteShape(JB shape)
    throws BI.OC
  {
    detachShape(shape, true);
    this.patriarch.m_shapes.delete(findShapeIndexWithException(shape), 1);
    invalidateObjLayout();
    setModified();
  }
  
  /**
   * Invalidates the shape and sets its C flag; passing false for notify skips the client's
   * onDeleteShape callback.
   */
  void detachShape(JB shape, boolean notify)
  {
    shape.invalidate();
    shape.C = true;
    
    if (notify) {
      getClient().onDeleteShape(shape);
    }
  }
  
  public int findShapeIndexWithException(JB shape)
    throws BI.OC
  {
    return this.patriarch.findShapeIndexWithException(shape);
  }
  
  /**
   * Matches by reference (==) on the option set, not by equals.
   */
  public JB findShape(SZ optionSet)
  {
    for (int i = getShapeCount(); i-- > 0;)
    {
      JB sh = getShapeImpl(i);
      if (optionSet == sh.D) {
        return sh;
      }
    }
    return null;
  }
  
  /**
   * Compares the string form of each shape's getName(null), scanning from the highest index down.
   */
  public JB findShape(String name)
  {
    for (int i = getShapeCount(); i-- > 0;)
    {
      JB sh = getShapeImpl(i);
      if (name.equals(sh.getName(null).toString())) {
        return sh;
      }
    }
    return null;
  }
  
  public void setModified()
  {
    getClient().setModified();
  }
  
  public JB addAutoShape(short autoShapeType, A_2 clientAnchor)
    throws BI.D_2
  {
    getClient().checkAllowNewShapes();
    // The shape is created, initialised and then appended at index getShapeCount(), so it ends up
    // last in the patriarch.
    C_2 sh = new C_2(this, clientAnchor, autoShapeType);
    sh.initProperties();
    addShape(sh);
    invalidateObjLayout();
    return sh;
  }
  
  public JB addFormControl(AS osp, A_2 clientAnchor)
    throws BI.D_2
  {
    getClient().checkAllowNewShapes();
    WI fc = osp.createFormControl(clientAnchor);
    fc.initProperties();
    addShape(fc);
    invalidateObjLayout();
    return fc;
  }
  
  public JB addOldPicture(A_2 clientAnchor)
    throws BI.D_2
  {
    getClient().checkAllowNewShapes();
    JC pict = new JC(this, clientAnchor);
    // Unlike addPicture, the picture gets a new LZ(null, false) instead of blip bytes.
    pict.I(new LZ(null, false));
    pict.initProperties();
    addShape(pict);
    invalidateObjLayout();
    return pict;
  }
  
  public JB addPicture(byte[] blip, A_2 clientAnchor)
    throws BI.D_2, BI.OC
  {
    getClient().checkAllowNewShapes();
    JC pict = new JC(this, clientAnchor);
    pict.I(blip);
    pict.initProperties();
    addShape(pict);
    invalidateObjLayout();
    return pict;
  }
  
  public JB addPicture(InputStream blip, A_2 clientAnchor)
    throws BI.D_2, BI.OC
  {
    getClient().checkAllowNewShapes();
    // A failed read passes null on as the picture data.
    byte[] blipDat = readAll(blip);
    return addPicture(blipDat, clientAnchor);
  }
  
  // Reads the stream to its end; a failed read yields null.
  static byte[] readAll(InputStream blip)
  {
    byte[] blipDat = null;
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Reads in 4096-byte chunks until read returns -1.
      byte[] buf = new byte[4096];
      int n;
      while ((n = blip.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
      blipDat = out.toByteArray();
    } catch (Exception e) {}
    return blipDat;
  }
  
/**
 * The new id is one more than the last entry's fridNew, or 1 when the list is empty; if the last
 * entry holds 5, it returns 6. The cast to short wraps past 32767.
 */
public short addRegroupItem(short fridOld)
  {
    short fridNew = 1;
    if (this.regroupItems.getSize() > 0) {
      fridNew = (short)(1 + ((OC)this.regroupItems.getObject(this.regroupItems.getSize() - 1)).m_fridNew);
    }
    this.regroupItems.add(new OC(fridNew, fridOld));
    return fridNew;
  }
  
  // An id of 0 means the most recent item; otherwise the chain of old ids is followed to the newest item.
  public OC getRegroupItem(int fridNew)
  {
    OC item = null;
    if (fridNew == 0)
    {
      return (OC)this.regroupItems.getObject(this.regroupItems.getSize() - 1);
    }
    // The first pass finds the item whose fridNew equals the id exactly.
    for (int i = 0; i < this.regroupItems.getSize(); i++)
    {
      OC search = (OC)this.regroupItems.getObject(i);
      if (search.m_fridNew == fridNew)
      {
        item = search;
        break;
      }
    }
    // The second pass follows items whose fridOld equals the current id in a single forward pass.
    // For example, with entries (new 1, old 0) and (new 2, old 1), asking for 1 moves on to 2 and
    // returns the second entry; a link stored before its predecessor is not followed.
    for (int i = 0; i < this.regroupItems.getSize(); i++)
    {
      OC search = (OC)this.regroupItems.getObject(i);
      if (search.m_fridOld == fridNew)
      {
        fridNew = search.m_fridNew;
        item = search;
      }
    }
    return item;
  }
  
  public BI.S_2 getRegroupItems()
  {
    return this.regroupItems;
  }
  
  public void removeRegroupItem(OC regItem)
  {
    this.regroupItems.remove(regItem);
  }
  
  /**
   * Appends at the end, so a restored item becomes the entry that addRegroupItem reads its next id
   * from.
   */
  void restoreRegroupItem(OC regItem, WD tracker) {
    this.regroupItems.add(regItem);
  }
  
  public boolean hasRegroupItems()
  {
    return this.regroupItems.getSize() > 0;
  }
  
  public void setRefCounts()
  {
    this.patriarch.setRefCounts(this.m_dgg);
  }
  
  public void invalidateObjLayout()
  {
    this.m_dgg.Z();
  }
  
  public void setTransient(boolean transientFlag)
  {
    this.transientFlag = transientFlag;
  }
  

  /**
   * When the flag is clear, returns true only if every shape is transient, so a drawing with no
   * shapes counts as transient.
   */
  public boolean isTransient()
  {
    if (this.transientFlag) {
      return true;
    }
    for (int i = 0; i < getShapeCount(); i++) {
      if (!getShapeImpl(i).isTransient()) {
        return false;
      }
    }
    return true;
  }
  

  public void convertShapeOffsetsFromEmus(R.QC cx, PZ pz) {}
  

  public void convertShapeOffsetsToEmus(R.QC cx, PZ pz) {}
  

  /**
   * Passes this drawing's registration handle, together with misc and isFPP, back to m_dgg.
   */
  SZ I(int misc, WD isFPP)
    throws Exception
  {
    return this.m_dgg.I(this.addDrawing, misc, isFPP);
  }
  
  public EZ getHandleFactory()
  {
    return this.addDrawing;
  }

  public DZ getPatriarchGroupShape()
  {
    return this.patriarch;
  }
}
