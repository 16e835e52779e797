/*
 * Holds a label's text settings (location, text style, font, font color index, value format, wrap
 * and reduce-height flags) and resolves font and color through a chain of parent labels. A null
 * font or a color index of -1 means the value is taken from getParentLabel(). Font changes are
 * made on a copy from copyFont and replaced by what prepareFont gets from the model source, and
 * fonts and value formats are compared by identity. read and write move these settings from and to
 * an HZ item in the same order, while Z and init(NZ) copy them from another label.
 */
package B;

import BI.CC;
import BI.EJ;
import BI.GS;

import com.mirafen.CellException;

/**
 * Subclasses supply getParentLabel; a null parent ends inheritance, giving a null font and color
 * index -1.
 */
public abstract class NZ extends P_2
{
   //////////////////////////////////////////////////////////////////////////////
   NZ(II_2 item)
   {
      // Creates a fresh location and text style, which init(boolean, boolean) and init(NZ) then
      // fill rather than replace.
      super(item);
      m_location = new KC();
      m_textStyle = new O.QI();
   }
   
   //////////////////////////////////////////////////////////////////////////////
   protected NZ(NZ label, BI.EI context)
   {
      // Unlike the other constructor, creates no location or text style here.
      super(label, context);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void Z(BI.II_2 item, BI.EI context)
   {
      // Location and text style are cloned through LZ.clone with the copy context, while the
      // scalar settings are plain copies of the source label's.
      NZ label = (NZ)item;
      m_location = (KC)LZ.clone(label.m_location, context);
      m_textStyle = (O.QI)LZ.clone(label.m_textStyle, context);
      m_iColorIndex = label.m_iColorIndex;
      m_iReduceFontHeight = label.m_iReduceFontHeight;
      m_bAllowCharacterWrap = label.m_bAllowCharacterWrap;
      m_bAutoWordWrap = label.m_bAutoWordWrap;
      m_bValueFormatLinked = label.m_bValueFormatLinked;
      // Font and value format are copied only after super.Z returns; cloneFont may call
      // getModelSource and prepareFont, which read inherited state.
      super.Z(item, context);
      m_pFont = cloneFont(label.m_pFont, context);
      m_valueFormat = cloneValueFormat(label.m_valueFormat, context);
   }

   //////////////////////////////////////////////////////////////////////////////
   private O.T_2 cloneFont(O.T_2 pFont, BI.EI context)
   {
      O.T_2 pfnType = pFont;
      if (pFont != null)
      {
         // With a copy context the font is swapped for its destination counterpart from
         // LZ.getDstCopy; with a null context, as init(NZ) passes, the source font object itself
         // is kept.
         if (context != null)
            pfnType = (O.T_2)LZ.getDstCopy(pFont, context);
         // A font with a size basis is rebuilt when a model source exists: the copy gets
         // initFontBasis and prepareFont stamps the current scale before the model source makes
         // it. Without a model source the mapped font is returned as is.
         if (pfnType.isFontBasis() && getModelSource() != null)
         {
            O.T_2 pf = copyFont(pfnType);
            pf.initFontBasis();
            pfnType = prepareFont(pf);
         }
      }
      return pfnType;
   }

   //////////////////////////////////////////////////////////////////////////////
   private GS cloneValueFormat(GS valueFormat, BI.EI context)
   {
      // Value formats are only remapped through the context; with a null context the same object
      // is shared with the source label.
      GS vft = valueFormat;
      if (valueFormat != null)
      {
         if (context != null)
            vft = (GS)LZ.getDstCopy(valueFormat, context);
      }
      return vft;
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean doReduceFont()
   {
      // True once a reduce height has been set, that is whenever m_iReduceFontHeight is anything
      // but -1.
      return (!isNotReduced());
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean equals(NZ label)
   {
      // Fonts and value formats compare by identity and text style by its own equals; it takes an
      // NZ, so it overloads rather than overrides Object.equals.
      return (super.equals(label) &&
              equalsFont(label) &&
              equalsValueFormat(label) &&
              equalsTextStyle(label));
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean equalsFont(NZ label)
   {
      // Compares only the label's own settings: two labels that both inherit (null font, -1 color)
      // are equal even if their parents differ.
      return (m_pFont == label.m_pFont &&
              m_iColorIndex == label.m_iColorIndex);
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean equalsTextStyle(NZ label)
   {
      return m_textStyle.equals(label.m_textStyle);   
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean equalsValueFormat(NZ label)
   {
      return (m_valueFormat == label.m_valueFormat &&
              m_bValueFormatLinked == label.m_bValueFormatLinked);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public O.T_2 getFont()
   {
      // Walks up the parent chain while fonts are null; a top label with no parent and no font
      // yields null.
      return (isFont() ? m_pFont : parentFont());
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public int getFontColorIndex()
   {
      // -1 marks an inherited color; e.g. with m_iColorIndex -1 and a parent returning 5, the
      // result is 5.
      return (m_iColorIndex != -1 ? 
                m_iColorIndex : 
                parentFontColorIndex());
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public int getFontHeightMinReduce()
   {
      // Returns the raw value, -1 when no reduction is set.
      return m_iReduceFontHeight;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public KC getLocation()
   {
      return m_location;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public O.QI getTextStyle()
   {
      return m_textStyle;
   }

   //////////////////////////////////////////////////////////////////////////////
   public void init(boolean initialize, boolean init)
   {
      // The first flag goes to the superclass init and the second to the location. Fonts reset to
      // defaultFont and defaultFontColorIndex, which in this class mean inherit from the parent.
      super.init(initialize);
      m_location.init(init);
      initFonts();
      // The value format starts linked to the model source's default, so getModelSource must
      // return non-null when init runs.
      m_valueFormat = linkedValueFormat();
      m_bValueFormatLinked = true;
      m_textStyle.setHorizontalAlignment(2);
      m_textStyle.setVerticalAlignment(1);
      m_textStyle.setOrientationAuto(false);
      m_textStyle.setOrientationType(0);
      m_textStyle.setReadingOrder(0);
      m_textStyle.setTextWidthKludge(true);
      // -1 leaves font reduction off, so doReduceFont returns false until a height is set.
      m_iReduceFontHeight = -1;
      m_bAllowCharacterWrap = true;
      m_bAutoWordWrap = true;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void init(NZ label)
   {
      // Copies without a context, so fonts and value formats are the source's own objects, except
      // a font with a size basis, which cloneFont rebuilds when a model source exists.
      super.init(label);
      m_location.init(label.m_location);
      m_textStyle.copy(label.m_textStyle, null);
      m_pFont = cloneFont(label.m_pFont, null);
      m_valueFormat = cloneValueFormat(label.m_valueFormat, null);
      m_bValueFormatLinked = label.m_bValueFormatLinked;
      m_iColorIndex = label.m_iColorIndex;
      m_iReduceFontHeight = label.m_iReduceFontHeight;
      m_bAllowCharacterWrap = label.m_bAllowCharacterWrap;
      m_bAutoWordWrap = label.m_bAutoWordWrap;
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean isAllowCharacterWrap()
   {
      return m_bAllowCharacterWrap;
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean isAutoWordWrap()
   {
      return m_bAutoWordWrap;
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean isDefaultFont()
   {
      // In this class defaultFont is null and defaultFontColorIndex is -1, so a label counts as
      // default when it inherits both; overriding those methods changes the test.
      return isDefaultFontColorIndex() && m_pFont == defaultFont();
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean isDefaultFontColorIndex()
   {
      return m_iColorIndex == defaultFontColorIndex();
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean isFont()
   {
      // False means the font is inherited, not that the label has no effective font.
      return m_pFont != null;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setFont(O.T_2 pFont)
   {
      // A font identical to the parent's is stored as null so the label keeps following the parent
      // if the parent's font later changes; any other font is stored as given.
      m_pFont = (pFont != parentFont() ? pFont : null);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void setFontColorIndex(int iColorIndex)
   {
      // Likewise a color equal to the parent's is stored as -1; e.g. with parent 5,
      // setFontColorIndex(5) stores -1 and setFontColorIndex(7) stores 7.
      m_iColorIndex = (iColorIndex != parentFontColorIndex() ? iColorIndex : -1);
   }

   //////////////////////////////////////////////////////////////////////////////
   public BI.PZ valueToBuffer(BI.PZ buffer)
   {
      // Base labels add nothing to the buffer and return it unchanged.
      return buffer;
   }

   //////////////////////////////////////////////////////////////////////////////
   abstract NZ getParentLabel();

   //////////////////////////////////////////////////////////////////////////////
   void addFontTo(EJ fontList)
   {
      // Inherited fonts are not added, only one the label holds itself.
      if (isFont())
         fontList.addItem(m_pFont);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   void addFontWithColor(HZ item)
   {
      // getFont may return a parent's font object, so its color is set to the resolved color index
      // only for the call to item.addFont and then restored.
      O.T_2 pFont = getFont();
      byte color = pFont.getColor().getIndex();
      pFont.setColor(new O.JZ(getFontColorIndex()));
      item.addFont(pFont);
      pFont.setColor(new O.JZ(color));
   }
   
   //////////////////////////////////////////////////////////////////////////////
   void adjustFontSize()
   {
      // Only a label with its own font that carries a size basis is adjusted.
      if (isFont() && m_pFont.isFontBasis())
      {
         O.U_2 pBasis = m_pFont.getFontBasis();
         if (pBasis.isSizeBasisEstablished())
         {
            short sSizeWidth = pBasis.m_sWidth;
            short sSizeHeight = pBasis.m_sHeight;
            short sSizePoints = pBasis.m_sFontHeight;
            // dSize is the basis point size times the O.QZ.getAspectDimensions factor over 100, so
            // a factor of 100 keeps the size.
            double dSize = (double)sSizePoints * 
                              O.QZ.getAspectDimensions
                                 (getFontBasisSize(pBasis), sSizeWidth, sSizeHeight) / 
                                    100.0;
            // sizes from 160 to 240 stay in that range unless scaled well outside it
            if (sSizePoints >= 160 &&
                sSizePoints <= 240)
            {
               // Inside the 160–240 band, a scaled size from 120 to 280 is clamped into the band:
               // points 200 with factor 70 give 140, raised to 160; factor 130 gives 260, lowered
               // to 240; factor 50 gives 100, which is left alone.
               if (dSize >= 120.0)
                  dSize = Math.max(dSize, 160.0);
               if (dSize <= 280.0)
                  dSize = Math.min(dSize, 240.0);
            }
            int iSize = L.Z_2.round5(dSize);
            // The font is replaced only when the rounded size differs from the current height, so
            // an unchanged size does not produce a new prepared font.
            if (iSize != m_pFont.m_nHeight)
            {
               O.T_2 pf = copyFont(m_pFont);
               pf.setSize((short)iSize);
               setFont(prepareFont(pf));
            }
         }
         else
         {
            // Without an established basis, the stored basis width and height are refreshed to the
            // current basis size on a copy, which then replaces the font.
            O.IZ size = getFontBasisSize(pBasis);
            int iSizeWidth = size.x;
            int iSizeHeight = size.y;
            if (pBasis.m_sWidth != iSizeWidth ||
                pBasis.m_sHeight != iSizeHeight)
            {
               O.T_2 pf = copyFont(m_pFont);
               pBasis = pf.getFontBasis();
               pBasis.m_sWidth = (short)iSizeWidth;
               pBasis.m_sHeight = (short)iSizeHeight;
               setFont(prepareFont(pf));
            }
         }
      }
   }

   //////////////////////////////////////////////////////////////////////////////
   void resetFontBasis()
   {
      // Works on the effective font, so an inherited font with a basis is replaced through setFont
      // by a basis-free copy.
      O.T_2 pFont = getFont();
      if (pFont.isFontBasis())
      {
         O.T_2 pf = copyFont(pFont);
         pf.clearFontBasis();
         setFont(prepareFont(pf));
      }
   }

   //////////////////////////////////////////////////////////////////////////////
   O.T_2 copyFont(O.T_2 font)
   {
      // The copy is created in this label's group and then copies from font.
      O.T_2 pf = new O.T_2(I.getGroup());
      pf.copy(font);
      return pf;
   }

   //////////////////////////////////////////////////////////////////////////////
   void initFonts()
   {
      // Base defaults are null and -1, meaning inherit from the parent; subclasses can override
      // defaultFont and defaultFontColorIndex.
      m_pFont = defaultFont();
      m_iColorIndex = defaultFontColorIndex();
   }

   //////////////////////////////////////////////////////////////////////////////
   UI getDataSource()
   {
      return I.getDataSource();
   }

   //////////////////////////////////////////////////////////////////////////////
   O.T_2 defaultFont()
   {
      return null;
   }

   //////////////////////////////////////////////////////////////////////////////
   int defaultFontColorIndex()
   {
      return -1;
   }

   //////////////////////////////////////////////////////////////////////////////
   short getScale()
   {
      // Delegates up the parent chain; a null parent here throws, so the top of the chain needs
      // its own getScale.
      return getParentLabel().getScale();
   }

   //////////////////////////////////////////////////////////////////////////////
   void addFontColorProperty(HZ item)
   {
      O.T_2 pFont = getFont();
      // Same temporary color swap as addFontWithColor, here for the item's C property.
      byte color = pFont.getColor().getIndex();
      pFont.setColor(new O.JZ(getFontColorIndex()));
      item.C.set(pFont);
      pFont.setColor(new O.JZ(color));
   }

   //////////////////////////////////////////////////////////////////////////////
   void applyTextStyle(HZ item)
   {
      try
      {
         // A CellException from setting the style is ignored, so write still goes on to the value
         // format.
         item.I.set(m_textStyle);
      }
      catch(CellException e)
      {
      }
   }

   //////////////////////////////////////////////////////////////////////////////
   void addFont(HZ item)
   {
      ZB ft = item.D;
      // Writes the value format and its link flag into the item's D property.
      ft.setValueFormat(m_valueFormat);
      ft.setLinkedToDataSource(m_bValueFormatLinked);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   void write(HZ item)
   {
      // Order matches read: base settings, font with color, text style, value format.
      super.write(item);
      addFontColorProperty(item);
      applyTextStyle(item);
      addFont(item);
   }

   //////////////////////////////////////////////////////////////////////////////
   XC getModelSource()
   {
      return I.getModelSource();
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public CC getGroup()
   {
      return I.getGroup();
   }

   //////////////////////////////////////////////////////////////////////////////
   O.T_2 parentFont()
   {
      // With no parent the chain ends with a null font and color index -1.
      NZ label = getParentLabel();
      return (label != null ? label.getFont() : null);
   }

   //////////////////////////////////////////////////////////////////////////////
   int parentFontColorIndex()
   {
      NZ label = getParentLabel();
      return (label != null ? label.getFontColorIndex() : -1);
   }

   //////////////////////////////////////////////////////////////////////////////
   void reset()
   {
   }

   //////////////////////////////////////////////////////////////////////////////
   boolean isNotReduced()
   {
      // -1 is the marker for no reduction.
      return (m_iReduceFontHeight == -1);
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean isDefaultValueFormat()
   {
      // Default means linked and still holding the model source's current default object.
      return (m_bValueFormatLinked && m_valueFormat == linkedValueFormat());
   }

   //////////////////////////////////////////////////////////////////////////////
   O.T_2 prepareFont(O.T_2 font)
   {
      // The current scale is written into the basis before the model source makes the font, so the
      // made font carries this label's scale.
      if (font.isFontBasis())
         font.getFontBasis().m_sScale = getScale();
      return getModelSource().makeFont(font);
   }

   //////////////////////////////////////////////////////////////////////////////
   void markFontUsed()
   {
      if (isFont())
         m_pFont.setUsed();
   }
   
   //////////////////////////////////////////////////////////////////////////////
   void readFont(HZ item)
   {
      // Properties the item defines are laid over a copy of the effective font, and the old color
      // index is put back, so the font's color changes only through the color index below.
      EZ font = item.C;
      if (font.isDefined())
      {
         O.T_2 pFont = getFont();
         O.T_2 fn = copyFont(pFont);
         font.get(fn);
         fn.setColor(new O.JZ(pFont.getColor().getIndex()));
         setFont(prepareFont(fn));
         // e.g. an item defining a color sets the index through setFontColorIndex, which stores -1
         // if it equals the parent's.
         if (font.isDefineProp(EZ.eColor))
            setFontColorIndex(item.getFontColorIndex());
         if (fn.isFontBasis() && !fn.getFontBasis().isSizeBasisEstablished())
            I.invalidateFontScale();
      }
   }
   
   //////////////////////////////////////////////////////////////////////////////
   void readTextStyle(HZ item)
   {
      item.I.get(m_textStyle);
   }
   
   //////////////////////////////////////////////////////////////////////////////
   void readValueFormat(HZ item)
   {
      ZB ft = item.D;
      // Only defined properties change state: the link flag updates if eLinked is defined; a
      // linked label then takes the model default, and an unlinked one takes an explicit format
      // only if eFormat is defined, otherwise it keeps its previous format object.
      if (ft.isDefined())
      {
         if (ft.isDefineProp(ZB.eLinked))
            m_bValueFormatLinked = ft.isLinkedToDataSource();
         if (m_bValueFormatLinked)
            m_valueFormat = linkedValueFormat();
         else if (ft.isDefineProp(ZB.eFormat))
            m_valueFormat = ft.getValueFormatObject();
      }
   }
   
   //////////////////////////////////////////////////////////////////////////////
   void read(HZ item)
   {
      super.read(item);
      readFont(item);
      readTextStyle(item);
      readValueFormat(item);
   }

   //////////////////////////////////////////////////////////////////////////////
   private GS linkedValueFormat()
   {
      return getModelSource().getDefaultValueFormat();
   }

   //////////////////////////////////////////////////////////////////////////////
   private O.IZ getFontBasisSize(O.U_2 basis)
   {
      // Scale 1 multiplies width and height by the plotter's growth factors and truncates, e.g. x
      // 4000 with growth 1.25 becomes 5000; any other scale leaves the size unchanged.
      O.IZ size = I.S();
      I.I(size);
      switch (basis.m_sScale)
      {
         case 1:
            // basis scaled with the plot area
            UB plotter = C();
            size.x = (int)(size.x * plotter.m_dPlotGrowthX);
            size.y = (int)(size.y * plotter.m_dPlotGrowthY);
            break;
      }
      return size;
   }
  
   //////////////////////////////////////////////////////////////////////////////
   public int m_iReduceFontHeight;

   //////////////////////////////////////////////////////////////////////////////
   public void appendText(String text)
   {
   }

   //////////////////////////////////////////////////////////////////////////////
   public String getText()
   {
      // Base labels hold no text: getText returns null and appendText discards its argument.
      return null;
   }

   //////////////////////////////////////////////////////////////////////////////
   public void setValueFormatLinked(boolean value)
   {
      // Changing the link flag alone leaves m_valueFormat as is; isDefaultValueFormat checks both.
      m_bValueFormatLinked = value;
   }

   //////////////////////////////////////////////////////////////////////////////
   public void setValueFormat(GS valueFormat)
   {
      m_valueFormat = valueFormat;
   }

   //////////////////////////////////////////////////////////////////////////////
   public boolean checkLocation()
   {
      KC location = getLocation();
      // When location.Z() holds, nothing changes and true is returned; otherwise B() is called on
      // the location, its percent coordinates are recomputed, and false is returned.
      if(location.Z())
         return true;
      location.B();
      equalsFont();
      return false;
   }
   
   //////////////////////////////////////////////////////////////////////////////
   protected void equalsFont()
   {
      KC location = getLocation();
      equalsTextStyle(location, location.C());  
   }
   
   //////////////////////////////////////////////////////////////////////////////
   protected void equalsTextStyle(KC location, KC.PercentCoordinates locCoords)
   {
      // Percent coordinates are the location's twips rectangle divided by the model's twips size;
      // e.g. x 1440 in a model 2880 twips wide gives 0.5, and width 720 gives 0.25.
      O.QZ temp = new O.QZ();
      int modelWidth = I.getTwipsCoordinates().width;
      int modelHeight = I.getTwipsCoordinates().height;
      I.modelCoordinatesToTwips(location, temp);
      locCoords.setX((double)temp.x / modelWidth);
      locCoords.setY((double)temp.y / modelHeight);
      locCoords.setWidth((double)temp.width / modelWidth);
      locCoords.setHeight((double)temp.height / modelHeight);
   }
  
   //////////////////////////////////////////////////////////////////////////////
   public KC.RWLocation createLocation()
   {
      getLocation().B();
      return getLocation().getRWLocation();
   }
   
   //////////////////////////////////////////////////////////////////////////////
   public void clearLocation()
   {
      getLocation().D();
   }
   
   
   public KC m_location;
   public O.QI m_textStyle;
   /**
    * null means the font is inherited from the parent label.
    */
   private O.T_2 m_pFont;
   /**
    * -1 means the color index is inherited from the parent label.
    */
   private int m_iColorIndex;
   public boolean m_bAllowCharacterWrap;
   public boolean m_bAutoWordWrap;
   public GS m_valueFormat;
   /**
    * When true, the value format follows the model source's default, as set by init and
    * readValueFormat.
    */
   public boolean m_bValueFormatLinked;
}
