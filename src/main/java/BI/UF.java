package BI;

/**
 * A client whose copies are tracked in a copy context: drawing clients, views and containers that
 * other objects borrow. The copy of a borrowing object is attached to the copy of its client.
 */
public interface UF
{
    /**
     * Whether a copy of this client exists in the context.
     */
    boolean hasDstCopy(EI ei);

    /**
     * The copy of this client in the context.
     */
    UF getDstCopy(EI ei);

    /**
     * Records the given client as the copy of this one in the context.
     */
    void setDstCopy(UF copy, EI ei);
}
