package R;

import BI.MB;

public class Q_2 extends O.MZ {

    public Q_2() {
    	clearHits = new O.LI();
    }

    /** Copy constructor */
    protected Q_2(Q_2 that, BI.EI context) {
        super(that, context);
    	clearHits = new O.LI();
    }

    public MB newInstance(BI.EI context) {
        return new Q_2(this, context);
    }

    public void copy(BI.II_2 ob, BI.EI context) {
        super.copy(ob, context);
    }

    /**
     * override to clone anchor
     */
    protected O.MZ.Item I(O.MZ.Item hit, BI.EI context) {
        // hit is cast to R.N_2, so an item of any other type throws ClassCastException.
        return ((R.N_2)hit).getClonedAnchor(context);
    }

    /**
     * Together these four helpers make a cell cover [col, col+1) by [row, row+1). For example, row
     * 4, column 2 becomes left 2, top 4, right 3, bottom 5.
     */
    public static final long makeLeft(int col) {
        return col;
    }

    public static final long makeTop(int row) {
        return row;
    }

    public static final long makeRight(int col) {
        // Adding 1L widens the value before the sum, so col = Integer.MAX_VALUE gives 2147483648
        // instead of wrapping negative.
        return col+1L;
    }

    public static final long makeBottom(int row) {
        return row+1L;
    }

    public O.MZ.Item findItem(int row, int col, O.MZ.Item.EType type) {
        return findItem(makeLeft(col), makeTop(row), makeRight(col), makeBottom(row), type);
    }

    public O.MZ.Item findItem(KK dbRange, O.MZ.Item.EType type) {
        return findItem(makeLeft(dbRange.getCol1()), makeTop(dbRange.getRow1()), makeRight(dbRange.getCol2()), makeBottom(dbRange.getRow2()), type);
    }

    public O.MZ.Iterator getIterator(O.MZ.Item.EType type, KK dbRange) {
        return getIterator(type, makeLeft(dbRange.getCol1()), makeTop(dbRange.getRow1()), makeRight(dbRange.getCol2()), makeBottom(dbRange.getRow2()));
    }

    public O.MZ.Iterator getIterator(O.MZ.Item.EType type, KK range1, KK range2) {
        return getIterator(type, makeLeft(range1.getCol1()), makeTop(range1.getRow1()), makeRight(range1.getCol2()), makeBottom(range1.getRow2()),
                                 makeLeft(range2.getCol1()), makeTop(range2.getRow1()), makeRight(range2.getCol2()), makeBottom(range2.getRow2()));
    }

    public O.MZ.Iterator getIterator(O.MZ.Item.EType type
		, int row1, int col1, int row2, int col2) {
        // Parameters come row-first, but the inherited overload takes left, top, right, bottom,
        // hence the reordering.
        return getIterator(type, Q_2.makeLeft(col1), makeTop(row1), makeRight(col2), makeBottom(row2));
    }

    public static void clearAnchorHits(N_2 anchor) {
        if (anchor != null)
            anchor.clearHits();
    }
    O.LI clearHits;

    public static interface Item extends O.MZ.Item {
        R.HK getRangeDirect();
    }
}
