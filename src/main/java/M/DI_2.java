package M;

import com.mirafen.CellException;

/**
 * Page setup of a sheet's printout: paper, orientation, margins (inches), scale or fit to pages,
 * centring, page order and numbering. Every change is reported through modified().
 */
public abstract class DI_2 extends BI.AD {
    private short paperSize;
    private int paperWidth, paperHeight;
    private boolean landscape, fitToPage, hCenter, vCenter, noColor, leftToRight, autoPageNumbering;
    private double leftMargin, rightMargin, topMargin, bottomMargin, headerMargin, footerMargin;
    private int scale, fitWidth, fitHeight, startPageNumber;

    public DI_2() {
    }

    /** The settings changed. */
    public abstract void modified();

    /** Reports a change of parts of the settings (such as the page breaks) when changed. */
    public void I(boolean changed) {
        if (changed) {
            modified();
        }
    }

    /**
     * The defaults for the locale: Letter paper where it is the custom (the United States and
     * Canada, Mexico and the Philippines), A4 elsewhere.
     */
    public void init(BI.E_2 props) {
        int lang = props.m_lcidFormat & 0xFFFF;
        paperSize = (short) ((lang == 1033 || lang == 4105 || lang == 3084 || lang == 2058
                || lang == 13321) ? 1 : 9);
        paperWidth = paperHeight = 0;
        landscape = fitToPage = hCenter = vCenter = noColor = leftToRight = false;
        autoPageNumbering = true;
        leftMargin = rightMargin = 0.7;
        topMargin = bottomMargin = 0.75;
        headerMargin = footerMargin = 0.3;
        scale = 100;
        fitWidth = fitHeight = 1;
        startPageNumber = 1;
    }

    public void copy(BI.II_2 src, BI.EI ei) {
        DI_2 s = (DI_2) src;
        paperSize = s.paperSize;
        paperWidth = s.paperWidth;
        paperHeight = s.paperHeight;
        landscape = s.landscape;
        fitToPage = s.fitToPage;
        hCenter = s.hCenter;
        vCenter = s.vCenter;
        noColor = s.noColor;
        leftToRight = s.leftToRight;
        autoPageNumbering = s.autoPageNumbering;
        leftMargin = s.leftMargin;
        rightMargin = s.rightMargin;
        topMargin = s.topMargin;
        bottomMargin = s.bottomMargin;
        headerMargin = s.headerMargin;
        footerMargin = s.footerMargin;
        scale = s.scale;
        fitWidth = s.fitWidth;
        fitHeight = s.fitHeight;
        startPageNumber = s.startPageNumber;
    }

    /** The paper as a code of the file formats (1 Letter, 9 A4, ...); 0 for a size of its own. */
    public short getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(short size) throws CellException {
        if (size < 1 || size > 118) {
            throwBadArgument();
        }
        paperSize = size;
        paperWidth = paperHeight = 0;
        modified();
    }

    /** A paper of its own size, in twips. */
    public void setPaperSize(int width, int height) throws CellException {
        if (width <= 0 || height <= 0) {
            throwBadArgument();
        }
        paperSize = 0;
        paperWidth = width;
        paperHeight = height;
        modified();
    }

    /** Width of a paper of its own size in twips, 0 for a coded size. */
    public int getPaperWidth() {
        return paperWidth;
    }

    public int getPaperHeight() {
        return paperHeight;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean b) {
        landscape = b;
        modified();
    }

    public boolean isFitToPage() {
        return fitToPage;
    }

    public void setFitToPage(boolean b) {
        fitToPage = b;
        modified();
    }

    /** Pages across when fitting to pages. */
    public int getFitWidth() {
        return fitWidth;
    }

    public void setFitWidth(int pages) {
        fitWidth = pages;
        modified();
    }

    /** Pages down when fitting to pages. */
    public int getFitHeight() {
        return fitHeight;
    }

    public void setFitHeight(int pages) {
        fitHeight = pages;
        modified();
    }

    /** Scale in percent. */
    public int getScale() {
        return scale;
    }

    public void setScale(int percent) {
        scale = percent;
        modified();
    }

    public boolean isHCenter() {
        return hCenter;
    }

    public void setHCenter(boolean b) {
        hCenter = b;
        modified();
    }

    public boolean isVCenter() {
        return vCenter;
    }

    public void setVCenter(boolean b) {
        vCenter = b;
        modified();
    }

    /** Printed in black and white. */
    public boolean isNoColor() {
        return noColor;
    }

    public void setNoColor(boolean b) {
        noColor = b;
        modified();
    }

    /** Pages are ordered across, then down (false: down, then across). */
    public boolean isLeftToRight() {
        return leftToRight;
    }

    public void setLeftToRight(boolean b) {
        leftToRight = b;
        modified();
    }

    public boolean isAutoPageNumbering() {
        return autoPageNumbering;
    }

    public void setAutoPageNumbering(boolean b) {
        autoPageNumbering = b;
        modified();
    }

    public int getStartPageNumber() {
        return startPageNumber;
    }

    public void setStartPageNumber(int n) {
        startPageNumber = n;
        modified();
    }

    public double getLeftMargin() {
        return leftMargin;
    }

    public void setLeftMargin(double inches) {
        leftMargin = inches;
        modified();
    }

    public double getRightMargin() {
        return rightMargin;
    }

    public void setRightMargin(double inches) {
        rightMargin = inches;
        modified();
    }

    public double getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(double inches) {
        topMargin = inches;
        modified();
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public void setBottomMargin(double inches) {
        bottomMargin = inches;
        modified();
    }

    public double getHeaderMargin() {
        return headerMargin;
    }

    public void setHeaderMargin(double inches) {
        headerMargin = inches;
        modified();
    }

    public double getFooterMargin() {
        return footerMargin;
    }

    public void setFooterMargin(double inches) {
        footerMargin = inches;
        modified();
    }
}
