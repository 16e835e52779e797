package R;

import BI.DB;
import BI.MB;

import O.L_2;

import com.mirafen.CellException;

import java.util.HashMap;

public class TJ extends ES implements JC
{
	Model model;
	SA items;
	public int linkedRow = -1;
	public int linkedCol = -1;
	
	private String openXmlBuffer;
	private HashMap drawsRels;
	private boolean usedByFilter = false;

	/**
	 * Constructor used by clone()
	 */
	protected TJ(TJ cs, BI.EI ec)
	{
		super(cs, ec);
	}

	/**
	 * Create a combo box in a worksheet
	 */
	public TJ(YH sheet, S.A_2 depend)
	{
		this(sheet, depend, false);
	}
	
	/**
	 * Create a combo box in a worksheet
	 */
	public TJ(YH sheet, S.A_2 depend, boolean useSpecialColor)
	{
		// Integer arithmetic gives the default height: 32 * 5 = 160, then 160 / 8 = 20.
		this(sheet, depend, (short)(32 * 5/8), useSpecialColor);
	}

	/**
	 * Create a combo box in a worksheet
	 */
	TJ(YH sheet, S.A_2 depend, short height, boolean useSpecialColor)
	{
		this(sheet, sheet.getDrawingImpl(), depend, height, useSpecialColor);
	}

	/**
	 * Create a combo box in a header or footer sheet
	 */
	TJ(YH sheet, S.II_2 parent, S.A_2 depend, short height, boolean useSpecialColor)
	{
		// The model takes the book's group. Items are kept in an SA split on ';' and start empty.
		super(sheet, parent, depend, height, useSpecialColor);

		model = new Model(this);
		model.setGroup(sheet.m_book.getGroup());
		
		items = new SA(';');
	}

	/**
	 * Load a combo box.
	 */
	TJ(YH sheet, S.WI.Stub ws)
	{
		super(sheet, ws, (short)(32 * 5/8));

		model = new Model(this);
		model.setGroup(sheet.m_book.getGroup());
		
		items = new SA(';');
	}

	/**
	 * Deep clone of this shape.
	 */
	protected MB B(BI.EI ec)
	{
		return new TJ(this, ec);
	}

	/**
	 * Copy state from another object.
	 */
	protected void Z(BI.II_2 o, BI.EI ec)
	{
		TJ rhs = (TJ)o;

		// The model is cloned through the copy context. Model.B builds the copy as an inner object
		// of the destination shape, so the copied model reads the copy's items and not this
		// shape's.
		model = (Model)YS.clone(rhs.model, ec);

		// The copy gets its own SA object, built from rhs.items, rather than sharing rhs's.
		items = new SA(rhs.items);
		
		super.Z(o, ec);
	}
	
	/**
	 * Adds the items string to the list of items associated with the combo box.
	 */
	public void addItem(String item) throws CellException
	{
		items.I(item);
	}
	
	/**
	 * Set the cell to link this combo box to.
	 */
	public void setCell(int row, int col)
	{
		model.setGroupItem(row, col);
	}
	
	/**
	 * Set the valid values for this combo box. The items are sparated by
	 * the list delimiter character, like ';' or ','.
	 * 
	 * @param items The list of items separated by the list delimiter.
	 */
	public void setValidationItems(String items, int selection) throws CellException
	{
		// change the model's handler to use validation items.
		model.setHandlerType(6);

		this.items.Z(items);
		
		if (selection > 0)
			model.setSelectionWithoutUpdate(selection, true);
	}

	/**
	 * Remove an item from the list of items associated with the combobox.
	 * @param index Index of item to be removed
	 */
	public void deleteItem(int index) throws CellException
	{
		items.Z(index);
	}

	/**
	 * Gets the item from list of items associated with combobox.
	 * @param index Index of the item to get.
	 */
	public String getItem(int index) throws CellException
	{	 	
		return items.I(index);
	}

	/**
	 * Gets number of items associated with combobox.
	 */
	public int getNumItems()
	{
		return model.getNumItems();
	}

	/**
	 * Returns the index of the currently selected item in the drop-down list.
	 */
	public int getValue() throws CellException
	{
		return model.getSelection();
	}

	/**
	 * Sets the currently selected item in the drop-down list by index.
	 */
	public void setValue(int sel) throws CellException
	{
		 model.setSelection(sel, true);
	}

