package BI;

/**
 * Static copy helpers for fields that may be null or may hold objects that are not copyable.
 * Objects that are not copyable (strings, numbers, other values) are taken as they are.
 */
public class AC
{
    private AC()
    {
    }

    /**
     * The copy of obj in the context if one was made, otherwise obj itself.
     */
    public static Object getDstCopy(Object obj, EI ei)
    {
        // Without a context there is no record of copies, so obj stands for itself.
        if (obj == null || ei == null) {
            return obj;
        }
        if (obj instanceof II_2) {
            // Copyable objects answer from their own record in the context.
            return ((II_2)obj).getDstCopy(ei);
        }
        // Values have no copy of their own unless one was recorded for them.
        return ei.hasDstCopy(obj) ? ei.getDstCopy(obj) : obj;
    }

    /**
     * The copy of obj in the context, made now if there is none yet.
     */
    public static Object clone(Object obj, EI ei)
    {
        if (obj == null) {
            return null;
        }
        if (obj instanceof II_2) {
            // Copyable objects make their copy through their own clone in this context.
            return ((II_2)obj).clone(ei);
        }
        if (obj instanceof Object[]) {
            Object[] src = (Object[])obj;
            // The new array keeps the source's component type, so a String[] stays a String[]. All
            // its slots are null, so copy gives each one clone(s, ei).
            Object[] dst = (Object[])java.lang.reflect.Array.newInstance(
                src.getClass().getComponentType(), src.length);
            copy(src, dst, ei);
            return dst;
        }
        return getDstCopy(obj, ei);
    }

    /**
     * A copy of an int array, or null for null.
     */
    public static int[] clone(int[] array)
    {
        return array == null ? null : (int[])array.clone();
    }

    /**
     * Copies the state of src into dst. Arrays are copied element by element: an element is
     * copied into the destination element of the same class, otherwise the destination slot gets
     * the copy of the source element.
     */
    public static void copy(Object src, Object dst, EI ei)
    {
        // Null on either side, or the same object, leaves dst as it is.
        if (src == null || dst == null || src == dst) {
            return;
        }
        // RD is tested first so that RD's own copy(RD, EI) is used; src must then be an RD too.
        if (dst instanceof RD) {
            ((RD)dst).copy((RD)src, ei);
        } else if (dst instanceof II_2) {
            ((II_2)dst).copy((II_2)src, ei);
        } else if (dst instanceof Object[]) {
            Object[] from = (Object[])src;
            Object[] to = (Object[])dst;
            // Only the shorter length is copied, e.g. 3 into 5 leaves slots 3 and 4 untouched.
            int n = Math.min(from.length, to.length);
            for (int i = 0; i < n; i++) {
                Object s = from[i];
                Object d = to[i];
                // A destination element of the same class is copied in place and recorded as the
                // copy of s, so later lookups of s find it; an existing record is kept.
                if (s instanceof II_2 && d != null && d != s && d.getClass() == s.getClass()) {
                    if (ei != null && !ei.hasDstCopy(s)) {
                        ei.setDstCopy(s, d);
                    }
                    ((II_2)d).copy((II_2)s, ei);
                } else {
                    // Otherwise the slot is replaced: by the copy of s, by s itself for a value,
                    // or by null for null.
                    to[i] = clone(s, ei);
                }
            }
        }
    }

    /**
     * The new-instance step for obj: the object that will become its copy, recorded as such in
     * the context. Not copyable objects are their own copy.
     */
    public static Object newInstance(Object obj, EI ei)
    {
        if (!(obj instanceof II_2)) {
            return obj;
        }
        MB dst = ((II_2)obj).newInstance(ei);
        // The record is written only when the context does not already map obj to this copy.
        if (ei != null && ei.getDstCopy(obj) != dst) {
            ei.setDstCopy(obj, dst);
        }
        return dst;
    }
}
