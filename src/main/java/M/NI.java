package M;

import BI.AC;
import BI.ZZ;

import O.IZ;
import O.L_2;
import O.PZ;
import O.QZ;

import java.awt.Dimension;

public abstract class NI extends VI
{
	public interface TabModel
	{
		int getCurrentTab();

		int getTabCount();

		boolean isTabHidden(int iIndex);

		boolean getTabText(int iIndex, BI.T_2 tsz);

		O.FI_2 getTabIcon(int iIndex);

		boolean isTabSelected(int iIndex);

		void setFirstShownTab(int iFirst);

		int getFirstShownTab();

		void setTabSelected(int iIndex, boolean bSelect);

		boolean isShowVScrollbar();
		boolean isShowHScrollbar();
		boolean isShowSplitters();
		boolean isActiveSplitters();
		boolean isShowNewTab();
		boolean isDraggableTabs();
		IZ getClientSplit();
		void setClientSplit(int newX, int newY);
		void setCurrentTab(int nTabIndex);
		double getTabRatio();
		void setTabRatio(double dRatio);

		short getShowTabs();
	}

	private final BI.T_2 tabText = new BI.T_2();
	private final PZ tabClip = new PZ();
	private final int xPoints[] = new int[7];
	private final int yPoints[] = new int[7];
	private TabModel tabModel = new TabModel()
	{
		@Override
		public int getCurrentTab()
		{
			return 0;
		}

		@Override
		public int getTabCount()
		{
			return 1;
		}

		@Override
		public boolean isTabHidden(int iIndex)
		{
			return false;
		}

		@Override
		public boolean getTabText(int iIndex, BI.T_2 tsz)
		{
			tsz.init("Error");
			return true;
		}

		@Override
		public O.FI_2 getTabIcon(int iIndex)
		{
			return null;
		}

		@Override
		public boolean isTabSelected(int iIndex)
		{
			return true;
		}

		@Override
		public void setFirstShownTab(int iFirst)
		{
		}

		@Override
		public int getFirstShownTab()
		{
			return 0;
		}

		@Override
		public void setTabSelected(int iIndex, boolean bSelect)
		{
		}

		@Override
		public boolean isShowVScrollbar()
		{
			return true;
		}

		@Override
		public boolean isShowHScrollbar()
		{
			return true;
		}

		@Override
		public boolean isShowSplitters()
		{
			return false;
		}

		@Override
		public boolean isActiveSplitters()
		{
			return true;
		}

		@Override
		public boolean isShowNewTab()
		{
			return false;
		}

		@Override
		public boolean isDraggableTabs()
		{
			return false;
		}

		@Override
		public IZ getClientSplit()
		{
			return new IZ(0, 0);
		}

		@Override
		public void setClientSplit(int newX, int newY)
		{

		}

		@Override
		public void setCurrentTab(int nTabIndex)
		{
			// do nothing
		}

		@Override
		public double getTabRatio()
		{
			return 0.6;
		}

		@Override
		public void setTabRatio(double dRatio)
		{
		}

		@Override
		public short getShowTabs()
		{
			return 1;
		}
	};

	protected final CI.S_2[] hScrollbars;
	protected final CI.S_2[] vScrollbars;
	QZ outerRect = new QZ();

	private O.FI_2 newTabIcon;

	private int pendingVisibleTab = -1;
	private final O.T_2 tabFont;
	private short tabDisplayMode;
	private boolean textDirty = true; // whether the measured tab positions are stale
	private boolean tabViewDirty = true; // whether tabs scroll position or highlight(s) changed
	private boolean newTabHighlight;
	private boolean hasVScrollbar, hasHScrollbar;
	boolean hasSplitters;
	IZ clientSplit;

	final PZ insets = new PZ();
	final QZ topScrollArea = new QZ();
	final QZ bottomScrollArea = new QZ();
	final QZ rightScrollArea = new QZ();
	final QZ cornerArea = new QZ();
	final QZ clientArea = new QZ();
	final QZ splitterH = new QZ();
	final QZ splitterV = new QZ();
	final QZ[] hScrollRects = {new QZ(), new QZ()};
	final QZ[] vScrollRects = {new QZ(), new QZ()};
	final QZ tabHeaderRect;
	final QZ tabSplitter = new QZ();
	final QZ tabArea = new QZ();
	final QZ tabGroupRect = new QZ();
	final QZ tabButtonRects[] = new QZ[] {new QZ(), new QZ(), new QZ(), new QZ()};
	private final boolean highlighted[] = new boolean[4];
	private final boolean pressed[] = new boolean[4];

	/**
	 * a table of offsets, calculated when painting tabs, at which each tab starts.
	 * The first item in the array is 0
	 * the last item is for the "new tab" pseudo-tab
	 * For example:  if the text "Hello" had an extent of 50 units, then:
	 *  tabPositions[0] = 0
	 *  tabPositions[1] = 50 + height of the tab area;
	 */
	private int[] tabPositions = new int[3];

	/**
	 * amount of scrolling to make the tabs appear to <em>scroll</em>
	 */
	private int scrollOffset;

	public NI(W_2 parent, Z_2 ada)
	{
		super(parent, ada);
		tabHeaderRect = new QZ();
		Z_2 adapter = getAdapter();
		tabFont = O.T_2.getLocalSansSerif(adapter, 200, true, false);
		hScrollbars = new CI.S_2[2];
		vScrollbars = new CI.S_2[2];

		add(hScrollbars[0] = adapter.createScrollbar(false), true);
		add(hScrollbars[1] = adapter.createScrollbar(false), true);
		add(vScrollbars[0] = adapter.createScrollbar(true), true);
		add(vScrollbars[1] = adapter.createScrollbar(true), true);
	}

