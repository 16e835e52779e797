/*
 * Models a range made of rectangular areas on one or more sheets of a book, and runs cell work on
 * it: reading and entering the top-left cell's text, cell formats, lock checks, auto and advanced
 * filters, and tab-separated export. The API inner class is the public handle. It takes the
 * range's lock and checks arguments, then sends structural calls to the unlocked Impl and content
 * calls through currentImpl(). currentImpl() runs checkHooks(), which asks the registered NE
 * hooks, the pivot hook first, and picks one of three routes: the Impl itself, an
 * ExclusiveHookManager forwarding to one hook, or a SharedHookManager that fans setEntry out to
 * several hooks. A nesting counter suspends hook work; while it is non-zero invalidate() is
 * ignored, and otherwise it drops the controlling hook and marks the hook state stale. B() and Z()
 * copy a range, using a table that maps original objects to their copies.
 */
package R;

import BI.MB;
import BI.RC;

import M.PI;

import O.NI;

import T.DataFilter;

import V.RJ;
import V.VJ;

import com.mirafen.CellException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;

/**
 * Hook state is rebuilt lazily: hooksDirty marks it stale, and the next checkHooks() recomputes
 * activeImpl from controllingHook and the registered hooks.
 */
public class XE extends YE implements XB
{
    /**
     * Shared text buffer used by Impl.getEntry() and Impl.setEntry(String); each call overwrites
     * what the previous one left in it.
     */
    final private transient BI.T_2 entry = new BI.T_2();
    /**
     * Cleared by ExclusiveHookManager just before it calls its delegate; if it is still false
     * afterwards, the default Impl repeats the same operation.
     */
    private boolean added;
    /**
     * Nesting depth of suspendHooks()/resumeHooks(); hooks count as suspended while it is
     * non-zero, so every suspend must be paired with a resume, as the try/finally blocks below do.
     */
    private int hookDepth;

    /**
     * Created on first use by getDefaultImpl(); the unlocked implementation that works directly on
     * this range.
     */
    private Impl defaultImpl;
    /**
     * Created on first use by getRangeAPI(); the locking handle that fromAPI() maps back to this
     * range.
     */
    private API rangeApi;

    /**
     * Pivot hook made by createPivotRange() and registered first in hooks by initHooks().
     */
    private VJ pivotRange;

    /**
     * The same manager instance is reused on every rebuild; checkHooks() only clears and resets
     * its delegate.
     */
    final private ExclusiveHookManager exclusiveHooks = new ExclusiveHookManager();
    final private SharedHookManager sharedHooks = new SharedHookManager();

    /**
     * hooksDirty starts true, so the first checkHooks() builds activeImpl; ssRangeDirty asks
     * checkNeedsHooked() to push a range update to the controlling hook.
     */
    private boolean hooksDirty = true, ssRangeDirty = false;   // flags set/reset by setting/clearing the controlling hook

    /**
     * Book listener passed to sheet.enter() and VK.getRegionEdit(); Impl.setSheet() drops it when
     * the new sheet belongs to another book.
     */
    private OG listener;
    /**
     * Holds a hook only when that hook wants undoable edits (see setInfo), so a non-null value
     * alone decides wantsUndoableEdit().
     */
    private PI undoHook;
    
    /**
     * Registered NE hooks in addHook() order, which is the order checkHooks() consults them.
     */
    private final BI.S_2 hooks =
        new BI.S_2(NE.class);
    /**
     * Result of the last checkHooks(): getDefaultImpl(), exclusiveHooks or sharedHooks; read
     * through currentImpl().
     */
    private IG activeImpl;
    /**
     * While set, this hook takes the range on its own, and checkHooks() clears every other hook.
     */
    private NE controllingHook;

    public XE(final BI.CC pmr)
    {
        // The pivot hook is registered only after the superclass state exists.
        super(pmr);

        initHooks();
    }

    public XE(final YH sheet)
    {
        this(sheet.m_book.group);

        // Adding under suspension makes any invalidate() reached from add() return at once, so
        // construction neither clears a controlling hook nor runs hook code; hooksDirty is still
        // true from its initializer.
        suspendHooks();
        add(sheet);
        resumeHooks();
    }

    public XE(final YH sheet, final HK range)
    {
        this(sheet);

        // Same pattern as the one-sheet constructor: the area is added with hooks suspended.
        suspendHooks();
        add(range);
        resumeHooks();
    }

    protected XE(final XE other, final BI.EI hashtbl)
    {
        super(other, hashtbl);

        initHooks();        // the hooks must exist before Z() copies into them
    }

    /**
     * Copy factory: the new XE gets fresh hooks from the copy constructor, and Z() then fills it
     * from this one through hashtbl.
     */
    protected MB B(final BI.EI hashtbl) {
        return new XE(this, hashtbl);
    }
    
    /**
     * Fills this copy from copy. hashtbl maps original objects to their copies, so YS.getDstCopy
     * returns each reference's counterpart. Hooks stay suspended throughout, so invalidate() does
     * nothing until the closing resumeHooks().
     */
    protected void Z(final BI.II_2 copy, final BI.EI hashtbl)
    {
        suspendHooks();

        final XE other = (XE)copy;

        // Runs only when the original had created its Impl; this copy's own Impl, made on demand,
        // is handed over as its counterpart.
        if (other.defaultImpl != null)
            other.defaultImpl.setDstCopy(getDefaultImpl(), hashtbl);

        if (other.rangeApi != null)
            other.rangeApi.setDstCopy(getRangeAPI(), hashtbl);

        pivotRange.copy(other.pivotRange, hashtbl);

        exclusiveHooks.copy(other.exclusiveHooks, hashtbl);
        sharedHooks.copy(other.sharedHooks, hashtbl);

        // The dirty flags are copied as they stand, so a stale hook state in the original is
        // rebuilt on the copy's next checkHooks().
        hooksDirty = other.hooksDirty;
        ssRangeDirty = other.ssRangeDirty;

        super.Z(copy, hashtbl);

        listener = (OG)YS.getDstCopy(other.listener, hashtbl);
        undoHook = (PI)YS.getDstCopy(other.undoHook, hashtbl);

        // hooks is filled from the original's list through hashtbl; activeImpl and controllingHook
        // are then mapped to the copy's own objects.
        hooks.shallowCopy(other.hooks, hashtbl);
        activeImpl = (IG)YS.getDstCopy(other.activeImpl, hashtbl);
        controllingHook = (NE)YS.getDstCopy(other.controllingHook, hashtbl);

        resumeHooks();
    }

    /**
     * While suspended, the call is dropped rather than deferred; endSheetRefresh() calls it again
     * once the last suspension ends. Otherwise it drops the controlling hook and marks the hook
     * state for rebuild.
     */
    @Override
    protected void invalidate()
    {
        if (hooksSuspended())
            return;

        clearControllingHook();
        hooksDirty = true;
    }

