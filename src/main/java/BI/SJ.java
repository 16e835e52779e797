package BI;

/**
 * An object held by a lazy holder (RD): created on first use and copied or disposed with it.
 */
public interface SJ
{
}
