package BI;

/**
 * Result of the "new instance" step of a copy: every copyable object is one, so that the object
 * that newInstance(EI) or clone(EI) hands back can be cast to its own class by the caller.
 */
public interface MB
{
}
