package BI;

/**
 * Thrown by an operation that this kind of object does not support.
 */
public class MF extends UnsupportedOperationException
{
    /**
     * No message is set; the exception class itself names the failure.
     */
    public MF()
    {
    }
}
