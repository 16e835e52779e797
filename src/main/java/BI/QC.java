package BI;

/**
 * Error raised while reading a file.
 */
public class QC extends Exception
{
}
