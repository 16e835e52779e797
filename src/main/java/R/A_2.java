package R;

/**
 * Factory of the user interface parts that the application's adapter supplies.
 */
public interface A_2
{
    II.CI_2 createEditBarTextArea(PF editBar);

    CI.D_2 createInCellTextArea(OG bookView, M.OI editable, int formulaLength, boolean multiFont);

    /**
     * TJ is the drop-down control that AS makes for type 20.
     */
    JB createComboBoxPopup(TJ.View view);

    /** The application's listener of the charts of the sheet, or null. */
    B.QF getChartViewListener();
}
