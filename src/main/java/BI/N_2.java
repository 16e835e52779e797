package BI;

/**
 * Error that is reported without an error dialog.
 */
public class N_2 extends Exception
{
}
