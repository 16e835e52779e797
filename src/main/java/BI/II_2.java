package BI;

/**
 * A copyable object, as seen by the copy framework: the source of a copy, and the object that the
 * generic helpers in AC and the array strategies copy through a copy context.
 */
public interface II_2
{
    /**
     * Makes the object that will become the copy of this one in the context.
     */
    MB newInstance(EI ei);

    /**
     * Copies the state of the source into this object.
     */
    void copy(II_2 src, EI ei);

    /**
     * Returns the copy of this object in the context, making it if there is none yet.
     */
    MB clone(EI ei);

    /**
     * Returns the copy of this object in the context if one was made, otherwise this object.
     */
    Object getDstCopy(EI ei);
}
