package BI;

/**
 * Error raised while a pivot table is attached or rebound to a pivot cache.
 */
public class PC extends Exception
{
}