	protected NI(NI pi, BI.EI re)
	{
		super(pi, re);
		tabFont = (O.T_2)pi.tabFont.clone(re);
		tabHeaderRect = new QZ();
		hScrollbars = new CI.S_2[2];
		vScrollbars = new CI.S_2[2];
		hScrollbars[0] = adapter.createScrollbar(false);
		hScrollbars[1] = adapter.createScrollbar(false);
		vScrollbars[0] = adapter.createScrollbar(true);
		vScrollbars[1] = adapter.createScrollbar(true);
		// Undo copies do not add the scrollbars as children again.
		if (!re.isUndo())
		{
			add(hScrollbars[0], true);
			add(hScrollbars[1], true);
			add(vScrollbars[0], true);
			add(vScrollbars[1], true);
		}
	}

	public void setTabModel(TabModel tabModel)
	{
		this.tabModel = tabModel;
	}

	public TabModel getTabModel()
	{
		return tabModel;
	}

	@Override
	protected void Z(BI.II_2 ioRe, BI.EI ec)
	{
		NI ri = (NI)ioRe;
		this.tabDisplayMode = ri.tabDisplayMode;
		this.newTabHighlight = ri.newTabHighlight;
		this.hasVScrollbar = ri.hasVScrollbar;
		this.hasHScrollbar = ri.hasHScrollbar;
		this.hasSplitters = ri.hasSplitters;
		if (clientSplit == null)
			clientSplit = new IZ(0, 0);
		if (ri.clientSplit != null)
			clientSplit.copy(ri.clientSplit, ec);
		insets.copy(ri.insets, ec);
		topScrollArea.copy(ri.topScrollArea, ec);
		bottomScrollArea.copy(ri.bottomScrollArea, ec);
		rightScrollArea.copy(ri.rightScrollArea, ec);
		cornerArea.copy(ri.cornerArea, ec);
		clientArea.copy(ri.clientArea, ec);
		splitterH.copy(ri.splitterH, ec);
		splitterV.copy(ri.splitterV, ec);
		AC.copy(ri.hScrollRects, hScrollRects, ec);
		AC.copy(ri.vScrollRects, vScrollRects, ec);
		tabHeaderRect.copy(ri.tabHeaderRect, ec);
		tabSplitter.copy(ri.tabSplitter, ec);
		tabArea.copy(ri.tabArea, ec);
		tabGroupRect.copy(ri.tabGroupRect, ec);
		AC.copy(ri.tabButtonRects, tabButtonRects, ec);
		System.arraycopy(ri.highlighted, 0, highlighted, 0, highlighted.length);
		System.arraycopy(ri.pressed, 0, pressed, 0, pressed.length);
		this.tabPositions = AC.clone(ri.tabPositions);
		this.scrollOffset = ri.scrollOffset;
		super.Z(ioRe, ec);
		// Cached measurements depend on the font and graphics, so they are rebuilt on the next
		// paint rather than trusted from the copy.
		this.tabViewDirty = true;
		this.textDirty = true;
	}

	@Override
	public void checkLayout()
	{
		// The layout is redone only when model settings that affect geometry differ from those
		// used by the last layoutView.
		if (this.hasVScrollbar != this.tabModel.isShowVScrollbar() || this.hasHScrollbar != this.tabModel.isShowHScrollbar() || this.hasSplitters != this.tabModel.isShowSplitters()
			|| this.tabDisplayMode != this.tabModel.getShowTabs())
		{
			invalidateLayout();
		}
		super.checkLayout();
	}

	@Override
	public void getClientRect(QZ sb)
	{
		sb.copy(this.clientArea);
	}

	public void getOuterRect(QZ sb)
	{
		super.getClientRect(sb);
	}

	/**
	 * @return the display mode of tabs
	 */
	short getTabDisplayMode()
	{
		return tabDisplayMode;
	}

	/**
	 * Return whether a point is within the values of the rectangle occupied by one of the tab buttons in this tab group window.
	 * 
	 * @param sx
	 *            x position in view coordinates
	 * @param sy
	 *            y position in view coordinates
	 * @param btn
	 *            zero-based index of the button
	 * @return true if the current tab model allows tabs, and the point is within the rectangle occupied by the button
	 */
	boolean isButtonHit(int sx, int sy, int btn)
	{
		boolean b = this.tabDisplayMode == 0;
		return !b && this.tabButtonRects[btn].contains(sx, sy);
	}

	void setHighlighted(int btn, boolean tf)
	{
		this.highlighted[btn] = tf;
		invalidateGroup();
	}

	void setPressed(int btn, boolean tf)
	{
		this.pressed[btn] = tf;
		invalidateGroup();
	}

	public int getTabPos(int iTabIndex)
	{
		// The result is in view coordinates. tabPositions holds offsets relative to the start of
		// the tab strip, so the index must be at most the slot count, because measureTabs fills
		// entries 0..slots.
		return this.tabArea.x + this.tabPositions[iTabIndex] - this.scrollOffset;
	}

	/**
	 * @return Convert a view point to a tab index
	 */
	public int getTab(int sx, int sy)
	{
		if (this.tabArea.contains(sx, sy))
		{
			// The search starts one tab before the first shown one, because that tab's slanted
			// edge is drawn and can be hit. The new-tab slot is excluded here, since isInNewTab
			// handles it.
			int endEstimate = lastVisibleTab() - (this.tabModel.isShowNewTab() ? 1 : 0);
			for (int i = Math.max(0, this.tabModel.getFirstShownTab() - 1); i <= endEstimate; i++)
			{
				// A hidden tab has zero width, so the test on the next position skips it. The
				// first visible tab whose right boundary lies beyond sx is the hit.
				if (sx < getTabPos(i + 1) && !this.tabModel.isTabHidden(i))
					return i;
			}
		}
		return -1;
	}