	private View clones;

	/**
	 * Get the cell decoration for this object.
	 */
	public JC getCellDecoration()
	{
		return this;
	}

	/**
	 * Text shown in the shape.
	 */
	protected String I()
	{
		return ""; //$NON-NLS-1$
	}

	/**
	 * Get the height in spreadsheet rows.
	 */
	public int getHeight()
	{
		return m_sheet.m_rowInfo.C();
	}

	/**
	 * Get the width in spreadsheet columns.
	 */
	public int getWidth()
	{
		return m_sheet.m_rowInfo.C();
	}

	/**
	 * Test if the x and y locations are within this bounding box
	 * @param x Location
	 * @param y Location
	 * @return true if the coordinates are inside the control button.
	 */
	public boolean hit(int x, int y)
	{
		// Only type 2 can be hit here. The hit succeeds only when x and y equal the first row and
		// column of the anchor's bounds.
		int type = model.getType();
		
		if (type != 2)
			return false;

		QC bounds = m_cd.getRange();
		
		return x == bounds.getRow1() && y == bounds.getCol1();
	}

	public M.W_2 getModel()
	{
		return model;
	}


	public boolean isAllowSelection()
	{
		int type = model.getType();
		
		// Selection is allowed for every type except 2.
		return (type != 2);
	}

	/**
	 * Run calculations on the combobox.
	 */
	public void recalc()
	{
		// Views are invalidated before the model recalculates, so each view repaints with the new
		// selection. The shape recalculates last.
		for (View clone = clones; clone != null; clone = clone.m_next) clone.invalidate();

		model.recalc();

		super.recalc();
	}

	/**
	 * New views are pushed onto the head of the singly linked list.
	 */
	private void addClone(View cc)
	{
		cc.m_next = clones;
		clones = cc;
	}

	/**
	 * A view that is not in the list leaves the list unchanged. The removed view keeps its own
	 * m_next.
	 */
	private void removeClone(View cc)
	{
		if (clones == cc)
		{
			clones = cc.m_next;
		}
		else
		{
			for (View clone = clones; clone != null; clone = clone.m_next)
			{
				if (clone.m_next == cc)
				{
					clone.m_next = cc.m_next;
					break;
				}
			}
		}
	}

    /**
	 * Get the formula associated with text in this shape.
	 */
	public PZ getFormula(int n)
	{
		return model.getFormulaAt(n);
	}

    /**
	 * Get the formula context for the formula associated with text in this shape.
	 */
	public QZ getFormulaContainer(int n)
	{
		return model.getFormulaModelAt(n);
	}

    /**
	 * Get the number of formulas associated with text in this shape.
	 */
	public int getFormulaCount()
	{
		return model.getFormulaCount();
	}
	
