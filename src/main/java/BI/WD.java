package BI;

/**
 * Document (load) context handed through the reading of sheets, views and drawings.
 */
public class WD
{
}