	/**
	 * @return true if the point is within the area for the new tab pseudo-tab
	 */
	public boolean isInNewTab(int sx, int sy)
	{
		int iTabCount = this.tabModel.getTabCount();
		return this.tabDisplayMode != 0 && this.tabModel.isShowNewTab() && this.tabArea.contains(sx, sy) && sx > getTabPos(iTabCount) && sx < getTabPos(iTabCount + 1);
	}

	public void setNewTabHighlight(boolean hlite)
	{
		if (hlite != this.newTabHighlight)
		{
			this.newTabHighlight = hlite;
			invalidateTabView();
		}
	}

	/**
	 * Given a point in view coordinates, return the tab index closest to this point, given the current scroll position. The estimate will
	 * always occur within the portion of the tabs that are currently visible.
	 */
	public int getTabInsertionIndex(int sx, int sy)
	{
		this.checkLayout();
		int iStartEstimate = this.tabModel.getFirstShownTab();
		int iEndEstimate = Math.min(lastFullyVisibleTab(), this.tabModel.getTabCount() - 1);

		for (int i = iStartEstimate; i <= iEndEstimate; i++)
		{
			if (sx < getTabPos(i + 1))
				return i;
		}
		return iEndEstimate + 1;
	}

	/**
	 * @return true if the given x-position is within the tab area, or beyond an edge of the tab area past which the tabs cannot scroll.
	 */
	public boolean isDraggingInTabArea(int viewX)
	{
		return (viewX >= tabArea.x || this.tabModel.getFirstShownTab() == 0) && (viewX < tabArea.right() || this.tabModel.getFirstShownTab() == lastTabIndex());
	}

	/**
	 * @return the estimated index of last partially visible tab
	 */
	private int lastVisibleTab()
	{
		int lastIndex = tabSlotCount() - 1;
		int endEstimate = this.tabModel.getFirstShownTab(); // index of last visible tab
		// The walk stops at the first tab whose start reaches the right edge, so the result may be
		// a partly visible tab. It is never beyond the last slot.
		while (endEstimate < lastIndex && getTabPos(endEstimate) < this.tabArea.right())
		{
			endEstimate++;
		}

		return endEstimate;
	}

	/**
	 * @return return the estimated index of last fully visible tab.
	 */
	private int lastFullyVisibleTab()
	{
		int lastIndex = tabSlotCount() - 1;

		// determine the end of visible tab range
		// allow a trailing slop of two-thirds of the tab area height
		int endEstimate = this.tabModel.getFirstShownTab(); // index of last visible tab
		// A tab counts as fully visible only when the start of the slot after next, plus
		// two-thirds of the tab height, still fits inside the tab area. The two-thirds term
		// matches the slanted trailing edge drawn by drawTabShape.
		while (endEstimate < lastIndex && getTabPos(endEstimate + 2) + (this.tabArea.height * 2) / 3 <= this.tabArea.right())
		{
			endEstimate++;
		}
		return endEstimate;
	}

	/**
	 * @return return the index of the last tab that is not hidden
	 */
	private int lastTabIndex()
	{

		int lastTab = this.tabModel.getTabCount();
		// This loop has no lower bound, so at least one tab must not be hidden, or the index goes
		// negative before isTabHidden is given -1.
		while (this.tabModel.isTabHidden(--lastTab))
            ;

		return lastTab;
	}

	// \cond Internal

	public void checkTabScrolling(int sx)
	{
		if (sx < this.tabArea.x)
		{
			scrollTabs(1);
		}
		else if (sx >= this.tabArea.right())
		{
			scrollTabs(2);
		}
	}
	
	// \endcond

	/**
	 * @return amount of tab slots needed
	 */
	int tabSlotCount()
	{
		return this.tabModel.isShowNewTab() ? this.tabModel.getTabCount() + 1 : this.tabModel.getTabCount();
	}

	public void ensureVisibleTab(int iTabIndex)
	{
		if (iTabIndex >= 0 && iTabIndex < tabSlotCount())
		{
			pendingVisibleTab = iTabIndex;
			invalidateTabView();
		}
	}

	/**
	 * Completely invalidates the tab view to be repainted. This method should be called when the tab <em>text</em> changes in the tabs, or when
	 * new tabs have been added, removed.
	 */
	public void invalidateTabs()
	{
		this.tabViewDirty = true;
		this.textDirty = true;
		invalidate(this.tabArea);
	}

	public void invalidateTabView()
	{
		this.tabViewDirty = true;
		invalidate(this.tabArea);
	}

	void invalidateGroup()
	{
		invalidate(this.tabGroupRect);
	}

	public void invalidateScrollbars()
	{
	}

	protected void clearInsets(PZ p)
	{
		p.bottom = 0;
		p.right = 0;
		p.top = 0;
		p.left = 0;
	}

	private void setButtonBounds(CI.B_2 b, QZ sb)
	{
		b.setBounds(sb.x, sb.y, sb.width, sb.height);
	}

