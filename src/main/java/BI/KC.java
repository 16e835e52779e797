package BI;

public class KC
{
    public interface Strategy { }
}
