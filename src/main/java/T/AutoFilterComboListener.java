/*
 * Reacts to a choice in one column's autofilter drop-down. Entry 1 shows all rows. Entries 2 and 3
 * fire a left-button UI event at the mouse position for the top-ten or custom context. Later
 * entries apply a value, blank or non-blank condition, and afterwards the controller's undo
 * history is cleared.
 */
package T;

import R.JS;
import R.TJ;
import R.TK;

import S.WI;

import com.mirafen.CellException;

public class AutoFilterComboListener extends JS {

  private final N_2 filter;

  public AutoFilterComboListener(N_2 f, TJ.View view) {
    super(view);
    filter = f;
  }

  private A_2 getHandler() {
    return filter.N();
  }

  protected boolean I() {
    return filter.J();
  }

  public void onSelection() {
    super.onSelection();

    TJ.View view = getView();

    try {
      int selection = view.getComboBoxModel().getSelection();

      switch (selection) {
        case  1: filter.showAll();               break;
        case  2: {
          // When filter.G() is false, no event is fired and the combo is put back on entry 1
          // without counting as an internal change.
          if (filter.G()) {
            WI.Adapter adapter = view.m_fcv.getAdapter();

            if (adapter.wantsUIEvents()) {
              int col = adapter.getMouseX();
              int row = adapter.getMouseY();
              TK e =
                new TK(view.m_fcv.getController(),
                TK.eActionLBtnDown,
                TK.eContextAutoFilterTopTen,
                col, row, view.getViewRect());

              e.m_iIndex = filter.I();
              adapter.fireUIEvent(e);
            }
          } else
            // back to (All) selection
            view.getComboBoxModel().setSelection(1, false /*internalChange*/);

          break;
        }
        case  3: {
          WI.Adapter adapter = view.m_fcv.getAdapter();
          if (adapter.wantsUIEvents()) {
            int col = adapter.getMouseX();
            int row = adapter.getMouseY();

            TK e =
              new TK(view.m_fcv.getController(),
                TK.eActionLBtnDown,
                TK.eContextAutoFilterCustom,
                col, row, view.getViewRect());

            e.m_iIndex = filter.I();
            adapter.fireUIEvent(e);
          }

          break;
        }
        default: {
          int limit = getHandler().B();

          if (filter.F())     // two extra entries at end of list
            limit -= 2;

          // With getHandler().B() returning 10 and filter.F() true, limit is 8: entries 4 to 8
          // filter by value, 9 selects blanks and 10 non-blanks.
          if (selection <= limit) {
            BI.T_2 escapeString = getHandler().I(filter.M().getSelection(), false);

            // Tildes are doubled only when the text also holds a wildcard, so 'a~b*' becomes
            // 'a~~b~*' while 'a~b' is left as is.
            if (escapeString.findChar(0, '*') > -1 || escapeString.findChar(0, '?') > -1)
              escape(escapeString, '~');

            escape(escapeString, '*');
            escape(escapeString, '?');

            filter.I((short) 2, escapeString.toString());
          } else if (selection == limit+1) // (Blanks)
            filter.I((short) 2, null);
          else // (NonBlanks)
            filter.I((short) 5, null);

          break;
        }
      }

    } catch (CellException e) {
      view.showError(e);
    }

    // Runs on every branch, even after a CellException was shown.
    view.getController().clearUndoableEdits();
  }

  private static void escape(BI.T_2 escapeString, char tilde) {
    // j steps past each matched character, so the next search starts behind it and no tilde is
    // matched twice.
    for (int j = -1; (j = escapeString.findChar(j+1, tilde)) > -1; j++)
      escapeString.insert('~', j); // escape the escape character
  }

}
