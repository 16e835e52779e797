package BI;

/**
 * Error raised while printing.
 */
public class HF extends Exception
{
}
