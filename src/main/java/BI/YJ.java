package BI;

/**
 * Key of a token looked up in a token table.
 */
public class YJ
{
}