    /**
     * True as soon as any area holds the cell; a range with no areas gives false.
     */
    public boolean contains(final int row, final int col)
    {
        for (int i=0; i < getAreaCount();i++)
            if ( getAreaConst(i).contains(row, col))
                return true;
        return false;
    }

    /**
     * Compares sheets by identity, scanning from the last sheet down.
     */
    public boolean contains(final YH sheet)
    {
        for (int i= getSheetCount(); i-- > 0;)
            if (getSheet(i) == sheet)
                return true;
        return false;
    }

    public EC getCellFormat()
    throws CellException
    {
        return new EC(this);
    }

    public EC getCellFormat(final int row, final int col)
    throws CellException
    {
        return new EC(this, row, col);
    }

    /**
     * Smallest first column over all areas. The scan starts at 16383 and lowers it, so a range
     * with no areas returns 16383; areas with first columns 5 and 2 give 2.
     */
    public int getCol1()
    {
        int col1 = 16383;
        for (int i= getAreaCount(); i-- > 0;)
        {
            final KK range = getAreaConst(i);
            if (range.getCol1() < col1)
                col1 = range.getCol1();
        }
        return col1;
    }

    /**
     * Largest last column over all areas, starting from 0, so no areas gives 0. Together with the
     * other three bounds it forms the bounding box that writeDocument() and advancedFilter() use.
     */
    public int getCol2()
    {
        int col2 = 0;
        for (int i= getAreaCount(); i-- > 0;)
        {
            final KK range = getAreaConst(i);
            if (range.getCol2() > col2)
                col2 = range.getCol2();
        }
        return col2;
    }

    /**
     * Scans from the last area down, so when areas overlap the highest index wins: if areas 0 and
     * 2 both hold the cell, 2 is returned; -1 when none does.
     */
    public int getContainingArea(final int row, final int col)
    {
        for (int i= getAreaCount(); i-- > 0;)
            if (getAreaConst(i).contains(row, col))
                return i;
        return -1;
    }

    /**
     * Reads the top-left cell of area 0 on sheet 0 into entry, so the range needs at least one
     * area and one sheet.
     */
    public void getEntry(final BI.T_2 entry)
    {
        final KK area = getAreaConst(0);
        getSheet(0).getCellText(area.getRow1(), area.getCol1(), true, entry);
    }

    /**
     * Smallest first row over all areas; starts at 1048575, which is returned when there are no
     * areas.
     */
    public int getRow1()
    {
        int row1 = 1048575;
        for (int i= getAreaCount(); i-- > 0;)
        {
            final KK range = getAreaConst(i);
            if (range.getRow1() < row1)
                row1 = range.getRow1();
        }
        return row1;
    }

    /**
     * Largest last row over all areas; 0 when there are no areas.
     */
    public int getRow2()
    {
        int row2 = 0;
        for (int i= getAreaCount(); i-- > 0;)
        {
            final KK range = getAreaConst(i);
            if (range.getRow2() > row2)
                row2 = range.getRow2();
        }
        return row2;
    }

    /**
     * Stops at the first protected sheet; Impl.isSheetProtected() reports this.
     */
    boolean hasProtectedSheet()
    {
        for (int i= 0; i < getSheetCount(); i++) {
            final YH s = getSheet(i);
            if (s.isProtected())
                return true;
        }
        return false;
    }

    public void setCellFormat(final EC format)
    throws J_2, OD, WG, CellException
    {
        // The format object applies itself to this range.
        format.setCellFormats(this);
    }

    public int setEntry(final BI.T_2 entry)
    throws CellException
    {
        return setEntry(entry, null);
    }

    /**
     * Enters entry into the top-left cell of area 0 on every sheet and ORs the sheets' result
     * bits; sheet results 1 and 4 give 5. The edit from getRegionEdit() is null when no undo hook
     * is set. On WG or CellException it is discarded with die() and the exception rethrown;
     * otherwise it is fired after all sheets are done.
     */
    public int setEntry(final BI.T_2 entry, final O.PI fonts)
    throws CellException
    {
        final VK undo = getRegionEdit(1073741915);
        int result = 0;
        try
        {
            final BI.E_2 bli = getGroup().getBasicLocaleInfo();
            final KK range = getAreaConst(0);
            final int row = range.getRow1(), col = range.getCol1();

            // The lock check covers only that one cell, on each sheet, and runs before anything is
            // written.
            checkLocked(row, col, row, col, (short)11);

            final BI.T_2 fmtentry;
            // Each font is replaced in place by the one the book returns from newFont(), so the
            // caller's fonts object is changed; the entry is then wrapped with the fonts in an NI.
            if (fonts != null)
            {
                for (int i=0; i < fonts.getNumFonts(); i++)
                    fonts.setFont(i, getSheet(0).getBook().newFont(fonts.getFont(i)));
                fmtentry = new NI(entry, fonts);
            }
            else
                fmtentry = entry;

            for (int i= 0; i < getSheetCount(); i++)
            {
                final YH sheet = getSheet(i);
                result |= sheet.enter(getBookListener(), bli, row, col, fmtentry);
            }
        }
        catch (final WG ex)
        {
            if (undo != null)
                undo.die();
            throw ex;
        }
        catch (final CellException ex)
        {
            if (undo != null)
                undo.die();
            throw ex;
        }
        if (undo != null)
            fireUndoableEdit(undo);
        return result;
    }

    /**
     * Accepts only one sheet and one area. The area's bounds are turned into a formula by the calc
     * engine and passed with the criteria and output formulas to the sheet's data filter, which
     * extracts the rows.
     */
    public void advancedFilter(
        final PZ criteriaRange,
        final boolean outputInPlace,
        final boolean noDuplicates,
        final PZ outputRange)
    throws CellException
    {
        if (getSheetCount() > 1)
            throw new WG(WG.eNoMultipleSheets);
        if (getAreaCount() > 1)
            throw new WG(WG.eOnlyOneArea);

        final YH sheet = getSheet(0);
        final DataFilter f = sheet.getDataFilter();
        final HK r = new HK();
        r.set(getRow1(), getCol1(), getRow2(), getCol2());
        final RI book = sheet.getBook();
        
        f.extract(
            book.getCalcEngine().areaToFormula(sheet, book, r),
            criteriaRange, outputRange, outputInPlace, noDuplicates);
    }

    /**
     * Picks the filter range. A single cell grows through growRange() to its surrounding block,
     * which must not be all empty; a larger area is clipped to the sheet's active range and must
     * overlap it. More than 16383 columns is refused, and a filter already on the sheet is stopped
     * before the new one starts.
     */
    public T.I_2 autoFilter()
    throws CellException
    {
        if (getSheetCount() > 1)
            throw new WG(WG.eNoMultipleSheets);
        if (getAreaCount() > 1)
            throw new WG(WG.eOnlyOneArea);

        final YH sheet = getSheet(0);
        final DataFilter f = sheet.getDataFilter();

        final HK range = new HK();
        getArea(0, range);

        if (range.isSingleCell())
        {
            sheet.growRange(range, 0);
            if (sheet.allCellsInRangeAreEmpty(range))
                throw new WG();
        }
        else
        {
            final HK bounds = new HK();
            sheet.getActiveRange(bounds);
            if (!range.intersect(bounds))
                throw new WG();
        }

        if (range.getNrCols() > 16383)
            throw new WG();

        final T.I_2 af = sheet.getAutoFilter();
        if (af != null)
            af.stop();

        f.startAutoFilter(range);
        return f.getAPI();
    }

