package BI;

import java.lang.reflect.Field;

/**
 * Copyable base with protected hooks: B(EI) makes the new instance (usually through a copy
 * constructor), Z(II_2, EI) copies the source's state into it. Subclasses call super.Z last or
 * first as their state requires.
 */
public abstract class FJ implements MB, II_2, SJ, Cloneable
{
    protected FJ()
    {
    }

    /**
     * Copy constructor: FJ holds no state, so there is nothing to take from the source.
     */
    protected FJ(FJ src, EI ei)
    {
    }

    /**
     * Makes the object that becomes the copy of this one. The default is a field by field
     * duplicate; subclasses with state make it through their copy constructor.
     */
    protected MB B(EI ei)
    {
        try {
            return (MB)super.clone();
        } catch (CloneNotSupportedException e) {
            // FJ is Cloneable, so Object.clone always succeeds here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the state of the source into this object. FJ holds no state of its own.
     */
    protected void Z(II_2 src, EI ei)
    {
    }

    public MB newInstance(EI ei)
    {
        // The public entry points delegate to the protected hooks, so subclasses override B and Z
        // rather than these.
        return B(ei);
    }

    public void copy(II_2 src, EI ei)
    {
        // Without a context, a temporary one is taken for this single copy and released
        // afterwards.
        if (ei == null) {
            EI tmp = EI.getCopyInfo();
            Z(src, tmp);
            tmp.release();
        } else {
            Z(src, ei);
        }
    }

    /**
     * Records the given object as the copy of this one in the context.
     */
    public void setDstCopy(MB copy, EI ei)
    {
        ei.setDstCopy(this, copy);
    }

    /**
     * 0 when the other object is equal to this one, otherwise non-zero. Without state of its
     * own, an FJ is only equal to itself.
     */
    public int compare(II_2 other, EI ei)
    {
        // Identity is the only equality here; subclasses with state compare that state instead.
        return other == this ? 0 : 1;
    }

    /**
     * Resets the state of this object. FJ holds no state of its own.
     */
    public void clear()
    {
    }

    /**
     * An object that lives inside an outer object (an inner class instance, such as an adapter
     * the outer object hands out). It has no state of its own: its copy is the corresponding
     * object of the outer object's copy, which fromOuter picks.
     */
    public static abstract class InnerAdapter extends FJ
    {
        protected InnerAdapter()
        {
        }

        /**
         * The object of the given outer object that corresponds to this one.
         */
        protected abstract Object fromOuter(Object outer);

        /**
         * The enclosing instance of this inner object.
         */
        private Object outer()
        {
            // Walks up from the concrete class, because the synthetic field may be declared on a
            // superclass below InnerAdapter.
            for (Class<?> c = getClass(); c != null && c != InnerAdapter.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // The compiler keeps the enclosing instance in a synthetic field.
                    if (f.isSynthetic() && f.getName().startsWith("this$")) {
                        try {
                            // The synthetic field is not accessible by default.
                            f.setAccessible(true);
                            return f.get(this);
                        } catch (ReflectiveOperationException | RuntimeException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
            // Reached for static nested or top-level subclasses, which hold no enclosing instance.
            throw new IllegalStateException(getClass().getName() + " has no enclosing instance");
        }

        /**
         * The corresponding object of the outer object's copy; the outer object is copied if it
         * has no copy yet.
         */
        protected MB B(EI ei)
        {
            return (MB)fromOuter(AC.clone(outer(), ei));
        }

        /**
         * The corresponding object of the outer object's copy if the outer object was copied,
         * otherwise this object.
         */
        public Object getDstCopy(EI ei)
        {
            Object outer = outer();
            Object outerCopy = AC.getDstCopy(outer, ei);
            // Identity test: an outer object that was not copied stands for itself.
            return outerCopy == outer ? this : fromOuter(outerCopy);
        }
    }
}
