package BI;

/**
 * Link of a chain of exceptions raised while reading a file that could be recovered; the
 * exception it stands for is its cause.
 */
public class XD extends Exception
{
}
