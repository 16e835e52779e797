package BI;

/**
 * Owner of a number format part (JD): the cell format of a range.
 */
public interface LZ
{
}
