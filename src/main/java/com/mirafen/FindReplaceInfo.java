package com.mirafen;

import R.KK;
import R.RI;
import R.VG;
import R.YH;

/**
 * Find and replace over a range of sheets (or over the selection), and the cell of the last hit.
 * The cells are searched sheet by sheet, by rows (or by columns), as the flags say.
 */
public class FindReplaceInfo
{
    /** Flag: upper and lower case must match. */
    public static final int eMatchCase = 1;
    /** Flag: the text must be the whole cell, not a part of it. */
    public static final int eEntireCell = 2;
    /** Flag: search column by column instead of row by row. */
    public static final int eByColumns = 4;
    /** Flag: search the entries (formulas as typed) instead of the values shown. */
    public static final int eFormulas = 8;
    /** Flag of replace: replace every hit in the range, not only the current one. */
    public static final int eReplaceAll = 16;

    private final RI book;
    private final int sheet1, row1, col1, sheet2, row2, col2;
    private int sheet, row, col;

    public FindReplaceInfo(RI book, int sheet1, int row1, int col1, int sheet2, int row2, int col2)
    {
        this.book = book;
        this.sheet1 = sheet1;
        this.row1 = row1;
        this.col1 = col1;
        this.sheet2 = sheet2;
        this.row2 = row2;
        this.col2 = col2;
        sheet = sheet1;
        row = row1;
        col = col1;
    }

    /**
     * The selection's areas on its sheet (the whole sheet when one cell is selected); the search
     * goes on from its active cell.
     */
    public FindReplaceInfo(VG selection)
    {
        YH s = selection.getSheet();
        book = s.getBook();
        sheet1 = sheet2 = sheet = s.getSheetNumber();
        // Start at the last row and column and at 0, so the first area sets every bound.
        int r1 = 1048575, c1 = 16383, r2 = 0, c2 = 0;
        for (int i = 0; i < selection.getAreaCount(); i++) {
            KK a = selection.getAreaConst(i);
            r1 = Math.min(r1, a.getRow1());
            c1 = Math.min(c1, a.getCol1());
            r2 = Math.max(r2, a.getRow2());
            c2 = Math.max(c2, a.getCol2());
        }
        // No selection, or one cell: the whole sheet is searched. Several areas give their
        // bounding box, so cells between the areas are searched too.
        if (selection.getAreaCount() == 0 || (r1 == r2 && c1 == c2)) {
            r1 = c1 = 0;
            r2 = 1048575;
            c2 = 16383;
        }
        row1 = r1;
        col1 = c1;
        row2 = r2;
        col2 = c2;
        row = selection.getActiveRow();
        col = selection.getActiveCol();
    }

    public int getSheet()
    {
        return sheet;
    }

    public int getRow()
    {
        return row;
    }

    public int getCol()
    {
        return col;
    }

    /**
     * Finds the text: from the start of the range when first, else from the current cell, which is
     * skipped when next. The hit becomes the current cell.
     *
     * @return this, or null when there is no more hit
     */
    public FindReplaceInfo find(String text, int flags, boolean first, boolean next)
    {
        if (first) {
            sheet = sheet1;
            row = row1;
            col = col1;
        }
        // skip passes over only the first cell visited, so next does not find the current hit
        // again.
        boolean skip = next;
        boolean byCols = (flags & eByColumns) != 0;
        for (; sheet <= sheet2; sheet++) {
            YH s = book.getSheet(sheet);
            // The range is cut to the sheet's last used row and column. Empty cells past them are
            // never visited.
            int lastRow = Math.min(row2, s.getLastRow());
            int lastCol = Math.min(col2, s.getLastCol());
            // outer and inner stand for rows and columns, or columns and rows
            int outer = byCols ? col : row, inner = byCols ? row : col;
            int outerEnd = byCols ? lastCol : lastRow, innerEnd = byCols ? lastRow : lastCol;
            int innerStart = byCols ? row1 : col1;
            for (; outer <= outerEnd; outer++, inner = innerStart) {
                for (; inner <= innerEnd; inner++) {
                    int r = byCols ? inner : outer, c = byCols ? outer : inner;
                    // A cell of type 0 is empty and never matches, not even an empty text.
                    if (skip) {
                        skip = false;
                    } else if (s.getType(r, c) != 0 && matches(cellText(s, r, c, flags), text, flags) >= 0) {
                        row = r;
                        col = c;
                        return this;
                    }
                }
            }
            // A following sheet is searched from the start of the range, with nothing skipped.
            row = row1;
            col = col1;
            skip = false;
        }
        // With no further hit, the current cell is left at the range start on the last sheet, not
        // past it.
        sheet = sheet2;
        return null;
    }

    /**
     * Replaces the text in the current cell, when it has it, or in every cell of the range.
     *
     * @return whether a cell was changed
     */
    public boolean replace(String text, String replacement, int flags) throws CellException
    {
        if ((flags & eReplaceAll) == 0) {
            return replaceHere(text, replacement, flags);
        }
        boolean done = false;
        // The first find starts at the range start; each later one skips the cell just replaced.
        for (FindReplaceInfo hit = find(text, flags, true, false); hit != null;
             hit = find(text, flags, false, true)) {
            done |= replaceHere(text, replacement, flags);
        }
        return done;
    }

    private boolean replaceHere(String text, String replacement, int flags) throws CellException
    {
        // When find ran out, sheet sits at sheet2, so this only guards a sheet outside the range.
        if (sheet < sheet1 || sheet > sheet2) {
            return false;
        }
        YH s = book.getSheet(sheet);
        // Replacing always works on the entry, whatever the eFormulas flag; the text shown is
        // never written back.
        String entry = s.getEntry(row, col);
        if (s.getType(row, col) == 0 || matches(entry, text, flags) < 0) {
            return false;
        }
        StringBuilder out = new StringBuilder();
        int from = 0;
        // Each match is searched in the rest of the entry after the last replacement. For example,
        // "abab" with "ab" replaced by "x" gives "xx". An empty text replaces nothing, which keeps
        // the loop from running forever.
        for (int at; (at = matches(entry.substring(from), text, flags)) >= 0 && text.length() > 0; ) {
            out.append(entry, from, from + at).append(replacement);
            from += at + text.length();
            // An entire-cell match covers the whole entry, so only one replacement is made.
            if ((flags & eEntireCell) != 0) {
                break;
            }
        }
        s.setEntry(row, col, out.append(entry.substring(from)).toString());
        return true;
    }

    private static String cellText(YH s, int row, int col, int flags)
    {
        return (flags & eFormulas) != 0 ? s.getEntry(row, col) : s.getText(row, col);
    }

    /** Where the text lies in the cell's text, or -1. */
    private static int matches(String cell, String text, int flags)
    {
        // Both sides are lowercased, so case is ignored for the match and for the replacement
        // positions.
        if ((flags & eMatchCase) == 0) {
            cell = cell.toLowerCase();
            text = text.toLowerCase();
        }
        if ((flags & eEntireCell) != 0) {
            return cell.equals(text) ? 0 : -1;
        }
        return cell.indexOf(text);
    }
}