	/**
	 * Set the cell link for this combo box
	 */
	public void setCellLink(String cell)
	{
		RI book = m_sheet.getBook();
		
		try 
		{
			// A parse failure is only printed, and the model keeps its previous link.
			PZ pz = book.m_cache.getCalcEngine().parse(cell, book, null, 0, 0,
					12288, null, book.getGroup().getBasicLocaleInfo());
			
			model.setAppendFormula(pz, true);
			
		} 
		catch (BA e) 
		{
			e.printStackTrace();
		}
		catch (CellException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Can this have text.
	 *
	 * <P>Used in Cell Editing operations to determine if the initial text
	 * should be entered in the comment rather then the spreadsheet cell.
	 */
	public boolean isAllowText()
	{
		return true;
	}
	
	/**
	 * Returns how the combo box is linked to the cell
	 */
	public String getCellLink()
	{
		RI book = m_sheet.getBook();
		
		try
		{
			// Any failure, including an unset link, returns null instead of throwing.
			PZ pz = model.getAppendFormula();
			String clink = book.getCalcEngine().unparse(pz, book, null, 0, 0, 
					book.getGroup().getBasicLocaleInfo()).toString();

			return clink;
		}
		catch (Exception e) 
		{
			return null;
		}
	}
	
	/**
	 * Set the range cells for this combo box
	 */
	public void setRange(String range)
	{
		RI book = m_sheet.getBook();
		
		try 
		{
			// A parse failure is only printed, and the model keeps its previous range.
			PZ pz = book.m_cache.getCalcEngine().parse(range, book, null, 0, 0,
					12288, null, book.getGroup().getBasicLocaleInfo());
			
			model.setModelFormula(pz, true);
			
		} 
		catch (BA e) 
		{
			e.printStackTrace();
		}
		catch (CellException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns range cells
	 */
	public String getRange()
	{
		RI book = m_sheet.getBook();
		
		try
		{
			// Any failure, including an unset range, returns null.
			PZ pz = model.getModelFormula();
			String rng = book.getCalcEngine().unparse(pz, book, null, 0, 0, 
					book.getGroup().getBasicLocaleInfo()).toString();

			return rng;
		}
		catch (Exception e) 
		{
			return null;
		}		
	}

	public String getOpenXMLStringBuffer()
	{
		return openXmlBuffer;
	}

	public void setOpenXMLStringBuffer(String openXmlBuffer)
	{
		this.openXmlBuffer = openXmlBuffer;
	}

	/**
	 * Get the drawing relations, created on first use.
	 */
	public HashMap getDrawsRels()
	{
		// The map is created lazily, so callers never get null.
		if (drawsRels == null)
			drawsRels = new HashMap<>();
		return drawsRels;
	}

	public boolean isUsedByFilter()
	{
		return usedByFilter;
	}

	public void setUsedByFilter(boolean usedByFilter)
	{
		this.usedByFilter = usedByFilter;
	}
	
	/**
	 * Impl of ComboBox model.
	 */
	public class Model extends AA
	{
		int maxLines = 8;
		int minWidth = 0;
		int type = 0;

		ZB handler;

		boolean useSpecialColor = false;

		// ---- Cloning Methods ----------------------------------------------------------------------------------------

		/**
		 * Create a deep clone of this object.
		 */
		protected MB B(BI.EI ec)
		{
			// The model is created as an inner object of the destination TJ, so items in the copy
			// resolve to that shape.
			return ((TJ)TJ.this.getDstCopy(ec)).new Model(this, ec);
		}

		/**
		 * Copy state from another object.
		 */
		protected void Z(BI.II_2 o, BI.EI ec)
		{
			Model rhs = (Model)o;

			// The plain fields are copied before the superclass state. The handler is deep-cloned,
			// so rhs must already have a handler.
			maxLines = rhs.maxLines;
			minWidth = rhs.minWidth;
			type = rhs.type;
			useSpecialColor = rhs.useSpecialColor;

			handler = (ZB)rhs.handler.clone(ec);

			super.Z(o, ec);
		}

		// ---- Model Methods ---------------------------------------------------------------------

		/**
		 * Get the text for an item.
		 */
		public BI.T_2 getItemText(int i, boolean simple)
		{
			// Local items take precedence over the handler. The selection is 1-based and SA is
			// 0-based, so selection 1 reads item 0. If the lookup fails, the handler's text is
			// used.
			if (items.I() > 0)
			{
				try
				{
					return new BI.T_2(items.I(i - 1));
				}
				catch (CellException e)
				{
				}						
			}
			
			return handler.I(i, simple);
		}

    	/**
    	 * Get button color.
    	 */
    	public int getButtonColor()
    	{
	   		if (getUseSpecialColor())
    		{
		        return YH.getFilterColor();
        	}
        	else
        	{
        		return 3;
        	}
    	}
    	
		/**
		 * Get the ComboBox's Handler.
		 */
		public ZB getHandler() { return handler; }

		/**
		 * Get the maximum number of lines that will suport scrolling.
		 */
		public int getMaxLines() { return handler.Z(); }

		/**
		 * Get the minimum width of the combo box when there are scrollbars.
		 */
		public int getMinWidth() { return handler.C(); }

		/**
		 * Get the number of items.
		 */
		public int getNumItems()
		{
			// When local items exist, their count wins. Otherwise the count comes from the
			// handler.
			if (items.I() > 0)
			{
				return items.I();
			}
			else
			{ 
				return handler.B();
			}	
		}

		/**
		 * Get the selected item index.
		 */
		public int getSelection() { return handler.D(); }

		/**
		 * Get the type of button
		 */
		public int getType() { return type; }

		public boolean getUseSpecialColor() { return useSpecialColor; }

		/**
		 * Run calculations on use or recalc models.
		 */
		public void recalc() { handler.recalc(); }

		/**
		 * Set the ComboBox's Handler.
		 */
		public void setHandler(ZB lb) { handler = lb; }

		/**
		 * Set the max number of lines (affects scroll bars).
		 */
		public void setMaxLines(int ml) { maxLines = ml; }

		/**
		 * Set the min width (affects horizontal scrolling).
		 */
		public void setMinWidth(int mw) { minWidth = mw; }

		/**
		 * Set the handler's selection.
		 */
		public void setSelection(int i, boolean post)
		{
			handler.Z(i, post);
			// a choice sent on (post) tells the controllers of the views showing a box of the sheet
			// (not a filter's drop-down, nor the cells' validation list)
			for (View clone = clones; post && !usedByFilter && !isTransient() && clone != null; clone = clone.m_next)
				((DD) clone.m_fcv.m_ssView.getController()).notifyObjValueChanged(m_cd.getGRObject());
		}

		/**
		 * The handler type is 0 only while the selection is applied, and the previous type is
		 * restored afterwards.
		 */
		public void setSelectionWithoutUpdate(int i, boolean post)
		{
			short type = handler.F();
			handler.setType((short)0);
			handler.Z(i, post);			
			handler.setType(type);
		}		
		/**
		 * Set the type of button
		 */
		public void setHandlerType(int ht)
		{
			handler.setType((short)ht);
		}
		
		/**
		 * Set the type of button.
		 */
		public void setType(int t)
		{
			// Out-of-range values fall back to 0. For example, 5 or -1 both become 0.
			if (t < 0 || t > 3)
			{
				t = 0;
			}

			type = t;
		}

		public void setUseSpecialColor(boolean useSpecialColor)
		{
			this.useSpecialColor = useSpecialColor;
		}
		
		/**
		 * super.getItemText(i).
		 */
		public BI.T_2 superGetItemText(int i, boolean simple) { return super.getItemText(i, simple); }

		/**
		 * super.getMaxLines().
		 */
		public int superGetMaxLines() { return maxLines; }

		/**
		 * super.getMinWidth().
		 */
		public int superGetMinWidth() { return minWidth; }

		/**
		 * super.getNumItems().
		 */
		public int superGetNumItems() { return super.getNumItems(); }

		/**
		 * super.getSelection().
		 */
		public int superGetSelection() { return super.getSelection(); }

		/**
		 * super.recalc().
		 */
		public void superRecalc() { super.recalc(); }

		/**
		 * super.setSelection(i).
		 */
		public void superSetSelection(int i, boolean post) { super.setSelection(i, post); }
		
		protected Model(Model cm, BI.EI ec)
		{
			super(cm, ec);
		}

		public Model(ES shape)
		{
			super(shape);
			// Only this constructor installs a handler. The cloning constructor gets its handler
			// from Z.
			setHandler(new ZB(this));
		}
	}

	public static class View extends M.VI
	{
		public View m_next;

		public TJ m_comboBox;

		public HS m_fcv;
		public CB m_listener;
		public boolean m_bDown = false;
		
		O.T_2 paintFont;
		
	    O.QZ textRect = new O.QZ();

	    int polyX[] = new int[4];
		int polyY[] = new int[4];

		// ---- Cloning Methods ------------------------------------------------------------------

		/**
		 * Deep clone this object.
		 */
		protected MB B(BI.EI ec)
		{
			// views are not cloned, only their model is.
			throw new UnsupportedOperationException();
		}

		/**
		 * Copy state from another object.
		 */
		protected final void Z(BI.II_2 o, BI.EI ec)
		{
			// views are not cloned, only their model is.
			throw new UnsupportedOperationException();
		}
		
		// ---- Misc Methods ---------------------------------------------------------------------

		/**
		 * Destroy this control.
		 */
		public void destroy()
		{
			m_comboBox.removeClone(this);
			super.destroy();
		}

		/**
		 * The sheet view draws the box: its rectangle there is painted again.
		 */
		public void invalidate()
		{
			m_fcv.invalidate();
		}

		/**
		 * Get the Model.
		 */
		public Model getComboBoxModel() { return (Model)getModel(); }

		/**
		 * Get the controller's palette.
		 */
		public O.UI getPalette()
		{
			return m_fcv.getPainter().m_view.getPalette();
		}
		
		/**
		 * Get the font to use when painting the text.
		 * @return
		 */
		public O.T_2 getPaintFont()
		{
			return paintFont;
		}

		/**
		 * Get pixel bounds.
		 */
		public O.PZ getViewRect()
		{
			return m_fcv.getRC();
		}

		/**
		 * Detect mouse hit.
		 */
		public boolean hit(int x, int y)
		{
			// For type 2 only the bottom-right square of the button size responds. Other types
			// respond over the whole view.
			int clientWidth = getViewRect().getWidth();
			int clientHeight = getViewRect().getHeight();

			int type = getComboBoxModel().getType();

			if (type == 2)
			{
				int h = getButtonSize();
				return (x >= clientWidth - h) && (y >= clientHeight - h) && (x < clientWidth) && (y < clientHeight);
			}
			else
			{
				return (x >= 0) && (y >= 0) && (x < clientWidth) && (y < clientHeight);
			}
		}

		/**
		 * Button No longer down.
		 */
		public void onCancel()
		{
			// The view repaints only if the button was down. The listener is told in every case.
			if (m_bDown)
			{
				m_bDown = false;
				invalidate();
			}

			if (m_listener != null) m_listener.onCancel();
		}

		/**
		 * Button down.
		 */
		public void onShow(int x, int y)
		{
			m_bDown = true;
			invalidate();

			// ensure that we are entered.
			m_fcv.m_ssView.H();

			if (m_listener != null) m_listener.onShow(x, y);
		}
		
		public int getMaxSimpleSize() {
			// Scales row-info C() by the painter's B over 1440 and rounds to nearest. For example,
			// 300 * 96 / 1440 = 20.0 gives 20.
			return (int) ((((double) m_comboBox.m_sheet.m_rowInfo.C() * getPainter().B / 1440.0)) + 0.5);
		}
		
		public XA getPainter() {
			return m_fcv.m_ssView.getPainter(m_fcv.m_ssView.getSheetViewInfo().getActivePane(), 123);
		}		
		
		/**
		 * Paint.
		 */
		public void paint(L_2 g, int left, int top, int width, int height)
		{
			int gap = 1;
			// wid is computed with a gap of 1 before gap may become 2. The thick-bordered button
			// then moves up and left by one pixel but keeps its size.
			int wid = getViewRect().getHeight() - gap * 2;
					

			int type = getComboBoxModel().getType();

			int offset = getOffsetFor(type);

	        if (type != 2)
        	{
				if (((Model) getModel()).is3dShading())
				{
					g.paintThick3dRect(0, 0, getViewRect().getWidth(), getViewRect().getHeight(), false, 1);
					gap=2;
				}
				else 
				{
					g.setPen(4);
					g.setFill(1);
					g.rectangle(0,0, getViewRect().getWidth(), getViewRect().getHeight());
				}
				drawItemText(g, left, top, width, height);
			}
			else
			{
				// Type 2 draws no frame or text, only a square button flush with the bottom-right
				// corner.
				gap = 0;
				wid = getButtonSize();
			}
            
			// The offset is 1 for type 2, which pushes the button one pixel right and down.
			int x = getViewRect().getWidth() - gap - wid + offset;
			int y = getViewRect().getHeight() - gap - wid + offset;

			g.paintChildButton(x, y, wid, wid, m_bDown);

			// downward arrow centred in the button
			int size = (wid - 4) / 4 * 2 | 1;
			// For wid 18 and size 7, the arrow starts 5 pixels right of x and 8 pixels below y.
			int arrowX = x + (wid - size - 1) / 2;
			int arrowY = y + (wid - (size + 1) / 2) / 2 + 1;

			if (m_bDown)
			{
				// Shifting the arrow by one pixel while the button is down gives a pressed look.
				arrowX++;
				arrowY++;
			}

			polyX[0] = arrowX;		            
			polyY[0] = arrowY;
			polyX[1] = arrowX + (size + 1) / 2;
			polyY[1] = arrowY + (size + 1) / 2;
			polyX[2] = arrowX + size + 1;
			polyY[2] = arrowY;
			// The fourth point repeats the first so polyLine closes the outline.
			polyX[3] = arrowX;
			polyY[3] = arrowY;
			
			int iColor = getComboBoxModel().getButtonColor();

			g.setPen(iColor);
			g.setFill(iColor);		
			g.fillPolygon(polyX, polyY, 4);
			g.polyLine(polyX, polyY, 4);  			     			
			super.paint(g, left, top, width, height);
			}

		/**
		 * Draws text of the currently selected item.
		 */
		void drawItemText(L_2 g, int left, int top, int width, int height) 
		{
			//centring the text vertically
			
			g.setFont(this.getPaintFont());
			// The offset centres the text vertically. For example, height 20 with text height 12
			// gives 4.
			int offset = (height - g.getTextHeight())/2;
			
            this.textRect.setBounds(left, top, width, height);
            // The text is inset 8 pixels on each side and nudged down one pixel.
            this.textRect.grow(-8, -offset);
            this.textRect.y++;
            
            g.drawText(getComboBoxModel().getItemText(getComboBoxModel().getSelection(), true), this.textRect, 0L);	
		}
		
		/**
		 * Get the x and y offsets (0 or 1) based on the button type.
		 */
		protected int getOffsetFor(int type)
		{
			return (type == 2) ? 1 : 0;
		}

		/**
		 * Get dimensions of drop-down button for combobox.
		 */
		protected int getButtonSize()
		{
			// The smallest of width, height and the row-based size keeps the button square and
			// inside the view.
			return L.Z_2.min(getViewRect().getWidth(), getViewRect().getHeight(), getMaxSimpleSize());
		}

	/**
	 * Create a View.
	 */
		public View(HS fcv)
		{
			super(((ES)fcv.getShape()).getModel(), fcv.m_adapter);
		
			paintFont= new O.T_2(fcv.m_adapter.getGroup());
			
			m_fcv = fcv;
			m_comboBox = (TJ)m_fcv.m_fc;

			// Registering with the shape lets recalc invalidate this view. destroy() must
			// unregister it.
			m_comboBox.addClone(this);

			m_listener = m_fcv.m_ssView.getComboBoxListener(this);

			// The controller is created after m_comboBox is set, because its mouser casts back to
			// this view.
			controller = new Controller(this);
			controller.setUndoAdapter(m_fcv.m_ssView.getController().getUndoAdapter());
			String uiFont = DB.getUIFont(getGroup().getUILocale());
			paintFont.setFont(160, uiFont, false, false);
		}
	}

	/**
	 * Controller for ComboBoxes.
	 */
	public static class Controller extends M.Q_2
	{
		View view;
		protected ClickerMouser createClickerMouser;
		// ---- Clone Methods ---------------------------------------------------------------------

		/**
		 * Deep clone this object.
		 */
		protected final MB B(BI.EI ec)
		{
			// controllers are not cloned.
			throw new UnsupportedOperationException();
		}

		/**
		 * Copy state from another object.
		 */
		protected final void Z(BI.II_2 o, BI.EI ec)
		{
			// controllers are not cloned.
			throw new UnsupportedOperationException();			
		}
		
		// ---- Misc Methods ---------------------------------------------------------------------

		/**
		 * Find the specific mouser to activate.
		 */
		protected boolean Z(M.X_2[] ma)
		{
			boolean r = super.Z(ma);

			if (!r)
			{
				// The clicker is tried only when the superclass found no mouser. It is returned
				// through ma[0].
				if (createClickerMouser.hit())
				{
					ma[0] = createClickerMouser;
					r = true;
				}
			}

			return r;
		}
		
		public ClickerMouser createClickerMouser(){
			return new ClickerMouser(this);
		}

		public Controller(View combo)
		{
			super(combo);
			view = combo;
			// This calls an overridable factory from the constructor, so an override runs before
			// the subclass's own fields are initialised.
			createClickerMouser = createClickerMouser();
		}
	}

	/**
	 * MouseTracker for a combo box.
	 */
	public static class ClickerMouser extends M.X_2
	{
		ClickerMouser(Controller cont)
		{
			super(cont, (short)12, false);
		}

		public boolean down()
		{
			// A popup trigger or button 3 goes to the adapter's click handling instead of opening
			// the list.
			if (isPopupTrigger() ||  getButton() == 3) 
			{
				return A.getAdapter().userClick();
			}	
			else {
				((View)getView()).onShow(getX(), getY());
				return true;
			}
		}

		public boolean move()
		{
			return true;
		}

		public boolean up()
		{
			return true;
		}

		public boolean hit()
		{
			// Popup triggers never hit, so context clicks fall through to other mousers.
			if (isPopupTrigger()) return false;

			View cont = (View)getView();

			setCursor(cont.getComboBoxModel().getType() != 2 ? (short)12 : (short)0);

			return cont.hit(getX(), getY());
		}
	}
}
