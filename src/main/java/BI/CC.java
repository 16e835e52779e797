package BI;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The group: the context that books, views and charts working together share. It holds the lock
 * that serializes their use (reentrant: each getLock is matched by a releaseLock), its members,
 * the locales with the locale info and locale objects (string bundles, weight tables) made for
 * them, a pool of string parsers and the request queue.
 * <p>
 * A group may carry a name; books that set the name of another living group move into it.
 */
public class CC
{
    /** Flag of getBasicLocaleInfo(int): separators and format locale of the neutral notation. */
    private static final int NEUTRAL_FORMAT = 0x20000000;
    /** Flag of getBasicLocaleInfo(int): UI locale of the neutral notation. */
    private static final int NEUTRAL_UI = 0x40000000;

    /** The living groups that carry a name. */
    private static final ArrayList<WeakReference<CC>> s_namedGroups = new ArrayList<WeakReference<CC>>();

    private final ReentrantLock m_lock = new ReentrantLock();
    private final ArrayList<KB> m_members = new ArrayList<KB>();
    private final int m_lcidUI;
    private final int m_lcidFormat;
    private String m_sName;

    /** Locale objects made for this group's locales. */
    private final ArrayList<JB> m_localeObjs = new ArrayList<JB>();
    /** Values of the JC keys. */
    private final Map<JC, Object> m_groupValues = new HashMap<JC, Object>();
    /** Parsers handed back with release, ready for the next getStringParser. */
    private final ArrayList<XJ> m_freeParsers = new ArrayList<XJ>();
    private OJ m_comparator;
    private CS m_threadPool;

    /**
     * A group in the default locales of the program.
     */
    public CC()
    {
        DB.setDefaultLocaleInfoFactory();
        m_lcidUI = DB.getDefault();
        m_lcidFormat = DB.getDefaultFormat();
    }

    // ---------------------------------------------------------------------------------------
    // lock

    public void getLock()
    {
        m_lock.lock();
    }

    public void releaseLock()
    {
        // Throws IllegalMonitorStateException when the calling thread does not hold the lock.
        m_lock.unlock();
    }

    /** Nothing registers to run when the lock is released, so there is nothing to unhook. */
    public void removeReleaseLockListener(Object listener)
    {
    }

    /**
     * Whether the calling thread holds the lock.
     */
    public boolean hasLock()
    {
        return m_lock.isHeldByCurrentThread();
    }

    /**
     * Releases every hold of the calling thread on the lock and returns their number, for
     * rewindLock.
     */
    public int unwindLock()
    {
        // Zero when the thread holds no lock; then nothing is released, and rewindLock(0) takes
        // nothing.
        int count = m_lock.getHoldCount();
        for (int i = 0; i < count; i++) {
            m_lock.unlock();
        }
        return count;
    }

    /**
     * Takes the lock count times, as handed back by unwindLock.
     */
    public void rewindLock(int count)
    {
        for (int i = 0; i < count; i++) {
            m_lock.lock();
        }
    }

