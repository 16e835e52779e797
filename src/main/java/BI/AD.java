package BI;

import com.mirafen.CellException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;

/**
 * Simplest copyable base: subclasses make their copy in newInstance(EI) (usually through a copy
 * constructor) and copy their state in copy(II_2, EI). Also holds static utilities, among them the
 * error throwers that subclasses call.
 */
public abstract class AD implements MB, II_2, Cloneable
{
    public AD()
    {
    }

    /**
     * Copy constructor: AD holds no state, so there is nothing to take from the source.
     */
    public AD(AD src, EI ei)
    {
    }

    /**
     * Makes the object that becomes the copy of this one. Subclasses with state of their own make
     * it through their copy constructor; the default is a field by field duplicate.
     */
    public MB newInstance(EI ei)
    {
        try {
            // Object.clone is shallow: reference fields are shared with the copy until copy()
            // replaces them.
            return (MB)super.clone();
        } catch (CloneNotSupportedException e) {
            // AD is Cloneable, so Object.clone always succeeds here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies the state of the source into this object. AD holds no state of its own.
     */
    public void copy(II_2 src, EI ei)
    {
    }

    /**
     * 0 when the other object is equal to this one, otherwise non-zero. Without state of its
     * own, an AD is only equal to itself.
     */
    public int compare(II_2 other)
    {
        // Any other instance, even of the same class with the same state, counts as different.
        return other == this ? 0 : 1;
    }

    /**
     * Resets the state of this object. AD holds no state of its own.
     */
    public void clear()
    {
    }

    /**
     * Deletes the named file; a file that cannot be deleted is left as it is.
     */
    public static void deleteFile(String fileName)
    {
        new File(fileName).delete();
    }

    /**
     * Sets count bytes of the array, starting at offset, to value.
     */
    public static void memset(byte[] array, int offset, int count, byte value)
    {
        // Fills offset to offset + count - 1; a range past the array end or before 0 throws
        // ArrayIndexOutOfBoundsException, a negative count IllegalArgumentException.
        Arrays.fill(array, offset, offset + count, value);
    }

    /**
     * Makes an instance of the class through its public constructor that accepts the arguments.
     * Returns null when there is no such constructor or the instance cannot be made.
     */
    public static Object getInstance(Class cls, Object[] args)
    {
        // null args looks for the no-argument constructor.
        Object[] a = args != null ? args : new Object[0];
        // Public constructors only. Their order from reflection is unspecified, and the first that
        // fits is used.
        for (Constructor<?> c : cls.getConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length != a.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < types.length && fits; i++) {
                // A null argument fits any reference parameter but no primitive. A primitive
                // parameter is matched through its wrapper, with no widening: an Integer fits int
                // but not long.
                fits = a[i] == null ? !types[i].isPrimitive() : box(types[i]).isInstance(a[i]);
            }
            if (fits) {
                try {
                    return c.newInstance(a);
                } catch (ReflectiveOperationException e) {
                    // A constructor that fails yields null; the remaining constructors are not
                    // tried.
                    return null;
                }
            }
        }
        return null;
    }

    private static Class<?> box(Class<?> type)
    {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        // Only char is left, since void is never a parameter type.
        return Character.class;
    }

    /**
     * Throws the error with the given code.
     */
    public static void throwSXException(short code) throws CellException
    {
        throw new CellException(code);
    }

    /**
     * Throws the error for an argument out of its range.
     */
    public static void throwBadArgument() throws OC
    {
        GD.throwBadArgument();
    }

    /**
     * Throws the general error for an operation that is not possible on this object.
     */
    public static void throwGeneral() throws OC
    {
        throw new OC(OC.eGeneric);
    }
}
