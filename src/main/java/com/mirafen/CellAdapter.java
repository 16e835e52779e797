/*
 * Default adapter that builds the UI pieces a cell view needs: scrollbars, bounded-range adapters,
 * combo-box popups, edit-bar and in-cell text areas, and new panels. Its container is cast to View
 * wherever the view is needed, so it must be attached to a View. editText returns null for every
 * input.
 */
package com.mirafen;

import B.QF;

import II.B_2;
import II.CI_2;
import II.IZ;
import II.PI;
import II.P_2;

import M.OI;
import M.VI;

import R.A_2;
import R.JB;
import R.OG;
import R.PF;
import R.TJ;

import java.awt.AWTEvent;
import java.awt.event.FocusEvent;

/**
 *
 *  Default implementation of the cell adapter
 */
public class CellAdapter extends B_2 implements A_2
{
    public CellAdapter() {}

    public void convertUIEventSource(CI.K_2 event)
    {
        // Replaces the event's source in place with the object the container view maps it to.
        Object apiObject = containerView().getAPIObject(event.m_source);
        event.m_source = apiObject;
    }

    public CI.S_2 createScrollbar(boolean vertical)
    {
        CI.S_2 sb = new IZ(this.C, vertical);
        return sb;
    }

    public CI.Z_2 createBoundedRangeAdapter(CI.C_2 range)
    {
        CI.Z_2 adapter = new II.D_2(range);

        return adapter;
    }

    public String editText(String text, String input, int lines, int maxchars, int x, int y)
    {
        return null;
    }

    public JB createComboBoxPopup(TJ.View view)
    {
        return new P_2(view).m_ssPopup;
    }

    public CI_2 createEditBarTextArea(PF editBar)
    {
        return new CI_2( getGroup(), editBar);
    }

    public CI.J_2 createPanel(VI view, M.Q_2 control)
    {
        // Each new panel gets its own CellAdapter; init(view, control) runs after construction so
        // the adapter has already been attached to the panel.
        AdapterPanel panel = new AdapterPanel(new CellAdapter());
        panel.getAdapter().init(view, control);
        return panel;
    }

    public CI.D_2 createInCellTextArea(final OG bookView, final OI editable, final int formulaLength, boolean multiFont)
    {
        // After normal processing, any focus event invalidates the whole edit bar under the book
        // view's lock, when the edit bar is shown, so it redraws; exceptions are swallowed and the
        // lock is released in finally.
        PI ta = new PI(this, editable, formulaLength) {
            protected void processEvent(AWTEvent event)
            {
                super.processEvent(event);

                if(event instanceof FocusEvent)
                {
                    try
                    {
                        bookView.getLock();
                        
                        if(bookView.getBookViewInfo().isShowEditBar())
                        {
                            PF bar = bookView.getEditBar();
                            M.Z_2 adapter = bar.getAdapter();
                            bar.invalidate(0,0,adapter.getWidth(), adapter.getHeight());
                        }
                    }
                    catch(Exception e)
                    {
                    }
                    finally
                    {
                        bookView.releaseLock();
                    }
                }
            }
        };
        // The third argument is null for a plain text area; the multi-font path passes its wrapper
        // there.
        return new CI.D_2(this, ta, null);
    }

    public CI.D_2 createMultiFontTextArea(OI editable, int formulaLength, boolean multiFont)
    {
        // Only this method uses multiFont; createInCellTextArea ignores it and always builds a PI.
        if (multiFont)
        {
            II.OI ta = new II.OI(this, editable, formulaLength);
            return new CI.D_2(this, ta.getMFTextArea(), ta);
        }
        else
        {
            PI ta = new PI(this, editable, formulaLength);
            return new CI.D_2(this, ta, null);
        }
    }

    public QF getChartViewListener()
    {
        return containerView();
    }

    private View containerView()
    {
        // Throws ClassCastException if the container is not a View.
        return (View)getContainer();
    }
}
