/*
 * Supplies resource strings by number for one locale at a time. resourceNames lists the resource
 * identifiers, and getResourceData maps a number to an index in localeStrings, returning null for
 * a negative index. getResources finds the instance for a locale in three steps: the calling
 * context's locale objects, then a shared static cache, and finally a new instance. The new
 * instance is stored in both places, so later calls for the same locale reuse it.
 */
package R;

import BI.DB;

public class AG extends BI.JF implements BI.JF.UIClassGroup
{
    //------------------------------------------------------------------------------

    public AG()
    {
        super(createLocalizedInstance);
    }

    protected static final String[] resourceNames = new String[] {
            "rscCorruptFile",
            "rscUnexpectedEOF",
            "rscUnsupportedExcelFeature",
            "",
            "rscUnableToOverwrite",
            "rscUnsupportedOldFileFormat",
            "rscUnableToReadBook",
            "rscUnlocatedError",
            "rscUnlocatedErrorNoSource",
            "rscDuplicateSheetName",
            "rscDuplicateCodeName",
            "rscFreezePanesConflict",
            "rscLockedCells",
            "rscSheetIsProtected",
            "rscPartialMergedCell",
            "rscPartialArrayFormula",
            "rscNoMultipleSheets",
            "",
            "rscInsertShiftOffWorkbook",
            "rscOnlyOneArea",
            "rscPasteOverflowsSheet",
            "rscBadExtractRange",
            "rscReportPreviewException",
            "rscBookIsProtected",
            "",
            "rscValidationFailed",
            "rscOnlyOneCell",
            "rscLastSheet",
            "rscCopyPasteOverlap",
            "rscIllegalRange",
            "rscDuplicateObjectName",
            "rscErrorInvalidObjectType",
            "rscNoFormulaWithValidationRule",
            "rscValidationRuleFailed",
            "rscBadValidationRule",
            "rscInvalidSheetName",
            "rscInvalidCodeName",
            "rscNoSingleRowColumnSource",
            "rscMissingRowFieldName",
            "rscMissingColumnFieldName",
            "rscInvalidSourceReference",
            "rscMatrixScriptError",
            "rscBadOrMissingExcelTemplate",
            "rscOdaNotConfigured",
            "rscSheetsMustBeAdjacent",
            "rscCannotDeleteLastSheet",
            "rscAutoFillItems1",
            "rscAutoFillItems2",
            "rscAutoFillItems3",
            "rscAutoFillItems4",
            "rscAutoFillItems5",
            "rscAutoFillItems6",
            "rscAutoFillItems7",
            "rscAutoFillItems8",
            "rscAutoFillItems9",
            "rscAutoFillItems10",
            "rscAutoFillItems11",
            "rscAutoFillItems12",
            "rscUnsupportedSheetType",
            "rscUnsupportedVBModule",
            "rscUnsupportedMacroSheet",
            "rscHiddenFormat",
            "rscCaptionHeaderText",
            "rscConfirmClearSelectedCells",
            "rscCaptionClearSelectedCells",
            "rscConfirmClearSelectedObjects",
            "rscCaptionClearSelectedObjects",
            "rscCaptionCellText",
            "rscCopyFormatsOverlappingRanges",
            "rscCopyingFormatsNewCells",
            "rscCaptionFormatPainter",
            "rscSheetNamePrompt",
            "rscMoveSheet",
            "rscCopySheet",
            "rscInsertWorksheet",
            "rscRenameSheet",
            "rscNoScriptOnRootSection",
            "rscNoScriptOnLeafSection",
            "rscNoScriptOnMultipleSections",
            "rscNoSectionSelected",
            "rscAutoFilterAll",
            "rscAutoFilterTop10",
            "rscAutoFilterCustom",
            "rscAutoFilterBlanks",
            "rscAutoFilterNonBlanks",
            "rscObjButtonText",
            "rscObjCheckBoxText",
            "rscObjRadioButtonText",
            "rscDefaultPrintHeader",
            "rscDefaultPrintFooter",
            "rscUndoEdit",
            "rscUndoEntry",
            "rscUndoArrayFormulaEntry",
            "rscUndoRowHeight",
            "rscUndoColumnWidth",
            "rscUndoFillRange",
            "rscUndoFillDown",
            "rscUndoFillRight",
            "rscUndoCopyRange",
            "rscUndoMoveRange",
            "rscUndoClearRange",
            "rscUndoFormatCells",
            "rscUndoCreateObject",
            "rscUndoEditObject",
            "rscUndoDeleteObject",
            "rscUndoEditSection",
            "",
            "rscEditCopy",
            "rscEditPaste",
            "rscEditPasteSpecial",
            "rscRange",
            "rscHeader",
            "rscDetail",
            "rscFooter",
            "",
            "rscParameter",
    };

    protected static final String[] emptyStrings = new String[] {};

    //------------------------------------------------------------------------------
    private static final String[] localeStrings = new String[] {
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
            "", "", "", "", "", "",
    };

    /**
     * Serves as the constructor argument and as the key under which contexts store this class's
     * locale objects.
     */
    private static int createLocalizedInstance = I();

    @Override
    public String getResourceData(int number)
    {
        // A negative index from the mapping returns null instead of indexing the array.
        int index = I(number,0x40000000);
        return index >= 0 ? localeStrings[index] : null;
    }

    //------------------------------------------------------------------------------

    private static BI.SB localeCache = new BI.SB(4);

    //------------------------------------------------------------------------------

    public static AG getResources(BI.CC cxt)
    {
        // A null context gives lcid 0, which the overload below replaces with the default locale.
        return getResources(cxt, cxt != null ? cxt.getUILocale() : 0);
    }

    public static AG getResources(BI.CC cxt, /*sysid*/int lcid)
    {
        if(lcid == 0)
            lcid = DB.getDefault();

        // Fast path: the context's own locale object, without taking the shared lock.
        BI.JB obj = cxt != null ?
                cxt.getLocaleObj(createLocalizedInstance, 0, lcid) : null;

        AG l;

        if(obj == null)
        {
            // Locking the shared cache makes creation and insertion for one locale happen once,
            // even when several threads miss the context lookup together.
            synchronized(localeCache)
            {
                // check cache as may have been created since
                obj = localeCache.get(0, lcid);

                if(obj == null)
                {
                    try
                    {
                        // Any Throwable, including Errors, falls back to a plain instance. A
                        // lookup then still gets an object, though not a localized one.
                        l = (AG)F.createLocalizedInstance(
                                AG.class,
                                lcid);
                    }
                    catch(Throwable t)
                    {
                        // fall back to an instance without localized strings
                        l = new AG();
                    }

                    // The resolved locale is recorded on the instance before the instance is
                    // cached.
                    l.m_lcidUI = lcid;

                    localeCache.add(l);
                }
                else
                    l = (AG)obj;
            }

            // Registering with the context lets the next call for this locale take the fast path,
            // whether the instance was just created or came from the shared cache.
            if(cxt != null)
                cxt.addLocaleObj(l);
        }
        else
            l = (AG)obj;

        return l;
    }
}