    /**
     * Throws when the calling thread was interrupted (long runs check it now and then).
     */
    public void checkForInterrupt() throws InterruptedException
    {
        // Thread.interrupted clears the interrupt flag; the exception carries it on.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }

    // ---------------------------------------------------------------------------------------
    // members and name

    /**
     * Adds the member; it leaves the group it was in.
     */
    public void add(KB member)
    {
        CC old = member.getGroup();
        // Already a member: returning here keeps the list free of a second entry.
        if (old == this) {
            return;
        }
        // The member leaves the old group before joining, so it is never listed in two groups.
        if (old != null) {
            old.removeMember(member);
        }
        synchronized (m_members) {
            m_members.add(member);
        }
        member.setGroup(this);
    }

    public void remove(KB member)
    {
        if (removeMember(member)) {
            member.setGroup(null);
        }
    }

    private boolean removeMember(KB member)
    {
        synchronized (m_members) {
            return m_members.remove(member);
        }
    }

    public String getName()
    {
        return m_sName;
    }

    /**
     * Names the group of the member. When another living group carries the name already, the
     * member moves into that group (taking the holds of the calling thread on the lock along);
     * otherwise this group takes the name.
     */
    public void setName(String name, KB member)
    {
        CC target;
        synchronized (s_namedGroups) {
            target = findNamedGroup(name);
            // The name is kept when no other living group has it. A group is listed only when its
            // first name is set.
            if (target == null || target == this) {
                if (m_sName == null && name != null) {
                    // Weak, so the list never keeps a group alive; findNamedGroup drops the
                    // cleared entries.
                    s_namedGroups.add(new WeakReference<CC>(this));
                }
                m_sName = name;
                return;
            }
        }
        // All holds on this lock are released before the target lock is taken, so the thread never
        // holds two group locks at once. The same count is then taken on the target, the member's
        // group from now on.
        int holds = unwindLock();
        target.getLock();
        try {
            target.add(member);
        } finally {
            target.releaseLock();
            target.rewindLock(holds);
        }
    }

    /**
     * Callers hold the s_namedGroups lock, because the search also removes cleared references from
     * the list.
     */
    private static CC findNamedGroup(String name)
    {
        if (name == null) {
            return null;
        }
        for (Iterator<WeakReference<CC>> it = s_namedGroups.iterator(); it.hasNext();) {
            CC group = it.next().get();
            if (group == null) {
                it.remove();
            } else if (name.equals(group.m_sName)) {
                return group;
            }
        }
        return null;
    }

    /**
     * Title of the messages shown to the user: the name of the group.
     */
    public String getApplicationName()
    {
        // Never null: a group without a name gives an empty title.
        return (m_sName != null) ? m_sName : "";
    }

    // ---------------------------------------------------------------------------------------
    // locales

    public int getUILocale()
    {
        return m_lcidUI;
    }

    public int getFormatLocale()
    {
        return m_lcidFormat;
    }

    /**
     * The code page of the group's format locale.
     */
    public short getCodePage()
    {
        return DB.getCodePage(m_lcidFormat);
    }

    public E_2 getBasicLocaleInfo()
    {
        return getBasicLocaleInfo(0);
    }

    /**
     * Basic locale info; flag 0x20000000 gives the neutral separators and format locale (the
     * notation of files and of the API), flag 0x40000000 the neutral UI locale.
     */
    public E_2 getBasicLocaleInfo(int flags)
    {
        // Other bits of flags are ignored.
        int lcidFormat = ((flags & NEUTRAL_FORMAT) != 0) ? DB.LCID_NEUTRAL : m_lcidFormat;
        int lcidUI = ((flags & NEUTRAL_UI) != 0) ? DB.LCID_NEUTRAL : m_lcidUI;
        return DB.getBasicLocaleInfo(lcidFormat, lcidUI);
    }

    public KZ getExtendedLocaleInfo()
    {
        return getExtendedLocaleInfo(m_lcidFormat, m_lcidUI);
    }

    public KZ getExtendedLocaleInfo(int lcidFormat, int lcidUI)
    {
        return DB.getExtendedLocaleInfo(lcidFormat, lcidUI);
    }

    /**
     * The locale object of the type made for the two locales, or null.
     */
    public JB getLocaleObj(int objType, int lcidFormat, int lcidUI)
    {
        // The first match wins; addLocaleObj does not check for an existing one.
        synchronized (m_localeObjs) {
            for (int i = 0; i < m_localeObjs.size(); i++) {
                JB obj = m_localeObjs.get(i);
                if (obj.m_nObjType == objType && obj.isFor(lcidFormat, lcidUI)) {
                    return obj;
                }
            }
        }
        return null;
    }

    public void addLocaleObj(JB obj)
    {
        synchronized (m_localeObjs) {
            m_localeObjs.add(obj);
        }
    }

    /**
     * The value of the key in this group, made by the key on first request.
     */
    Object getGroupValue(JC key)
    {
        synchronized (m_groupValues) {
            // containsKey rather than a null check, since null is a value that is kept.
            if (m_groupValues.containsKey(key)) {
                return m_groupValues.get(key);
            }
        }
        // made outside the lock: making it may ask for other values
        Object value = key.initialValue(this);
        // Another thread may have stored a value meanwhile. The first stored wins, so initialValue
        // may run more than once for a key, but all callers see one value.
        synchronized (m_groupValues) {
            if (m_groupValues.containsKey(key)) {
                return m_groupValues.get(key);
            }
            m_groupValues.put(key, value);
            return value;
        }
    }

    // ---------------------------------------------------------------------------------------
    // strings

    /**
     * A parser of the group; hand it back with release.
     */
    public XJ getStringParser()
    {
        synchronized (m_freeParsers) {
            int n = m_freeParsers.size();
            if (n > 0) {
                // The parser handed back last is reused first; the pool has no size limit.
                return m_freeParsers.remove(n - 1);
            }
        }
        // When none is free a new parser is made; it joins the pool once released.
        return new XJ(this);
    }

    /**
     * A parser of the group set to the text; hand it back with release.
     */
    public XJ getStringParser(String text)
    {
        XJ parser = getStringParser();
        // A reused parser keeps its old state until init sets the new text.
        parser.init(text);
        return parser;
    }

    /**
     * A parser of the group set to the text of the buffer; hand it back with release.
     */
    public XJ getStringParser(T_2 text)
    {
        return getStringParser(text.toString());
    }

    public void release(XJ parser)
    {
        if (parser != null) {
            synchronized (m_freeParsers) {
                m_freeParsers.add(parser);
            }
        }
    }

    public OJ getStringComparator()
    {
        // Made once per group, on first request.
        synchronized (this) {
            if (m_comparator == null) {
                m_comparator = DB.getStringComparator(this);
            }
            return m_comparator;
        }
    }

    /**
     * Compares two texts ignoring case, by the group's comparator; null equals only null.
     */
    public boolean equalsIgnoreCase(String a, String b)
    {
        if (a == null || b == null) {
            return a == b;
        }
        return getStringComparator().compare(a.toCharArray(), a.length(), b.toCharArray(), b.length(), true) == 0;
    }

    /**
     * Appends the number as text: up to 15 significant digits, without trailing zeros, in
     * scientific notation (1.5E+20) when very large or small, with the given decimal separator.
     */
    public void append(double number, T_2 text, char decimalSeparator)
    {
        // BigDecimal cannot hold NaN or infinities; they appear as "NaN", "Infinity" or
        // "-Infinity".
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            text.append(Double.toString(number));
            return;
        }
        // Also catches -0.0, so it prints as "0".
        if (number == 0) {
            text.append('0');
            return;
        }
        // new BigDecimal(double) holds the exact binary value, and rounding to 15 digits drops its
        // noise: 0.1 is 0.1000000000000000055511... and becomes 0.1.
        BigDecimal value = new BigDecimal(number).round(new MathContext(15)).stripTrailingZeros();
        // exponent of the first significant digit
        int exponent = value.precision() - value.scale() - 1;
        String s;
        if (exponent >= -9 && exponent < 15) {
            s = value.toPlainString();
        } else {
            // 1.5E20 moved left 20 places gives 1.5, so s is "1.5E+20"; likewise 1E-10 gives
            // "1E-10".
            BigDecimal mantissa = value.movePointLeft(exponent).stripTrailingZeros();
            s = mantissa.toPlainString() + ((exponent < 0) ? "E-" : "E+")
                + ((Math.abs(exponent) < 10) ? "0" : "") + Math.abs(exponent);
        }
        text.append(s.replace('.', decimalSeparator));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * The request queue of the group, made on first use.
     */
    public CS getThreadPool()
    {
        synchronized (this) {
            if (m_threadPool == null) {
                m_threadPool = new CS("group requests");
            }
            return m_threadPool;
        }
    }
}