    /**
     * Rethrows th under its own type when it is a CellException, IOException, unchecked exception
     * or Error, and wraps anything else in UndeclaredThrowableException. It never returns
     * normally; the return type only lets a caller write throw rethrow(th).
     */
    private UndeclaredThrowableException rethrow(final Throwable th)
    throws CellException, IOException
    {
         if (th instanceof CellException)
            throw (CellException)th;
         if (th instanceof IOException)
            throw (IOException)th;
         if (th instanceof RuntimeException)
            throw (RuntimeException)th;
         if (th instanceof Error)
            throw (Error)th;
         throw new UndeclaredThrowableException(th);
    }
    
    /**
     * Writes the bounding box from getRow1() to getCol2() as tabbed text for each sheet in turn,
     * all to the same out. Every exception goes through rethrow(), which keeps the declared types
     * and wraps the rest.
     */
    void writeDocument(final H.UI out, final FF type)
    throws CellException, IOException
    {
        // API.write() enforces this flag through checkWritable() before it gets here.
        assert type.hasFlag40();

        try
        {
            int opts = getSheet(0).getBook().getDocument().getDocumentSaveOptions().I();

            // With flag 80, a save option of 0 becomes 1200, and any value other than 1200 or 1201
            // is refused with BI.OC; without the flag, the option passes unchanged.
            if (type.hasFlag80()) {
                if (opts == 0)
                    opts = 1200;
                else
                if (opts != 1200 && opts != 1201)
                    throw new BI.OC();
            }

            for (int i=0; i < getSheetCount(); i++)
            {
                final YH sheet = getSheet(i);
                sheet.writeTabbedText(getRow1(), getCol1(), getRow2(), getCol2(), type.hasFlag100(), out, null, (short)opts);
            }
        }
        catch (final Exception ex) {
            rethrow(ex);
        }
    }

    /**
     * With one sheet the 0x20 bit of type is cleared; if none of the low twelve bits are then set,
     * no sheet is asked. Example: 0x20 on one sheet becomes 0 and is skipped, but on two sheets it
     * stays 0x20 and each sheet checks it; type 11 is checked in both cases.
     */
    public void checkLocked(final int row1, final int col1, final int row2, final int col2, short type)
    throws J_2, OD
    {
        if (getSheetCount() == 1)
            type &= 0xffdf;

        if ((type & 0xfff) != 0)
            for (int i= 0; i < getSheetCount(); i++)
                getSheet(i).checkLocked(row1, col1, row2, col2, type);
    }

