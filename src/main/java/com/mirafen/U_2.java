package com.mirafen;

/**
 * The default UI listener of a View, installed for the View's life.
 */
public class U_2 implements CI.L_2
{
    protected View view;

    public U_2(View view)
    {
        this.view = view;
    }

    public void destroy()
    {
        // Drops the view reference; subclass code reading view afterwards gets null.
        view = null;
    }
}