	/** \cond Internal */
	@Override
	/* \endcond */
	public void layoutView()
	{
		super.getClientRect(this.clientArea);

		clearInsets(this.insets);

		this.clientArea.inset(this.insets);
		this.topScrollArea.clear();
		this.rightScrollArea.clear();
		this.bottomScrollArea.clear();
		this.tabSplitter.clear();
		this.tabHeaderRect.clear();
		this.tabArea.clear();

		Dimension dimHS = this.hScrollbars[0].getPreferredSize();
		Dimension dimVS = this.vScrollbars[0].getPreferredSize();

		// check tab mode
		this.tabDisplayMode = this.tabModel.getShowTabs();
		// Mode 2 puts the tab strip at the top, one scrollbar height tall, and shrinks the client
		// area below it. Mode 1 instead shares the bottom scroll area with the horizontal
		// scrollbar.
		if (this.tabDisplayMode == 2)
		{
			this.topScrollArea.setBounds(this.clientArea.x, this.clientArea.y, this.clientArea.width, dimHS.height);
			this.tabSplitter.clear();
			this.tabHeaderRect.copy(this.topScrollArea);
			this.tabArea.copy(this.tabHeaderRect);
			this.clientArea.setTop(this.tabArea.bottom());
		}
		// position splitters
		this.splitterV.clear();
		this.splitterH.clear();
		this.hasSplitters = adapter.S && this.tabModel.isShowSplitters();
		if (this.hasSplitters)
		{
			this.clientSplit = this.tabModel.getClientSplit();
			if (this.clientSplit.x > 0)
			{
				this.splitterV.setBounds(this.clientSplit.x, this.clientArea.y, 7, this.clientArea.height);
			}
			if (this.clientSplit.y > 0)
			{
				this.splitterH.setBounds(this.clientArea.x, this.clientSplit.y, this.clientArea.width, 7);
			}
		}
		else
		{
			this.clientSplit = new IZ(0,0);
		}

		if (this.clientArea.width > 0 && this.clientArea.height > 0)
		{
			// check scroll models
			this.hasVScrollbar = adapter.S && this.tabModel.isShowVScrollbar();
			this.hasHScrollbar = adapter.S && this.tabModel.isShowHScrollbar();
		}
		else
			this.hasVScrollbar = this.hasHScrollbar = false;

		boolean bVScroll = this.hasVScrollbar;
		// In mode 1 the bottom strip is reserved even without a horizontal scrollbar, because the
		// tabs live in it.
		boolean bHScroll = this.hasHScrollbar || this.tabDisplayMode == 1;
		if (bVScroll)
			this.clientArea.width -= dimVS.width;
		if (bHScroll)
			this.clientArea.height -= dimHS.height;

		if (bVScroll)
		{
			this.rightScrollArea.setBounds(this.clientArea.right(), this.clientArea.y, dimVS.width, this.clientArea.height);
		}
		if (bHScroll)
		{
			this.bottomScrollArea.setBounds(this.clientArea.x, this.clientArea.bottom(), //
					(!this.hasHScrollbar && (bVScroll)) ? this.clientArea.width + this.rightScrollArea.width : this.clientArea.width, //
					dimHS.height);
		}
		if (bVScroll && bHScroll)
			this.cornerArea.setBounds(this.bottomScrollArea.right(), this.rightScrollArea.bottom(), //
					this.rightScrollArea.width - this.bottomScrollArea.right() + this.rightScrollArea.x, this.bottomScrollArea.height);
		else
			this.cornerArea.clear();

		// compute rects based on split
		if (this.hasVScrollbar)
		{
			// splitterH is already positioned
			this.vScrollRects[0].copy(this.rightScrollArea);
			if (this.clientSplit.y > 0)
			{
				this.vScrollRects[1].copy(this.vScrollRects[0]);
				this.vScrollRects[0].setBottom(this.splitterH.y);
				this.vScrollRects[1].setTop(this.splitterH.bottom());
			}
			else if (this.hasSplitters)   // splitter without a split
			{
				this.splitterH.copy(this.vScrollRects[0]);
				this.splitterH.height = 7;
				this.vScrollRects[0].setTop(this.splitterH.bottom());
			}
		}
		if (this.hasHScrollbar)
		{
			this.hScrollRects[0].copy(this.bottomScrollArea);
			if (this.clientSplit.x > 0)
			{
				this.hScrollRects[1].copy(this.hScrollRects[0]);
				this.hScrollRects[0].setRight(this.splitterV.x);
				this.hScrollRects[1].setLeft(this.splitterV.right());
			}
			else if (this.hasSplitters)   // splitter without a split
			{
				this.splitterV.copy(this.hScrollRects[0]);
				this.splitterV.setLeft(this.splitterV.right()-7);
				this.hScrollRects[0].setRight(this.splitterV.x);
			}
		}

		// assume scrollRects calculated
		if (this.tabDisplayMode == 1)
		{
			if (this.hasHScrollbar)
			{
				this.tabHeaderRect.copy(this.hScrollRects[0]);
				this.tabHeaderRect.width -= 7;
				this.tabArea.copy(this.tabHeaderRect);
				// The tab area takes getTabRatio of the header width, and a 7-unit splitter
				// separates it from the shortened scrollbar. With the default 0.6 and a header of
				// 300, the tab area is 180.
				this.tabArea.width *= this.tabModel.getTabRatio();

				this.tabSplitter.setBounds(this.tabArea.right(), this.tabArea.y, 7, this.tabArea.height);
				this.hScrollRects[0].setLeft(this.tabSplitter.right());
			}
			else
			{
				this.tabSplitter.clear();
				this.tabHeaderRect.copy(this.bottomScrollArea);
				this.tabArea.copy(this.tabHeaderRect);
			}
		}

		setButtonBounds(this.vScrollbars[0], this.vScrollRects[0]);
		setButtonBounds(this.vScrollbars[1], this.vScrollRects[1]);
		setButtonBounds(this.hScrollbars[0], this.hScrollRects[0]);
		setButtonBounds(this.hScrollbars[1], this.hScrollRects[1]);
		this.vScrollbars[0].setVisible(this.hasVScrollbar);
		this.vScrollbars[1].setVisible(this.hasVScrollbar && this.clientSplit.y > 0);
		this.hScrollbars[0].setVisible(this.hasHScrollbar);
		this.hScrollbars[1].setVisible(this.hasHScrollbar && this.clientSplit.x > 0);

		// place the tab group buttons at the left of the tab area
		if (this.tabDisplayMode != 0)
		{
			// The group buttons need a tab area set by the mode blocks above, so this must follow
			// them. A 32-wide group at the left holds two square buttons, numbered 1 and 2, each 4
			// units smaller than the strip height.
			int iButtonSize = this.tabArea.height - 4;

			this.tabGroupRect.copy(this.tabArea);
			this.tabGroupRect.width = 32;

			this.tabButtonRects[1].setBounds(this.tabGroupRect.x + 1, this.tabGroupRect.y + 2, this.tabGroupRect.height - 4, this.tabGroupRect.height - 4);
			for (int i = 2; i < 3; i++)
			{
				this.tabButtonRects[i].copy(this.tabButtonRects[i - 1]);
				this.tabButtonRects[i].x += this.tabButtonRects[i - 1].width + 2;
			}
			this.tabArea.setLeft(this.tabGroupRect.right());
			// The tab area changed size, so the font fit and tab positions must be measured again.
			invalidateTabs();
		}
	}