    /**
     * Checks area by area; the first failing area throws and later areas are not checked.
     */
    public void checkLocked(final short type)
    throws J_2, OD
    {
        for (int i= 0; i < getAreaCount(); i++)
        {
            final KK range = getAreaConst(i);
            checkLocked(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), type);
        }
    }

    /**
     * Drops both the undo hook and the listener, so later edits create no undo records.
     */
    public void clearInfo() {
        undoHook = null;
        listener = null;
    }

    /**
     * An undo hook that does not want undoable edits is stored as null.
     */
    public final void setInfo(final PI undoHook, final OG listener) {
        this.undoHook = (undoHook != null && undoHook.wantsUndoableEdit()) ? undoHook : null;
        this.listener = listener;
    }

    YI getBookListener() {
        return listener;
    }

    public final boolean wantsUndoableEdit() {
        return (undoHook != null);
    }

    /**
     * A null result means no undo record is kept; setEntry() and fireUndoableEdit() both accept
     * that.
     */
    public final VK getRegionEdit(final int id)
    {
        return (!wantsUndoableEdit()) ? null : VK.getRegionEdit(listener, id);
    }

    public final void fireUndoableEdit(final VK edit)
    {
        // A null edit, as getRegionEdit() gives without an undo hook, is ignored; any other goes
        // to undoHook.
        if (edit != null)
            undoHook.fireUndoableEdit(edit);
    }

    public void addHook(final NE hook)
    {
        // Takes effect at the next rebuild in checkHooks(); this call does not mark the hook state
        // dirty.
        hooks.add(hook);
    }

    private void initHooks() {
        // Creates, stores and registers the pivot hook in one step, since setPivotRange() returns
        // its argument.
        addHook(setPivotRange(createPivotRange()));
    }

    /**
     * Overridable factory for the pivot hook; it is called from the constructors through
     * initHooks().
     */
    protected VJ createPivotRange() {
        return new VJ(this);
    }

    protected VJ setPivotRange(final VJ range) {
        return pivotRange = range;
    }

    public VJ getPivotRangeRange() {
        // checkHooks() runs first, so the pivot hook has been invalidated or cleared for the
        // current state before it is handed out.
        checkHooks();
        return pivotRange;
    }

    /**
     * Rebuilds only when hooksDirty is set, starting from the default Impl with both managers
     * emptied. With a controlling hook, its API becomes the exclusive delegate and every other
     * hook is cleared. Otherwise each hook's checkSSRange() decides: 0 clears it, 2 makes it the
     * exclusive delegate if no hook has claimed the range yet, and any other non-zero result, or a
     * 2 after a claim, adds it to the shared manager.
     */
    public final void checkHooks()
    {
        if (hooksDirty)
        {
            activeImpl = getDefaultImpl();
            exclusiveHookManager().clearDelegate();
            sharedHookManager().clearDelegates();

            // the controlling hook, if any, silences all others
            if (controllingHook != null)
            {
                final ExclusiveHookManager impl = exclusiveHookManager();
                impl.setDelegate(controllingHook.getSSRangeAPI());
                activeImpl = impl;
                for (int i=0; i < hooks.getSize(); i++) {
                    final NE h = (NE)hooks.getObject(i);
                    if (h != controllingHook)
                        h.clear();
                }
            }
            else
                for (int i=0; i < hooks.getSize(); i++) {
                    // Trace: with hook A returning 2 and then B returning 1, A first becomes the
                    // exclusive delegate. B's result then switches activeImpl to the shared
                    // manager holding only B and clears the exclusive delegate.
                    final NE h = (NE)hooks.getObject(i);
                    final short result = h.checkSSRange();
                    if (result == 2 && activeImpl == getDefaultImpl())
                    {
                        final ExclusiveHookManager impl = exclusiveHookManager();
                        impl.setDelegate(h.getSSRangeAPI());
                        activeImpl = impl;
                    }
                    else
                        if (result != 0) {
                            final SharedHookManager impl = sharedHookManager();
                            impl.addDelegate(h.getSSRangeAPI());
                            activeImpl = impl;
                            exclusiveHookManager().clearDelegate();
                        }

                    if (result == 0)    // a hook that doesn't take the range is cleared
                        h.clear();
                    else
                        h.invalidate();
                }
        }

        // Cleared even when nothing was rebuilt; hook suspension does not stop a rebuild here.
        hooksDirty = false;
    }

    /**
     * API sends content operations (cell format, entry, setArea, setSheet) through here, so a hook
     * chosen by checkHooks() can handle them instead of the plain Impl.
     */
    protected final IG currentImpl()
    {
        checkHooks();
        return activeImpl;
    }

    /**
     * Only sets the flag; the update itself runs in checkNeedsHooked().
     */
    public void setNeedsHooked() {
        ssRangeDirty = true;
    }

    public NE getControllingHook() {
        return controllingHook;
    }

    /**
     * The field is nulled before the old hook is unhooked, so code reached from unhook() sees no
     * controlling hook; passing the same hook again skips the unhook. The rebuild runs at once
     * inside the suspension, and then a range update is requested.
     */
    public void setControllingHook(final NE hook) {
        suspendHooks();
        try
        {
            final NE old = controllingHook;
            controllingHook = null;
            if (old != null && old != hook)
                old.unhook();
            controllingHook = hook;
            hooksDirty = true;
            checkHooks();
            setNeedsHooked();
        }
        finally {
            resumeHooks();
        }
    }

    public void checkLegalControllingHook()
    {
        if (controllingHook != null)
            controllingHook.checkLegal();
    }

    /**
     * Applies any pending range update first, then resets under suspension, so any invalidate()
     * reached during the reset returns at once instead of re-entering this method.
     */
    public final void clearControllingHook()
    {
        checkNeedsHooked();
        suspendHooks();
        try
        {
            resetControllingHook();
        }
        finally {
            resumeHooks();
        }
    }

    void resetControllingHook()
    {
        // A pending range update on the current controlling hook is applied before it is unhooked:
        // clearControllingHook applies it before suspending the hooks, as this call returns at once
        // while they are suspended.
        checkNeedsHooked();
        // Nulled before unhook() for the same reason as in setControllingHook(); ssRangeDirty is
        // dropped because no hook is left to update.
        final NE old = controllingHook;
        controllingHook = null;
        if (old != null)
            old.unhook();
        ssRangeDirty = false;
        hooksDirty = true;
        checkHooks();
    }

    protected void checkNeedsHooked()
    {
        // Does nothing unless an update is pending and hooks are active.
        if (!ssRangeDirty || hooksSuspended())
            return;

        // The update runs suspended, so any invalidate() it reaches is ignored. The flag is
        // cleared only if updateSSRange() returns normally; after an exception it stays set.
        suspendHooks();
        try
        {
            controllingHook.updateSSRange();
            ssRangeDirty = false;
        }
        finally {
            resumeHooks();
        }
    }

    void suspendHooks() {
        // Nested calls stack: two suspends keep hooksSuspended() true until both are resumed.
        hookDepth++;
    }

    void resumeHooks() {
        hookDepth--;
    }

    boolean hooksSuspended() {
        return (hookDepth != 0);
    }

    /**
     * Suspends hook recalculation until endSheetRefresh() is called.
     */
    public void beginSheetRefresh()
    {
        // Suspension is a counter, so begin/end pairs may nest.
        suspendHooks();
    }

    /**
     * Re-enables hook recalculation (which is suspended by beginSheetRefresh()).
     * Invalidate() is called after the last nested call to endSheetRefresh().
     */
    public void endSheetRefresh()
    {
        // Only the outermost end reaches invalidate(): at depth 2 the first call just lowers the
        // depth to 1.
        resumeHooks();
        if (!hooksSuspended())
            invalidate();
    }

    /**
     * Gives the inner implementations the lock of the enclosing XE, so API and Impl share one lock
     * per range.
     */
    protected abstract class LockableImpl extends BI.FJ
    {
        public void getLock() {
            XE.this.getLock();
        }
    
        public void releaseLock() {
            XE.this.releaseLock();
        }
    }

    final protected ExclusiveHookManager exclusiveHookManager() {
        return exclusiveHooks;
    }

    final protected SharedHookManager sharedHookManager() {
        return sharedHooks;
    }

    /**
     * Unlocked implementation working directly on the enclosing XE, without argument checks; API
     * and both hook managers call it for the default behaviour. Public handles passed in are
     * turned back into internal objects with fromAPI().
     */
    protected class Impl extends LockableImpl implements IG
    {
        protected Impl()
        {
        }

        protected MB B(final BI.EI hashTable) {
            // The copy is created as an inner Impl of the XE returned by getDstCopy(hashTable).
            return ((XE)getDstCopy(hashTable)).new Impl();
        }

        protected void Z(final BI.II_2 obj, final BI.EI hashTable)
        {
            super.Z(obj, hashTable);
        }

        /**
         * Returns the last index after adding: with 2 areas before the call, it returns 2.
         */
        public int addArea(final int sR, final int sC, final int eR, final int eC)
        {
            XE.this.add(sR, sC, eR, eC);
            return getAreaCount() - 1;
        }

        public void addSheet(final YH sheetAPI)
        {
            XE.this.add(YH.fromAPI(sheetAPI));
        }

        /**
         * Turns both handles into formulas with the book's calc engine; a null output range stays
         * null.
         */
        public void advancedFilter(
            final LE criteriaRange,
            final boolean outputInPlace,
            final boolean noDuplicates,
            final LE outputRange)
        throws CellException
        {
            final RI book = XE.this.getSheet(0).getBook();
            final OZ engine = book.getCalcEngine();
            advancedFilter(
                engine.rangeToFormula(book, XE.fromAPI(criteriaRange)),
                outputInPlace, noDuplicates,
                outputRange == null ? null : engine.rangeToFormula(book, XE.fromAPI(outputRange)));
        }

        public void advancedFilter(
            final PZ criteriaRange,
            final boolean outputInPlace,
            final boolean noDuplicates,
            final PZ outputRange)
        throws WG, CellException
        {
            XE.this.advancedFilter(criteriaRange, outputInPlace, noDuplicates, outputRange);
        }

        public T.I_2 autoFilter()
        throws CellException
        {
            return XE.this.autoFilter();
        }

        public boolean contains(final int row, final int col) {
            return XE.this.contains(row, col);
        }

        public boolean contains(final YH sheet) {
            return XE.this.contains(YH.fromAPI(sheet));
        }

        public LE getArea(final int index) {
            // A null storage is passed on, leaving the choice of result object to XE.getArea().
            return getArea((LE)null, index);
        }

        public LE getArea(final LE storage, final int index) {
            return XE.this.getArea(XE.fromAPI(storage), index).getRangeAPI();
        }

        public int getAreaCount() {
            return XE.this.getAreaCount();
        }

        public EC getCellFormat()
        throws CellException
        {
            return XE.this.getCellFormat();
        }

        public EC getCellFormat(final int row, final int col)
        throws CellException
        {
            return XE.this.getCellFormat(row, col);
        }

        public String getEntry()
        {
            // Fills the shared entry buffer and returns its text.
            XE.this.getEntry(entry);
            return entry.toString();
        }

        public RJ getPivotRangeRange() {
            return XE.this.getPivotRangeRange().getAPI();
        }

        public YH getSheet(final int index) {
            return (XE.this.getSheet(index)).getSheetAPI();
        }

        public int getSheetCount() {
            return XE.this.getSheetCount();
        }

        public int getCol1() {
            return XE.this.getCol1();
        }

        public int getCol2() {
            return XE.this.getCol2();
        }

        public int getContainingArea(final int row, final int col) {
            return XE.this.getContainingArea(row, col);
        }

        public int getRow1() {
            return XE.this.getRow1();
        }

        public int getRow2() {
            return XE.this.getRow2();
        }

        public boolean isColHeaderSelected() {
            return XE.this.isColHeaderSelected();
        }

        public boolean isRowHeaderSelected() {
            return XE.this.isRowHeaderSelected();
        }

        public final boolean isSheetProtected() {
            return XE.this.hasProtectedSheet();
        }

        public boolean isTopLeftHeaderSelected() {
            return XE.this.isTopLeftHeaderSelected();
        }

        public void setCellFormat(final EC format)
        throws CellException
        {
            XE.this.setCellFormat(format);
        }

        public int setEntry(final String entryTxt)
        throws CellException
        {
            // Loads the text into the shared entry buffer before it is entered.
            entry.init(entryTxt);
            return XE.this.setEntry(entry);
        }

        public void removeArea(final int index)
        {
            XE.this.removeArea(index);
        }

        public void removeSheet(final int index)
        {
            XE.this.removeSheet(index);
        }

        public void setArea(final int rowStart, final int colStart, final int rowEnd, final int colEnd)
        {
            // Replaces all areas with the single given rectangle.
            XE.this.clearAreas();
            XE.this.add(rowStart, colStart, rowEnd, colEnd);
        }

        public void setColHeaderSelected(final boolean flag) {
            XE.this.setColHeaderSelected(flag);
        }

        public int setEntry(final BI.T_2 newEntry)
        throws CellException
        {
            return XE.this.setEntry(newEntry);
        }

        public int setEntry(final BI.T_2 newEntry, final O.PI fonts)
        throws CellException
        {
            return XE.this.setEntry(newEntry, fonts);
        }

        public void setRowHeaderSelected(final boolean flag) {
            XE.this.setRowHeaderSelected(flag);
        }

        public void setSheet(final YH sheetAPI)
        {
            XE.this.clearSheets();
            // When the new sheet's book differs from the listener's, the undo hook and listener
            // are dropped, so none from the old book stays on the range.
            if (listener != null && listener.getBook() != sheetAPI.getBook())
                XE.this.clearInfo();
            XE.this.add(YH.fromAPI(sheetAPI));
        }

        public void setTopLeftHeaderSelected(final boolean flag) {
            XE.this.setTopLeftHeaderSelected(flag);
        }

        public void write(final File file, final FF type)
        throws CellException, IOException
        {
            // Opened with mode "rw" and released in the finally block.
            final H.VI out = H.VI.create(file, "rw");
            try
            {
                XE.this.writeDocument(out, type);
            }
            finally {
                // release runs even if writeDocument throws.
                out.release();
            }
        }

        public void write(final OutputStream out, final FF type)
        throws CellException, IOException
        {
            // Wraps the caller's stream in an H.TI for writeDocument().
            final H.TI fout = new H.TI(out);
            XE.this.writeDocument(fout, type);
            fout.release();
        }
    }

    /**
     * The default implementation of the Hook API, adaptor for the Hook API.
     * In some cases must delegate to the active hook instead of to the owner.
     */
    public static abstract class HookAPIImpl extends BI.FJ implements IG
    {
        /**
         * The XE whose default Impl gets every call that a subclass does not handle itself.
         */
        protected XE owner;

        protected HookAPIImpl(final XE owner) {
            this.owner = owner;
        }

        // delegation to the active hook is specialized in the subclasses
        public final void getLock() {
            // Locking goes through the owner's Impl, and so uses the owner's lock.
            owner.getDefaultImpl().getLock();
        }

        public final void releaseLock() {
            owner.getDefaultImpl().releaseLock();
        }

        // delegation to the default implementation of the XE is here for all
        public final int addArea(final int sr, final int sc, final int er, final int ec)
        throws CellException
        {   return owner.getDefaultImpl().addArea(sr, sc, er, ec); }

        public final void addSheet(final YH sheet)
        throws CellException
        {   owner.getDefaultImpl().addSheet(sheet); }

        public final void advancedFilter(
            final LE criteriaRange,
            final boolean outputInPlace,
            final boolean afterCopy,
            final LE outputRange)
        throws CellException
        {   owner.getDefaultImpl().advancedFilter(criteriaRange, outputInPlace, afterCopy, outputRange); }

        public final boolean contains(final int row, final int col)
        throws CellException
        {   return owner.getDefaultImpl().contains(row, col); }

        public final boolean contains(final YH sheet) {
            return owner.getDefaultImpl().contains(sheet);
        }

        public final LE getArea(final int index)
        throws RC, CellException
        {   return owner.getDefaultImpl().getArea(index); }

        public final LE getArea(final LE storage, final int index)
        throws RC, CellException
        {   return owner.getDefaultImpl().getArea(storage, index); }

        public final int getAreaCount()
        {   return owner.getDefaultImpl().getAreaCount(); }

        public final RJ getPivotRangeRange()
        {   return owner.getDefaultImpl().getPivotRangeRange(); }

        public final YH getSheet(final int index)
        throws RC, CellException
        {   return owner.getDefaultImpl().getSheet(index); }

        public final int getSheetCount()
        {   return owner.getDefaultImpl().getSheetCount(); }

        public final int getCol1() {
            return owner.getDefaultImpl().getCol1();
        }

        public final int getCol2() {
            return owner.getDefaultImpl().getCol2();
        }

        public final int getContainingArea(final int row, final int col)
        throws CellException
        {   return owner.getDefaultImpl().getContainingArea(row, col); }

        public final int getRow1() {
            return owner.getDefaultImpl().getRow1();
        }

        public final int getRow2() {
            return owner.getDefaultImpl().getRow2();
        }

        public final boolean isColHeaderSelected() {
            return owner.getDefaultImpl().isColHeaderSelected();
        }

        public final boolean isRowHeaderSelected() {
            return owner.getDefaultImpl().isRowHeaderSelected();
        }

        public final boolean isSheetProtected() {
            return owner.getDefaultImpl().isSheetProtected();
        }

        public final boolean isTopLeftHeaderSelected() {
            return owner.getDefaultImpl().isTopLeftHeaderSelected();
        }

        public final void removeArea(final int index)
        throws RC, CellException
        {   owner.getDefaultImpl().removeArea(index); }

        public final void removeSheet(final int index)
        throws WG, CellException
        {   owner.getDefaultImpl().removeSheet(index); }

        public final int setEntry(final String newEntry)
        throws CellException
        {   return owner.getDefaultImpl().setEntry(newEntry); }

        public final void setArea(final int sR, final int sC, final int eR, final int eC)
        throws CellException
        {   owner.getDefaultImpl().setArea(sR, sC, eR, eC); }

        public void setColHeaderSelected(final boolean flag) {
            owner.getDefaultImpl().setColHeaderSelected(flag);
        }

        public void setRowHeaderSelected(final boolean flag) {
            owner.getDefaultImpl().setRowHeaderSelected(flag);
        }

        public final void setSheet(final YH sheet) {
            owner.getDefaultImpl().setSheet(sheet);
        }

        public void setTopLeftHeaderSelected(final boolean flag) {
            owner.getDefaultImpl().setTopLeftHeaderSelected(flag);
        }

        /**
         * API.write() calls the default Impl directly, so neither write method here is reached
         * from API.
         */
        public void write(final File f, final FF type)
        throws CellException, IOException
        {   throw new AssertionError("Illegal call to range hook implementation of write(java.io.File, DocumentType)"); }

        public void write(final OutputStream out, final FF type)
        throws CellException, IOException
        {   throw new AssertionError("Illegal call to range hook implementation of write(java.io.OutputStream, DocumentType)"); }
    }

    /**
     * Forwards content operations to one hook's API. checkHooks() sets it up for the controlling
     * hook, or for the first hook that claims the range with result 2.
     */
    class ExclusiveHookManager extends HookAPIImpl implements IG
    {
        /**
         * Null until setDelegate(); checkHooks() sets it whenever it makes this manager
         * activeImpl.
         */
        IG delegate;

        ExclusiveHookManager() {
            super(XE.this);
        }

        void clearDelegate() {
            delegate = null;
        }

        void setDelegate(final IG delegate) {
            this.delegate = delegate;
        }

        /**
         * Pattern for all overrides here: added is cleared, the delegate runs, and the default
         * Impl runs the same call unless added was set in between.
         */
        public void advancedFilter(
            final PZ criteriaRange,
            final boolean outputInPlace,
            final boolean noDuplicates,
            final PZ outputRange)
        throws WG, CellException
        {
            added = false;
            delegate.advancedFilter(criteriaRange, outputInPlace, noDuplicates, outputRange);
            if (!added)
                XE.this.getDefaultImpl().advancedFilter(criteriaRange, outputInPlace, noDuplicates, outputRange);
        }

        /**
         * When the default Impl also runs, its result replaces the delegate's.
         */
        public T.I_2 autoFilter()
        throws CellException
        {
            added = false;
            T.I_2 auto = delegate.autoFilter();
            if (!added)
                auto = XE.this.getDefaultImpl().autoFilter();
            return auto;
        }

        public EC getCellFormat()
        throws CellException
        {
            EC fmt;
            added = false;
            fmt = delegate.getCellFormat();
            if (!added)
                fmt = XE.this.getDefaultImpl().getCellFormat();
            return fmt;
        }

        public EC getCellFormat(final int row, final int col)
        throws CellException
        {
            EC fmt;
            added = false;
            fmt = delegate.getCellFormat(row, col);
            if (!added)
                fmt = XE.this.getDefaultImpl().getCellFormat(row, col);
            return fmt;
        }

        public String getEntry()
        throws WG, CellException
        {
            String entry;
            added = false;
            entry = delegate.getEntry();
            if (!added)
                entry = XE.this.getDefaultImpl().getEntry();
            return entry;
        }

        public void setCellFormat(final EC format)
        throws OD, WG, CellException
        {
            added = false;
            delegate.setCellFormat(format);
            if (!added)
                XE.this.getDefaultImpl().setCellFormat(format);
        }

        /**
         * When the default Impl also runs, both result sets are ORed; otherwise only the
         * delegate's bits count.
         */
        public int setEntry(final BI.T_2 newEntry)
        throws WG, CellException
        {
            int change = 0;
            added = false;
            change |= delegate.setEntry(newEntry);
            if (!added)
                change |= XE.this.getDefaultImpl().setEntry(newEntry);
            return change;
        }

        public int setEntry(final BI.T_2 newEntry, final O.PI fonts)
        throws WG, CellException
        {
            int change = 0;
            added = false;
            change |= delegate.setEntry(newEntry, fonts);
            if (!added)
                change |= XE.this.getDefaultImpl().setEntry(newEntry, fonts);
            return change;
        }

        /**
         * Copy factory creating the manager on the copied XE; Z() then maps the delegate.
         */
        public MB B(BI.EI hashTable) {
            return ((XE)getDstCopy(hashTable)).new ExclusiveHookManager();
        }

        public void Z(BI.II_2 copy, BI.EI hashTable)
        {
            final ExclusiveHookManager other = (ExclusiveHookManager)copy;
            // A null delegate stays null; otherwise its counterpart is looked up through
            // hashTable.
            delegate = (other.delegate != null ? (IG)other.delegate.getDstCopy(hashTable) : null);
        }
    }

    /**
     * Collects the APIs of every hook sharing the range. Only setEntry reaches them; the other
     * content calls go to the default Impl alone.
     */
    class SharedHookManager extends HookAPIImpl implements IG
    {
        /**
         * Starts with room for four; count is the number of slots in use.
         */
        IG[] delegates = new IG[4];
        int count;

        SharedHookManager() {
            super(XE.this);
        }

        public void advancedFilter(
            final PZ criteriaRange,
            final boolean outputInPlace,
            final boolean noDuplicates,
            final PZ outputRange)
        throws WG, CellException
        {
            XE.this.getDefaultImpl().advancedFilter(criteriaRange, outputInPlace, noDuplicates, outputRange);
        }

        public T.I_2 autoFilter()
        throws CellException
        {
            return XE.this.getDefaultImpl().autoFilter();
        }

        public EC getCellFormat()
        throws CellException
        {
            return XE.this.getDefaultImpl().getCellFormat();
        }

        public EC getCellFormat(final int row, final int col)
        throws CellException
        {
            return XE.this.getDefaultImpl().getCellFormat(row, col);
        }

        public String getEntry()
        throws WG, CellException
        {
            return XE.this.getDefaultImpl().getEntry();
        }

        public void setCellFormat(final EC format)
        throws OD, WG, CellException
        {
            XE.this.getDefaultImpl().setCellFormat(format);
        }

        /**
         * Each delegate in registration order, then the default Impl, enters the value and the
         * result bits are ORed; 2 from a hook and 1 from the Impl give 3.
         */
        public int setEntry(final BI.T_2 newEntry)
        throws WG, CellException
        {
            int change = 0;
            for (int i=0; i < count; i++)
                change |= delegates[i].setEntry(newEntry);
            change |= XE.this.getDefaultImpl().setEntry(newEntry);
            return change;
        }

        public int setEntry(final BI.T_2 newEntry, final O.PI fonts)
        throws WG, CellException
        {
            int change = 0;
            for (int i=0; i < count; i++)
                change |= delegates[i].setEntry(newEntry, fonts);
            change |= XE.this.getDefaultImpl().setEntry(newEntry, fonts);
            return change;
        }

        public MB B(BI.EI hashTable) {
            return ((XE)getDstCopy(hashTable)).new SharedHookManager();
        }

        /**
         * Grows the array by doubling until it holds other.count: length 4 and count 9 give 8,
         * then 16. Mapped delegates are copied, and the slots after count are nulled.
         */
        public void Z(final BI.II_2 copy, final BI.EI hashTable)
        {
            final SharedHookManager other = (SharedHookManager)copy;

            if (delegates.length < other.count) {
                int size = delegates.length * 2;
                while (size < other.count) {
                    size *= 2;
                }
                delegates = new IG[size];
            }

            for (int i=0; i < other.count; i++) {
                final IG od = other.delegates[i];
                delegates[i] = od != null ? (IG)od.getDstCopy(hashTable) : null;
            }

            Arrays.fill(delegates, other.count, delegates.length, null);
            count = other.count;
        }

        void clearDelegates()
        {
            // Nulls every slot, not just those in use, so no old hook API stays referenced.
            count = 0;
            Arrays.fill(delegates, null);
        }

        void addDelegate(final IG delegate)
        {
            // A full array doubles in capacity, 4 to 8 for example, before the new delegate is
            // stored at index count.
            if (count == delegates.length)      // full: double the capacity
            {
                final IG[] newDels = new IG[delegates.length*2];
                System.arraycopy(delegates, 0, newDels, 0, delegates.length);
                delegates = newDels;
            }

            delegates[count++] = delegate;
        }
    }

    /**
     * Public handle of the range: each method takes the enclosing XE's lock and checks its
     * arguments. It then calls the default Impl for structure and queries, or currentImpl() for
     * content, so hooks can intercept cell formats and entries.
     */
    protected class API extends LockableImpl implements IG
    {
        protected API() { }

        protected MB B(final BI.EI hashTable) {
            return ((XE)getDstCopy(hashTable)).new API();
        }

        protected void Z(BI.II_2 obj, BI.EI hashTable)
        {
            super.Z(obj, hashTable);
        }

        /**
         * Lets fromAPI() map a handle back to its range.
         */
        final XE getOwner() {
            return XE.this;
        }

        public int addArea(final int sr, final int sc, final int er, final int ec)
        throws BA, CellException
        {
            int index;
            // The lock is released only on normal return. An exception from a check or from the
            // call leaves it held, and this pattern repeats through most methods of this class.
            getLock();
            // Row and column bounds are checked before anything is added.
            YS.checkRowsAndCols(sr, sc, er, ec);
            index = XE.this.getDefaultImpl().addArea(sr, sc, er, ec);
            releaseLock();
            return index;
        }

        public void addSheet(final YH sheet)
        throws BA, CellException
        {
            getLock();
            try
            {
                // A sheet from a book other than sheet 0's is refused.
                if (sheet.getBook() != XE.this.getSheet(0).getBook())
                    throw new BA(BI.OC.eGeneric);
                XE.this.getDefaultImpl().addSheet(sheet);
            }
            finally {
                releaseLock();
            }
        }

        /**
         * The criteria must be one area on exactly this range's first sheet; the output range may
         * be null, but otherwise follows the same rule. Both are turned into formulas and the PZ
         * overload is called, which takes the lock again while it is held.
         */
        public void advancedFilter(
            final LE criteriaRange,
            final boolean outputInPlace,
            final boolean afterCopy,
            final LE outputRange)
        throws CellException
        {
            getLock();

            final YH sheet = XE.this.getSheet(0);
            final RI book = sheet.getBook();
            final XE crit = fromAPI(criteriaRange);
            if (crit.getAreaCount() != 1 || crit.getSheetCount() != 1 || crit.getSheet(0) != sheet)
                throw new BA(BA.eIllegalRange);

            final XE outr = fromAPI(outputRange);
            if (outr != null && (outr.getAreaCount() != 1 || outr.getSheetCount() != 1 || outr.getSheet(0) != sheet))
                throw new BA(BA.eIllegalRange);

            final OZ engine = book.getCalcEngine();
            advancedFilter(
                engine.rangeToFormula(book, crit),
                outputInPlace, afterCopy,
                outr == null ? null : engine.rangeToFormula(book, outr));

            releaseLock();
        }

        public void advancedFilter(
            final PZ criteriaRangeFormula,
            final boolean outputInPlace,
            final boolean afterCopy,
            final PZ outputRangeFormula)
        throws WG, CellException
        {
            getLock();
            XE.this.getDefaultImpl().advancedFilter(criteriaRangeFormula, outputInPlace, afterCopy, outputRangeFormula);
            releaseLock();
        }

        public T.I_2 autoFilter()
        throws CellException
        {
            getLock();
            final T.I_2 auto = XE.this.getDefaultImpl().autoFilter();
            releaseLock();
            return auto;
        }

        public boolean contains(final int row, final int col)
        throws BA, CellException
        {
            getLock();
            YS.checkRowAndCol(row, col);
            final boolean result = XE.this.getDefaultImpl().contains(row, col);
            releaseLock();
            return result;
        }

        public boolean contains(final YH sheet)
        {
            getLock();
            final boolean result = XE.this.getDefaultImpl().contains(sheet);
            releaseLock();
            return result;
        }

        public LE getArea(final int index)
        throws RC, CellException
        {
            getLock();
            try
            {
                // The index is checked against the current area count while the lock is held.
                XE.this.checkAreaIndex(index);
                return XE.this.getDefaultImpl().getArea(index);
            }
            finally {
                releaseLock();
            }
        }

        public LE getArea(final LE storage, final int index)
        throws RC, CellException
        {
            getLock();
            try
            {
                XE.this.checkAreaIndex(index);
                return XE.this.getDefaultImpl().getArea(storage, index);
            }
            finally {
                releaseLock();
            }
        }

        public int getAreaCount()
        {
            getLock();
            final int count = XE.this.getDefaultImpl().getAreaCount();
            releaseLock();
            return count;
        }

        public EC getCellFormat()
        throws CellException
        {
            getLock();
            final EC fmt = XE.this.currentImpl().getCellFormat();
            releaseLock();
            return fmt;
        }

        public EC getCellFormat(final int row, final int col)
        throws CellException
        {
            getLock();
            final EC fmt = XE.this.currentImpl().getCellFormat(row, col);
            releaseLock();
            return fmt;
        }

        public String getEntry()
        throws WG, CellException
        {
            getLock();
            // Reading the entry requires a single area of one cell.
            XE.this.checkOnlyOneCell();
            final String entry = XE.this.currentImpl().getEntry();
            releaseLock();
            return entry;
        }

        public RJ getPivotRangeRange() {
            getLock();
            final RJ range = XE.this.getDefaultImpl().getPivotRangeRange();
            releaseLock();
            return range;
        }

        public YH getSheet(final int index)
        throws RC, CellException
        {
            getLock();
            XE.this.checkSheetIndex(index);
            final YH sheet = XE.this.getDefaultImpl().getSheet(index);
            releaseLock();
            return sheet;
        }

        public int getSheetCount()
        {
            getLock();
            final int count = XE.this.getDefaultImpl().getSheetCount();
            releaseLock();
            return count;
        }

        public int getCol1() {
            getLock();
            final int col1 = XE.this.getDefaultImpl().getCol1();
            releaseLock();
            return col1;
        }

        public int getCol2() {
            getLock();
            final int col2 = XE.this.getDefaultImpl().getCol2();
            releaseLock();
            return col2;
        }

        public int getContainingArea(final int row, final int col)
        throws BA, CellException
        {
            getLock();
            YS.checkRowAndCol(row, col);
            final int area = XE.this.getDefaultImpl().getContainingArea(row, col);
            releaseLock();
            return area;
        }

        public int getRow1() {
            getLock();
            final int row1 = XE.this.getDefaultImpl().getRow1();
            releaseLock();
            return row1;
        }

        public int getRow2() {
            getLock();
            final int row2 = XE.this.getDefaultImpl().getRow2();
            releaseLock();
            return row2;
        }

        public boolean isColHeaderSelected() {
            getLock();
            final boolean flag = XE.this.getDefaultImpl().isColHeaderSelected();
            releaseLock();
            return flag;
        }

        public boolean isRowHeaderSelected() {
            getLock();
            final boolean flag = XE.this.getDefaultImpl().isRowHeaderSelected();
            releaseLock();
            return flag;
        }

        public final boolean isSheetProtected() {
            getLock();
            final boolean protc = XE.this.getDefaultImpl().isSheetProtected();
            releaseLock();
            return protc;
        }

        public boolean isTopLeftHeaderSelected() {
            getLock();
            final boolean flag = XE.this.getDefaultImpl().isTopLeftHeaderSelected();
            releaseLock();
            return flag;
        }

        public void removeArea(final int index)
        throws RC, CellException
        {
            getLock();
            XE.this.checkAreaIndex(index);
            XE.this.getDefaultImpl().removeArea(index);
            releaseLock();
        }

        public void removeSheet(final int index)
        throws WG, RC, CellException
        {
            getLock();
            try
            {
                XE.this.checkSheetIndex(index);
                // The last sheet can't be removed, so through this handle a range keeps at least
                // one sheet.
                if (XE.this.getSheetCount() == 1)
                    throw new WG(WG.eLastSheet);
                XE.this.getDefaultImpl().removeSheet(index);
            }
            finally {
                releaseLock();
            }
        }

        public void setArea(final int rowStart, final int colStart, final int rowEnd, final int colEnd)
        throws BA, CellException
        {
            getLock();
            YS.checkRowsAndCols(rowStart, colStart, rowEnd, colEnd);
            // Goes through currentImpl(), but both hook managers forward setArea to the default
            // Impl, so every route ends there.
            XE.this.currentImpl().setArea(rowStart, colStart, rowEnd, colEnd);
            releaseLock();
        }

        public void setCellFormat(final EC format)
        throws OD, WG, CellException
        {
            getLock();
            XE.this.currentImpl().setCellFormat(format);
            releaseLock();
        }

        public void setColHeaderSelected(final boolean flag) {
            getLock();
            XE.this.getDefaultImpl().setColHeaderSelected(flag);
            releaseLock();
        }

        public int setEntry(final String newEntryTxt)
        throws CellException
        {
            getLock();
            try
            {
                // Wraps the text in a new entry and calls the T_2 overload, which takes the lock
                // again and requires a one-cell range.
                return setEntry(new BI.T_2(newEntryTxt));
            }
            finally {
                releaseLock();
            }
        }

        public int setEntry(final BI.T_2 newEntry)
        throws WG, CellException
        {
            getLock();
            try
            {
                XE.this.checkOnlyOneCell();
                return XE.this.currentImpl().setEntry(newEntry);
            }
            finally {
                releaseLock();
            }
        }

        public int setEntry(final BI.T_2 newEntry, final O.PI fonts)
        throws WG, CellException
        {
            getLock();
            try
            {
                XE.this.checkOnlyOneCell();
                return XE.this.currentImpl().setEntry(newEntry, fonts);
            }
            finally {
                releaseLock();
            }
        }

        public void setRowHeaderSelected(final boolean flag) {
            getLock();
            XE.this.getDefaultImpl().setRowHeaderSelected(flag);
            releaseLock();
        }

        public void setSheet(final YH sheet) {
            getLock();
            XE.this.currentImpl().setSheet(sheet);
            releaseLock();
        }

        public void setTopLeftHeaderSelected(final boolean flag) {
            getLock();
            XE.this.getDefaultImpl().setTopLeftHeaderSelected(flag);
            releaseLock();
        }

        /**
         * Writing needs exactly one area and a type with flag 40, which writeDocument() asserts.
         */
        private void checkWritable(final FF type) throws CellException
        {
            if (getAreaCount() != 1)
                throw new WG(WG.eOnlyOneArea);
            if (!type.hasFlag40())
                throw new BI.OC();
        }

        public void write(final File file, final FF type)
        throws CellException, IOException
        {
            getLock();
            checkWritable(type);
            // Goes straight to the default Impl, since the hook managers' write always throws.
            XE.this.getDefaultImpl().write(file, type);
            releaseLock();
        }

        public void write(final OutputStream out, final FF type)
        throws CellException, IOException
        {
            getLock();
            checkWritable(type);
            XE.this.getDefaultImpl().write(out, type);
            releaseLock();
        }
    }

    public IG getDefaultImpl() {
        // Created on first call and reused, so the same Impl backs every default-path call.
        return (defaultImpl == null) ? (defaultImpl = new Impl()) : defaultImpl;
    }

    final public void checkAreaIndex(final int index)
    throws RC
    {
        if (index < 0 || index >= getAreaCount())
            throw new RC();
    }

    final public void checkSheetIndex(final int index)
    throws RC
    {
        if (index < 0 || index >= getSheetCount())
            throw new RC();
    }

    /**
     * Requires exactly one area spanning one row and one column; both failures throw the same
     * exception.
     */
    final public void checkOnlyOneCell()
    throws WG
    {
        if (getAreaCount() != 1)
            throw new WG(WG.eOnlyOneCell);

        final KK area = getAreaConst(0);
        if (area.getNrRows() != 1 || area.getNrCols() != 1)
            throw new WG(WG.eOnlyOneCell);
    }

    public IG getRangeAPI() {
        // Created on first call and reused, so fromAPI() on the returned handle always gives back
        // this range.
        return (rangeApi == null) ? rangeApi = new API() : rangeApi;
    }

    /**
     * Null gives null; any handle that is not an API fails the cast.
     */
    static public XE fromAPI(final LE range) {
        return range == null ? null : ((API)range).getOwner();
    }

    static public interface Hook
    {
        public short checkRange(final XE r);

        public IG getRangeAPI();
    }
}