	private void setPoints6(QZ b, int x1, int y1, int x2, int y2, int x3, int y3)
	{
		setPoints14(b, x1, y1, x2, y2, x3, y3, 0, 0, 0, 0, 0, 0, 0, 0);
	}

	private void setPoints8(QZ b, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
	{
		setPoints14(b, x1, y1, x2, y2, x3, y3, x4, y4, 0, 0, 0, 0, 0, 0);
	}

	private void setPoints12(QZ b, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int x5, int y5, int x6, int y6)
	{
		setPoints14(b, x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, 0, 0);
	}

	private void setPoints14(QZ b, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int x5, int y5, int x6, int y6, int x7, int y7)
	{
		this.xPoints[0] = x1;
		this.yPoints[0] = y1;
		this.xPoints[1] = x2;
		this.yPoints[1] = y2;
		this.xPoints[2] = x3;
		this.yPoints[2] = y3;
		this.xPoints[3] = x4;
		this.yPoints[3] = y4;
		this.xPoints[4] = x5;
		this.yPoints[4] = y5;
		this.xPoints[5] = x6;
		this.yPoints[5] = y6;
		this.xPoints[6] = x7;
		this.yPoints[6] = y7;
		if (b != null)
			centerPoints(b);
	}

	/**
	 * The shape is centered in b using the largest coordinates found. This assumes the points
	 * start at 0, so they must be set before offsetting. Unused slots are zero and do not affect
	 * the maximum.
	 */
	private void centerPoints(QZ b)
	{
		if (this.xPoints.length != this.yPoints.length)
			throw new AssertionError();

		int dx = 0;
		int dy = 0;
		for (int i = 0; i < this.xPoints.length; i++)
		{
			dx = Math.max(dx, this.xPoints[i]);
			dy = Math.max(dy, this.yPoints[i]);
		}
		offsetPoints(b.x + (b.width - dx) / 2, b.y + (b.height - dy) / 2);
	}

	private void offsetPoints(int offx, int offy)
	{
		for (int i = 0; i < this.xPoints.length; i++)
		{
			this.xPoints[i] += offx;
			this.yPoints[i] += offy;
		}
	}

	/**
	 * Reflect the points about the given line
	 * 
	 * @param y1
	 *            ordinate of top line
	 * @param y2
	 *            ordinate of bottom line
	 */
	private void reflectPoints(int y1, int y2)
	{
		for (int i = 0; i < this.yPoints.length; i++)
		{
			// Mirroring about the band between y1 and y2 maps y1 to y2 and y2 to y1. For example,
			// with y1 = 10 and y2 = 30, y = 12 becomes 28.
			this.yPoints[i] = y1 + y2 - this.yPoints[i];
		}
	}

	// \cond Internal

	/**
	 * Setup the arrays for points representing a tab edge, return number of points.
	 * 
	 * @param iTabIndex
	 *            index of the tab, or the tab count for the <em>new tab</em> pseudo-tab
	 * @return Number of points in the tab shape
	 */
	private int drawTabShape(int iTabIndex)
	{
		int y0 = this.tabArea.y;
		int y1 = y0 + this.tabArea.height - 1;
		int e = getTabPos(iTabIndex + 1) + (this.tabArea.height * 2) / 3;

		// A shown tab gets a 6-point outline with a vertical left edge. The tab just before the
		// first shown one gets only its 4-point slanted right part, drawn from the left edge of
		// the tab area.
		if (iTabIndex >= this.tabModel.getFirstShownTab())
		{
			int w = getTabPos(iTabIndex);
			setPoints12(null, w, y0, w, y1 - 1, w + 1, y1 - 1, w + 1, y1, e - this.tabArea.height + 1, y1, e, y0);
			// In mode 2 the tabs sit at the top, so the shape is mirrored vertically to open
			// downwards.
			if (getTabModel().getShowTabs() == 2)
				reflectPoints(y0, y1);
		}
		else if (iTabIndex == this.tabModel.getFirstShownTab() - 1)
		{
			int w = this.tabArea.x - 1;
			setPoints8(null, w, y0, w, y1, e - this.tabArea.height + 1, y1, e, y0);
			if (getTabModel().getShowTabs() == 2)
				reflectPoints(y0, y1);
		}
		else
			throw new AssertionError();
		return iTabIndex >= this.tabModel.getFirstShownTab() ? 6 : 4;
	}

	// \endcond

	/**
	 * Overridden painting operation, to paint background, tabs, and splitter functionality.
	 * 
	 * @see VI#paint
	 */
	@Override
	public void paint(L_2 g, int clipX, int clipY, int clipWidth, int clipHeight)
	{
		super.paint(g, clipX, clipY, clipWidth, clipHeight);

		this.tabFont.m_bBold = true;

		// shrink the bold font until it fits the tab area
		if (this.textDirty)
		{
			this.tabFont.m_nHeight = O.T_2.adjustHeight(200, getGroup());
			int iFinalHeight = O.T_2.adjustHeight(140, getGroup());

			// The font starts at the 200 size and shrinks in steps of 20 until its text height
			// plus one fits the tab area. It stops at the 140 floor, or at once when the area has
			// no height.
			do
			{
				g.setFont(this.tabFont);
				if (this.tabArea.height <= 0 || this.tabFont.m_nHeight <= iFinalHeight)
				{
					break;
				}
				if (g.getTextHeight() + 1 > this.tabArea.height)
					this.tabFont.m_nHeight -= 20;
				else
					break;
			}
			while (true);

			// Tabs are measured with the final font, so the positions agree with what is painted.
			if (this.textDirty)
				measureTabs(g);
		}
		else
			g.setFont(this.tabFont);

		if (this.tabViewDirty)
		{
			adjustScrollToPending();
		}

		g.setFill(2);
		// paint splitters
		if (this.hasSplitters)
		{
			if ((this.splitterH.width > 0 && this.splitterH.height > 0))
			{
				g.setPen(2);
				g.drawLine(this.splitterH.x, this.splitterH.y, this.splitterH.x + this.splitterH.width - 1, this.splitterH.y);
				g.paint3dRect(this.splitterH.x, this.splitterH.y + 1, this.splitterH.width, this.splitterH.height - 1, true);
			}
			if ((this.splitterV.width > 0 && this.splitterV.height > 0))
			{
				g.setPen(2);
				g.drawLine(this.splitterV.x, this.splitterV.y, this.splitterV.x, this.splitterV.y + this.splitterV.height - 1);
				g.paint3dRect(this.splitterV.x + 1, this.splitterV.y, this.splitterV.width - 1, this.splitterV.height, true);
			}

			if (this.clientSplit.x > 0 && this.clientSplit.y > 0)
			{
				g.setFill(2);
				g.fillRect(this.splitterV.x, this.splitterH.y + 2, 9, 4);
				g.fillRect(this.splitterV.x + 2, this.splitterH.y, 4, 9);
			}
		}

		if (this.tabArea.height <= 0)
			return;

		int right = this.tabArea.right();
		int bottom = this.tabArea.bottom();
		boolean ibSwap = this.tabDisplayMode == 1;

		super.getClientRect(this.outerRect);
		if (this.outerRect.right() > this.clientArea.right() && this.outerRect.bottom() > this.clientArea.bottom())
		{
			g.setNullPen();
			g.setFill(2);
			g.rectangle(this.clientArea.right() + 1, this.clientArea.bottom(), this.outerRect.right() - this.clientArea.right() - 1,
					this.outerRect.bottom() - this.clientArea.bottom());
		}

		g.setPen(72);
		g.frameRect(this.tabGroupRect);
		// highlight buttons
		g.setFill(2);
		g.fillRect(this.tabGroupRect.x, this.tabGroupRect.y + 1, this.tabGroupRect.width - 1, this.tabGroupRect.height - 2);
		for (int i = 1; i < 3; i++)
		{
			if (this.pressed[i])
			{
				g.frameRect(this.tabButtonRects[i]);
			}
			else if (this.highlighted[i])
			{
				g.setFill(67);
				g.rectangle(this.tabButtonRects[i]);
			}
		}
		g.setFill(0);
		setPoints6(this.tabButtonRects[1], 4, 0, 4, 8, 0, 4);
		g.fillPolygon(this.xPoints, this.yPoints, 0, 3);
		setPoints6(this.tabButtonRects[2], 0, 0, 0, 8, 4, 4);
		g.fillPolygon(this.xPoints, this.yPoints, 0, 3);

		/* tab painting code */
		this.tabClip.set(this.tabArea);

		g.setFill(2);
		g.fillRect(this.tabClip.left, this.tabClip.top, this.tabClip.getWidth(), this.tabClip.getHeight());

		if (this.tabClip.intersect(clipX, clipY, clipX + clipWidth, clipY + clipHeight))
		{
			int tabDrawWidth = right - this.tabArea.x;
			if (tabDrawWidth > 0)
			{
				// paint empty background for cleared areas
				int x = this.tabArea.x;
				int y = this.tabArea.y;
				int h = this.tabArea.height;
				int lastVisibleTab = lastVisibleTab();

				if (ibSwap)
				{
					g.fillWithColor(x, y++, this.tabSplitter.x - x, 1, 67);
					h--;
					g.setFill(2);
				}
				g.patCopy(x, y, tabDrawWidth, h);

				this.tabClip.right = right;
				if (right > this.tabClip.left)
				{
					boolean bSelectedPainted = false, bActivePainted = false;
					// These coordinates describe which edge of the tab strip is the base. When
					// tabs sit in the bottom scroll area, that edge is flipped compared with the
					// top mode.
					int x1 = this.tabArea.y, y1 = this.tabArea.y;
					int x2 = this.tabArea.bottom() - 1, y2 = this.tabArea.bottom() - 1;
					if (!ibSwap)
					{
						y2 = this.tabArea.y + 1;
						y1 = x2;
					}

					// repainting code
					int i = lastVisibleTab;
					g.saveClip(this.tabClip);
					int currentTab = this.tabModel.getCurrentTab();

					while (true)
					{

						boolean bActiveTab = i == currentTab;
						boolean bNewTab = i >= this.tabModel.getTabCount();
						if (bActiveTab)
						{ // paint active after everything
							bActivePainted = true;
						}
						if (!bActiveTab || bSelectedPainted)
						{
							if (!bNewTab && this.tabModel.isTabHidden(i))
								;
							else
							{

								boolean bHilite;
								if (bNewTab)
									bHilite = this.newTabHighlight;
								else
									bHilite = this.tabModel.isTabSelected(i);

								if (bHilite)
									g.setFill(1);
								else
									g.setFill(2);
								g.setPen(72);

								int bound = drawTabShape(i);

								g.fillPolygon(this.xPoints, this.yPoints, bound);
								g.polygon(this.xPoints, this.yPoints, bound);

								int x0 = getTabPos(i);
								int x4 = getTabPos(i + 1);

								int sx = bHilite ? 0 : 3;

								g.setTextColor(sx);

								if (bNewTab || i < this.tabModel.getFirstShownTab())
									this.tabText.clear();
								else
								{
									this.tabModel.getTabText(i, this.tabText);
								}

								// The current tab's text is bold and the others are not. The font
								// is switched only when its boldness changes.
								if (this.tabFont.m_bBold != bActiveTab)
								{
									this.tabFont.m_bBold = bActiveTab;
									g.setFont(this.tabFont);
								}
								this.tabClip.set(getTabPos(i), this.tabArea.y, getTabPos(i + 1), this.tabArea.y + this.tabArea.height);

								O.FI_2 image = bNewTab ? null : this.tabModel.getTabIcon(i);
								if (image == null)
								{
									g.drawText(this.tabText, this.tabClip, 162L);
								}
								else
								{
									int nTextWidth = g.getTextExtentX(this.tabText);
									// The text and icon are centered together as one block, with
									// the icon to the right of the text.
									int nSpace = this.tabClip.getWidth() - (nTextWidth + 2 + image.getWidth());
									this.tabClip.left += nSpace / 2;
									this.tabClip.right -= nSpace - nSpace / 2;
									g.drawText(this.tabText, this.tabClip, 161L);
									g.drawIcon(image, this.tabClip.right - image.getWidth(), this.tabClip.top + (this.tabClip.getHeight() - image.getHeight()) / 2);
								}

								if (bNewTab)
								{
									if (this.newTabIcon == null)
										this.newTabIcon = adapter.createImageIcon(ResourceStrings.getResources(getGroup()), 1073741833, getPalette().getRGB(2));
									// The new-tab icon is centered in the slot after skipping the
									// slanted left part, which takes a third of the height.
									this.tabClip.left += this.tabArea.height / 3;
									g.drawIcon(this.newTabIcon, this.tabClip.left + (this.tabClip.getWidth() - this.newTabIcon.getWidth()) / 2, this.tabClip.top
											+ (this.tabClip.getHeight() - this.newTabIcon.getHeight()) / 2);
								}
								if (bActiveTab)
								{
									break;
								}
							}
						}
						// On reaching the leftmost painted tab, the baseline is drawn first.
						// Control then jumps back once to the current tab, if it was met, and
						// bSelectedPainted stops a second jump.
						if (i == Math.max(0, this.tabModel.getFirstShownTab() - 1))
						{
							// draw the line along the tab edge
							g.setPen(72);
							int yl = this.tabDisplayMode != 2 ? this.tabArea.y : this.tabArea.bottom() - 1;
							g.drawLine(this.tabArea.x, yl, this.tabArea.right(), yl);

							// jump to the current tab and paint it
							if (bSelectedPainted || !bActivePainted)
								break;
							i = currentTab;
							bSelectedPainted = true;
						}
						else
							i--;

					}

					g.restoreClip();
				} // in-tab rect
			}
		}

		// splitter drawing, if needed
		if (this.tabSplitter.width > 0)
		{
			g.paint3dRect(this.tabSplitter.x, this.tabSplitter.y, this.tabSplitter.width, this.tabSplitter.height, true);
			g.setPen(72);
			g.drawLine(this.tabSplitter.x, this.tabArea.y, this.tabSplitter.right(), this.tabArea.y);
		}
	}

	/**
	 * Draws an XOR marker above the given tab position; drawing it again at the same position erases it.
	 * 
	 * @param g
	 *            graphics port
	 * @param iIndex
	 *            logical tab index to draw XOR bar marking location at
	 */
	void drawDragMarker(L_2 g, int iIndex)
	{
		this.checkLayout();

		// The marker is drawn only for tabs inside the visible range. Because it uses XOR, a
		// second draw at the same index erases it.
		if (iIndex < this.tabModel.getFirstShownTab() || iIndex > lastVisibleTab())
			return;
		g.setXORMode();
		this.xPoints[0] = getTabPos(iIndex);
		this.xPoints[1] = this.xPoints[0] + 4;
		this.xPoints[2] = this.xPoints[0] - 4;
		this.yPoints[0] = this.tabArea.y - 2;
		this.yPoints[1] = this.yPoints[2] = this.yPoints[0] - 4;
		g.fillPolygon(this.xPoints, this.yPoints, 3);
		g.setPaintMode();
	}

	/**
	 * Change the visible scrolling tab region. The direction can indicate a specific end of
	 * the tabs to jump to: 0 for home and 3 for end; 1 scrolls left and 2 scrolls right.
	 * @param direction direction to scroll, left/right/home/end
	 */
	public void scrollTabs(int direction)
	{
		switch (direction)
		{
			case 0:
				this.tabModel.setFirstShownTab(0);
				break;
			case 3:
				// logical end should be fully visible tab
				this.tabModel.setFirstShownTab(0);
				// To reach the end, scrolling is reset to the start and the last slot is made the
				// pending tab, so adjustScrollToPending walks forward on the next paint.
				ensureVisibleTab(tabSlotCount() - 1);
				break;
			case 1:
				if (this.tabModel.getFirstShownTab() <= 0)
					return;

				{
					int iTab = this.tabModel.getFirstShownTab() - 1;
					// The first shown tab never lands on a hidden tab. If every earlier tab is
					// hidden, nothing changes.
					while (iTab >= 0 && this.tabModel.isTabHidden(iTab))
						iTab--;
					if (iTab >= 0)
						this.tabModel.setFirstShownTab(iTab);
				}

				break;
			case 2:
				// Right scrolling stops once the last slot, including any new-tab slot, is fully
				// visible.
				if (lastFullyVisibleTab() >= tabSlotCount() - 1)
					return;
				{
					int iTab = this.tabModel.getFirstShownTab() + 1;
					int iEnd = this.tabModel.getTabCount();
					while (iTab < iEnd && this.tabModel.isTabHidden(iTab))
						iTab++;
					if (iTab < iEnd)
						this.tabModel.setFirstShownTab(iTab);
				}
				break;
		}
	}

	// \cond Internal
	void toggleTabSelection(int index)
	{
		// The current tab always stays selected. Any other tab flips its selection state.
		this.tabModel.setTabSelected(index, index == this.tabModel.getCurrentTab() || !this.tabModel.isTabSelected(index));
		invalidate(this.tabArea);
	}

	// \endcond

	public void autoSplit(boolean startNext, boolean vertical) throws ZZ
	{
	}

	public QZ getSplittableRect()
	{
		// 7 units are reserved on each axis for splitters, so a split is never placed at the far
		// edge.
		return new QZ(this.clientArea.x, this.clientArea.y, this.clientArea.width - 7, this.clientArea.height - 7);
	}

	public void snapToGrid(IZ sizeable)
	{
	}

	/**
	 * Recalculate the positions at which the tabs start, for the current font settings
	 */
	private void measureTabs(L_2 g)
	{
		int n = this.tabModel.getTabCount();
		int nTabSlots = tabSlotCount();

		// The array needs one more entry than there are slots, because each tab's end is the next
		// tab's start. It grows with 50% headroom to avoid reallocating on every added tab: with 5
		// slots it becomes 5 + 1 + 2 = 8 entries.
		if (this.tabPositions.length < nTabSlots + 1)
			this.tabPositions = new int[nTabSlots + 1 + nTabSlots / 2];

		this.tabPositions[0] = 0;
		for (int i = 0; i < nTabSlots; i++)
		{
			if (i == n)
				// special case, new tab. Fixed width
				this.tabPositions[i + 1] = this.tabPositions[i] + 36;
			else
			{
				if (this.tabModel.isTabHidden(i))
					this.tabPositions[i + 1] = this.tabPositions[i];
				else
				{ // other tabs
					this.tabModel.getTabText(i, this.tabText);

					// Each tab's width is its text extent plus the tab area height, which leaves
					// room for the slanted edges. For example, text of 50 with a height of 20
					// gives a width of 70.
					this.tabPositions[i + 1] = g.getTextExtentX(this.tabText) + this.tabPositions[i] + this.tabArea.height;

					O.FI_2 image = this.tabModel.getTabIcon(i);
					// An icon adds its width plus a 2-unit gap between text and icon, which
					// matches the layout used when painting.
					if (image != null)
						this.tabPositions[i + 1] += image.getWidth() + 2;
				}
			}
		}
		this.textDirty = false;
	}

	/*
	 * Depending upon the scroll direction, the pending tab will appear either at the left edge or the right edge
	 */
	private void adjustScrollToPending()
	{
		// Positions are measured by measureTabs, so scrolling must run only after text
		// measurement. paint calls measureTabs before this method whenever textDirty is set.
		if (this.textDirty)
			throw new AssertionError();

		int iTabCount = this.tabModel.getTabCount();
		int nTabSlots = tabSlotCount();

		// An out-of-range pending index is dropped, which covers tab removal after
		// ensureVisibleTab stored it. A pending tab left of the view is handled at once by making
		// it the first shown tab.
		if (this.pendingVisibleTab < 0 || this.pendingVisibleTab >= nTabSlots)
			this.pendingVisibleTab = -1;
		else
		{
			if (this.pendingVisibleTab < this.tabModel.getFirstShownTab())
			{
				this.tabModel.setFirstShownTab(this.pendingVisibleTab);
				this.pendingVisibleTab = -1;
			}
		}

		// Each pass recomputes the scroll offset from the first shown tab, then advances the first
		// shown tab past hidden tabs until the pending tab lies within the fully visible range.
		// The loop ends once the pending tab is cleared, which happens when it fits, or sooner if
		// the first shown tab can no longer advance.
		do
		{
			// recompute the scroll amount to hint various functions for the visible scroll region
			int iFirstShown = this.tabModel.getFirstShownTab();
			// Scrolled tabs are shifted left by half the tab area height so the slanted edge of
			// the previous tab stays visible. For example, with a height of 21 and tabPositions[3]
			// = 150, the offset is 150 - 11 = 139.
			this.scrollOffset = iFirstShown != 0 ? this.tabPositions[iFirstShown] - (this.tabArea.height + 1) / 2 : 0;
			if (this.pendingVisibleTab >= 0)
			{
				if (this.pendingVisibleTab < iFirstShown)
					throw new AssertionError();

				int iEndEstimate = lastFullyVisibleTab();
				if (this.pendingVisibleTab > iEndEstimate)
				{

					// A pending tab equal to the tab count is the new-tab pseudo-tab at the right
					// edge. When it directly follows the last fully visible tab, the target moves
					// back by one so the loop can end.
					boolean bInsertAtRightEdge = this.pendingVisibleTab == iTabCount;

					boolean bPendingAsLastTab = iEndEstimate == this.pendingVisibleTab - 1;
					// scroll over at least one
					int iSwitchTab = iFirstShown + 1;
					while (iSwitchTab < iTabCount && this.tabModel.isTabHidden(iSwitchTab))
						iSwitchTab++;

					if (iSwitchTab < iTabCount && iSwitchTab != iFirstShown)
						this.tabModel.setFirstShownTab(iSwitchTab);
					else if (!(bInsertAtRightEdge && bPendingAsLastTab))
						this.pendingVisibleTab = -1;
					if (bInsertAtRightEdge && bPendingAsLastTab)
					{
						// shift the pending tab back by one
						this.pendingVisibleTab--;
					}
				}
				else
					this.pendingVisibleTab = -1;
			}
		}
		while (this.pendingVisibleTab >= 0);
		this.tabViewDirty = false;
	}

	public O.T_2 getTabFont()
	{
		return tabFont;
	}
}
