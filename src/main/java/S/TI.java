/*
 * Holds a shape's fill and moves it to and from an MC property set: fill type, foreground and back
 * colors, opacity, gradient style and variant, textures, and a pattern image. Each setter stores a
 * value and marks that property defined with setDefineProp. getProperties writes only defined
 * properties unless asked for all. putProperties reads everything and marks it all defined.
 * addProperties keeps a flag only while another set agrees. Short pattern codes are sorted into
 * preset textures, gradients or the inherited patterns. A patterned fill keeps a one-based image
 * id in blipId, tied to the drawing group's image table and cache.
 */
package S;

public class TI extends O.R_2 implements RI, LC {
	/**
	 * True after setUserTexture gets a name and false after setPresetTexture; it is copied and
	 * exposed but never written by getProperties.
	 */
	protected boolean textureTypeUser;

	protected double gradientDegree;

	protected RI.EGradient gradientStyle;

	protected RI.EGradientColor gradientColorType;

	protected RI.ETexture presetTexture;

	/**
	 * Variant number, usually 1 to 4, as produced by gradientVariantFor and turned back into a
	 * code by getCompatGradient.
	 */
	protected short gradientVariant;

	protected String pictureName;

	protected String textureName;

	/**
	 * Stored already converted, by GZ.flipRGB for RGB values or GZ.getMsoColor for palette
	 * indices, and read back through GZ by getForeColor and getForeColorIndex.
	 */
	protected int foreColor;

	/**
	 * Holds the back color, converted the same way as foreColor; every back-color getter and
	 * setter reads or writes this field.
	 */
	protected int foreColorIndex;

	protected double opacity;

	protected IZ group;

	/**
	 * One-based id of the pattern image in the drawing group's image table; it stays 0 until it is
	 * set or copied.
	 */
	private int blipId;

	/**
	 * The group is kept so that newInstance and getDrawingGroup can reach it.
	 */
	public TI(IZ group) {
		super(group);
		this.group = group;
	}

	public RI.EGradientColor getGradientColorType() {
		return gradientColorType;
	}

	public double getGradientDegree() {
		return gradientDegree;
	}

	public RI.EGradient getGradientStyle() {
		return gradientStyle;
	}

	public short getGradientVariant() {
		return gradientVariant;
	}

	public double getOpacity() {
		return opacity;
	}

	/**
	 * Only patterned fills have a name. C is looked up in m_patterns, and the position found
	 * indexes the drawing group's pattern cache. Returns null when C is not in the table.
	 */
	public String getPatternName() {
		if (B != eFillPatterned)
			return null;
		for (int i = 0; i < m_patterns.length; i++) {
			if (C == m_patterns[i])
				return getCache().getPattern(i).getName();
		}
		return null;
	}

	public String getPictureName() {
		return pictureName;
	}

	public RI.ETexture getPresetTexture() {
		return presetTexture;
	}

	public String getTextureName() {
		return textureName;
	}

	/**
	 * Whether the fill is automatic is decided only from the stored foreground value, checked
	 * against the palette.
	 */
	public boolean isAuto() {
		return GZ.isAutomaticColor(getPalette(), foreColor);
	}

	public boolean isTextureTypeUser() {
		return textureTypeUser;
	}

	/**
	 * true switches to a solid fill with palette index 1 for both colors. false, while the fill
	 * reads as automatic, stores both colors as the explicit RGB the palette gives for their
	 * current indices. Either way visibility and the auto flag are marked defined.
	 */
	public void setAuto(boolean value) {
		setVisible(true);
		if (value) {
			setSolid();
			setForeColorIndex(1);
			setBackColorIndex(1);
		} else if (isAuto()) {
			setForeColor(getPalette().getRGB(getForeColorIndex()));
			setBackColor(getPalette().getRGB(getBackColorIndex()));
		}
		setDefineProp(eAuto, true);
	}

	public void setOpacity(double value) {
		opacity = value;
		setDefineProp(eOpacity, true);
	}

	/**
	 * Besides setting the inherited pattern, this adds a new image for it to the drawing group's
	 * image table and keeps its id in blipId.
	 */
	public void setPattern(O.Q_2.EPattern pat) {
		super.setPattern(pat);
		setPatternBlip(pat);
	}

	/**
	 * Marks the texture as a preset one, which setUserTexture reverses, and sets B to the textured
	 * fill type.
	 */
	public void setPresetTexture(RI.ETexture value) {
		setVisible(true);
		presetTexture = value;
		B = eFillTextured;
		textureTypeUser = false;
		setDefineProp(eFillType, true);
	}

	public void setTwoColorGradient(RI.EGradient gradientStyle,
			short gradientVariant) {
		setVisible(true);
		this.gradientStyle = gradientStyle;
		this.gradientVariant = gradientVariant;
		B = eFillGradient;
		setDefineProp(eFillType, true);
	}

	/**
	 * A null name hides the fill and leaves the fill type as it was; a non-null name makes the
	 * fill a visible user texture.
	 */
	public void setUserTexture(String block) {
		textureName = block;
		if (block == null) {
			setVisible(false);
		} else {
			textureTypeUser = true;
			B = eFillTextured;
			setDefineProp(eFillType, true);
			setVisible(true);
		}
	}

	/**
	 * Reads the back color from foreColorIndex; getForeColor, and the index getters with palette
	 * 5, make the same GZ calls.
	 */
	public int getBackColor() {
		return GZ.getRGB(getPalette(), foreColorIndex, 0x00ffffff);
	}

	public int getBackColorIndex() {
		return GZ.getPaletteIndex(getPalette(), foreColorIndex, 5);
	}

	public int getForeColor() {
		return GZ.getRGB(getPalette(), foreColor, 0x00ffffff);
	}

	public int getForeColorIndex() {
		return GZ.getPaletteIndex(getPalette(), foreColor, 5);
	}

	public boolean isBackColorIndex() {
		return GZ.hasPaletteIndex(foreColorIndex);
	}

	public boolean isForeColorIndex() {
		return GZ.hasPaletteIndex(foreColor);
	}

	public boolean isCustomColorAllowed() {
		return true;
	}

	/**
	 * The public color setters make the fill visible first; the NoSetVisible variants below change
	 * only the color and its defined flag.
	 */
	public void setBackColor(int value) {
		setVisible(true);
		setBackColorNoSetVisible(value);
	}

	public void setBackColorIndex(int value) {
		setVisible(true);
		setBackColorIndexNoSetVisible(value);
	}

	public void setForeColor(int value) {
		setVisible(true);
		setForeColorNoSetVisible(value);
	}

	public void setForeColorIndex(int value) {
		setVisible(true);
		setForeColorIndexNoSetVisible(value);
	}

	/**
	 * Marks visibility defined even when hiding, so getProperties still writes a hidden fill.
	 */
	public void setVisible(boolean block) {
		D = block;
		setDefineProp(eVisible, true);
	}

	/**
	 * Returns a blank fill on the same group and ignores the copy flags; copy then fills in the
	 * values.
	 */
	public BI.MB newInstance(BI.EI copyFlags) {
		return new TI(group);
	}

	public void copy(BI.II_2 filldef, BI.EI copyFlags) {
		super.copy(filldef, copyFlags);

		// The fields declared here are copied below; everything else comes from super.copy.
		TI fill = (TI) filldef;

		// Copying the id means the copy refers to the same image-table entry rather than adding a
		// new image.
		blipId = fill.blipId;

		textureTypeUser = fill.textureTypeUser;
		gradientDegree = fill.gradientDegree;
		gradientStyle = fill.gradientStyle;
		gradientColorType = fill.gradientColorType;
		presetTexture = fill.presetTexture;
		gradientVariant = fill.gradientVariant;
		pictureName = fill.pictureName;
		textureName = fill.textureName;
		opacity = fill.opacity;

		foreColor = fill.foreColor;
		foreColorIndex = fill.foreColorIndex;
	}

	public final X_2 getDrawingGroup() {
		return group.getDrawingGroup();
	}

	/**
	 * Pattern codes are tried as preset texture, then named texture, then gradient, and anything
	 * else goes to the inherited handling. Only textures and gradients apply fgcolor and bgcolor
	 * here, as palette indices. A code that a lookup table lacks throws BI.OC.
	 */
	public void addPattern(short pattern, int fgcolor, int bgcolor)
			throws BI.OC {
		if (O.H_2.isStandardTexture(pattern)) {
			setPresetTexture(textureFor(pattern));
			setForeColorIndex(fgcolor);
			setBackColorIndex(bgcolor);
		} else if (O.H_2.isNamedTexture(pattern)) {
			setUserTexture(null);
		} else if (O.H_2.isGradient(pattern)) {
			setTwoColorGradient(gradientStyleFor(pattern),
					gradientVariantFor(pattern));
			setForeColorIndex(fgcolor);
			setBackColorIndex(bgcolor);
		} else
			super.addPattern(pattern, fgcolor, bgcolor);
	}

	/**
	 * Inverse of gradientStyleFor and gradientVariantFor. For the four linear styles, variant 3 or
	 * more gives the upper code and anything less the lower one. Vertical with variant 4 gives 56,
	 * which maps back to vertical and variant 4, while horizontal with variant 4 gives 55, which
	 * maps back to variant 3. Corner variants 1, 2, 3 and 4 give 59, 61, 62 and 60. Any other
	 * corner variant, the from-center style and an unknown style all give 63.
	 */
	public short getCompatGradient() {
		if (gradientStyle == eGradientHorizontal) {
			return gradientVariant >= 3 ? (short) 55 : (short) 51;
		} else if (gradientStyle == eGradientVertical) {
			return gradientVariant >= 3 ? (short) 56 : (short) 52;
		} else if (gradientStyle == eGradientDiagonalUp) {
			return gradientVariant >= 3 ? (short) 57 : (short) 53;
		} else if (gradientStyle == eGradientDiagonalDown) {
			return gradientVariant >= 3 ? (short) 58 : (short) 54;
		} else if (gradientStyle == eGradientFromCorner) {
			if (gradientVariant == 1)
				return 59;
			else if (gradientVariant == 2)
				return 61;
			else if (gradientVariant == 3)
				return 62;
			else if (gradientVariant == 4)
				return 60;
			else
				return 63;
		}
		return 63;
	}

	/**
	 * Stores GZ.flipRGB of an RGB value, whereas the index setter below stores GZ.getMsoColor of a
	 * palette index.
	 */
	public void setBackColorNoSetVisible(int value) {
		foreColorIndex = GZ.flipRGB(value);
		setDefineProp(eBackColor, true);
	}

	public void setBackColorIndexNoSetVisible(int value) {
		foreColorIndex = GZ.getMsoColor(getPalette(), value);
		setDefineProp(eBackColor, true);
	}

	public void setForeColorNoSetVisible(int value) {
		foreColor = GZ.flipRGB(value);
		setDefineProp(eForeColor, true);
	}

	public void setForeColorIndexNoSetVisible(int value) {
		foreColor = GZ.getMsoColor(getPalette(), value);
		setDefineProp(eForeColor, true);
	}

	/**
	 * Same dispatch as the three-argument form, but the colors are left unchanged.
	 */
	public void setPattern(short pattern) throws BI.OC {
		if (O.H_2.isStandardTexture(pattern))
			setPresetTexture(textureFor(pattern));
		else if (O.H_2.isNamedTexture(pattern))
			setUserTexture(null);
		else if (O.H_2.isGradient(pattern))
			setTwoColorGradient(gradientStyleFor(pattern),
					gradientVariantFor(pattern));
		else
			super.setPattern(pattern);
	}

	public void setPattern(short pattern, int fgcolor, int bgcolor)
			throws BI.OC {
		if (O.H_2.isStandardTexture(pattern)) {
			setPresetTexture(textureFor(pattern));
			setForeColorIndex(fgcolor);
			setBackColorIndex(bgcolor);
		} else if (O.H_2.isNamedTexture(pattern)) {
			setUserTexture(null);
		} else if (O.H_2.isGradient(pattern)) {
			setTwoColorGradient(gradientStyleFor(pattern),
					gradientVariantFor(pattern));
			setForeColorIndex(fgcolor);
			setBackColorIndex(bgcolor);
		} else
			super.setPattern(pattern, fgcolor, bgcolor);
	}

	/**
	 * A validation failure from the inherited check is ignored for an O.Q_2.EProperty and rethrown
	 * for any other property.
	 */
	public void validateProperty(BI.NZ.EProperty property) throws BI.OC {
		try {
			super.validateProperty(property);
		} catch (BI.OC ex) {
			if (!(property instanceof O.Q_2.EProperty))
				throw ex;
		}
	}

	/**
	 * Wraps the cached image at the pattern's table position in a new LZ and adds it to the image
	 * table. It stores the returned zero-based index plus one, so index 0 gives blipId 1. A
	 * pattern missing from m_patterns uses position 0.
	 */
	protected void setPatternBlip(O.Q_2.EPattern pat) {
		LZ blip = new LZ(getCache().getPattern(getPatternImageIndex(pat)));
		blipId = getDrawingGroup().m_imageTable.makeNewIndex(blip) + 1;
	}

	/**
	 * Returns 0 when the pattern is absent, the same result as for the first entry.
	 */
	public static int getPatternImageIndex(O.Q_2.EPattern pattern) {
		for (int i = 0; i < m_patterns.length; i++) {
			if (pattern == m_patterns[i])
				return i;
		}
		return 0;
	}

	/**
	 * Reverse of setPatternBlip: it reads the one-based id from property 390 and subtracts one to
	 * fetch the image, so a stored id of 3 fetches table entry 2. C is then set to the pattern
	 * whose cache index matches the image's primary GUID.
	 */
	protected void loadPatternBlip(MC pset) {
		blipId = pset.getInt((short) 390);
		LZ image = getDrawingGroup().m_imageTable.getImage(blipId - 1);
		C = m_patterns[getCache().getPatternIndex(image.getPrimaryGUID())];
	}

	/**
	 * Written as a blip reference under 390, the property loadPatternBlip reads back.
	 */
	protected void writeBlipId(MC pset) {
		pset.putBlipID((short) 390, blipId);
	}

	/**
	 * Codes 51 to 64: each linear style has a lower and an upper code, corners use 59 to 62, and
	 * 63 or 64 mean from-center. Any other code throws BI.OC.
	 */
	protected RI.EGradient gradientStyleFor(short pattern) throws BI.OC {
		switch (pattern) {
		case 51:
		case 55:
			return eGradientHorizontal;
		case 52:
		case 56:
			return eGradientVertical;
		case 53:
		case 57:
			return eGradientDiagonalUp;
		case 54:
		case 58:
			return eGradientDiagonalDown;
		case 59:
		case 60:
		case 61:
		case 62:
			return eGradientFromCorner;
		case 63:
		case 64:
			return eGradientFromCenter;
		}
		throw new BI.OC();
	}

	/**
	 * Covers the same codes as gradientStyleFor; for example, 57 is diagonal up with variant 4.
	 * Unlisted codes throw BI.OC.
	 */
	protected short gradientVariantFor(short pattern) throws BI.OC {
		switch (pattern) {
		case 51:
		case 52:
		case 53:
		case 59:
			return 1;
		case 54:
		case 61:
		case 63:
		case 64:
			return 2;
		case 55:
		case 62:
			return 3;
		case 56:
		case 57:
		case 58:
		case 60:
			return 4;
		}
		throw new BI.OC();
	}

	/**
	 * Codes 19 to 49 map to the extra patterns listed here, and every other code is resolved by
	 * the inherited mapping.
	 */
	public O.Q_2.EPattern getEPattern(short msoPattern) throws BI.OC {
		switch (msoPattern) {
		case 19:
			return ePattern5Percent;
		case 20:
			return ePattern40Percent;
		case 21:
			return ePattern60Percent;
		case 22:
			return ePattern75Percent;
		case 23:
			return ePattern80Percent;
		case 24:
			return ePattern90Percent;

		case 25:
			return ePatternLargeCheckerBoard;
		case 26:
			return ePatternLargeGrid;
		case 27:
			return ePatternDottedGrid;
		case 28:
			return ePatternHorizontalBrick;
		case 29:
			return ePatternDiagonalBrick;

		case 30:
			return ePatternNarrowVertical;
		case 31:
			return ePatternNarrowHorizontal;
		case 32:
			return ePatternDashedVertical;
		case 33:
			return ePatternDashedHorizontal;

		case 34:
			return ePatternWideDownwardDiagonal;
		case 35:
			return ePatternWideUpwardDiagonal;
		case 36:
			return ePatternDashedDownwardDiagonal;
		case 37:
			return ePatternDashedUpwardDiagonal;

		case 38:
			return ePatternSolidDiamond;
		case 39:
			return ePatternOutlinedDiamond;
		case 40:
			return ePatternDottedDiamond;

		case 41:
			return ePatternLargeConfetti;
		case 42:
			return ePatternSmallConfetti;
		case 43:
			return ePatternZigZag;
		case 44:
			return ePatternDivot;
		case 45:
			return ePatternWave;
		case 46:
			return ePatternShingle;
		case 47:
			return ePatternWeave;
		case 48:
			return ePatternPlaid;
		case 49:
			return ePatternSphere;
		default:
			return super.getEPattern(msoPattern);
		}
	}

	/**
	 * Codes 65 to 88 each map to one preset texture; any other code throws BI.OC.
	 */
	protected RI.ETexture textureFor(short pattern) throws BI.OC {
		switch (pattern) {
		case 65:
			return eTextureNewsprint;
		case 66:
			return eTextureRecycledPaper;
		case 67:
			return eTextureParchment;
		case 68:
			return eTextureStationery;
		case 69:
			return eTextureGreenMarble;
		case 70:
			return eTextureWhiteMarble;
		case 71:
			return eTextureBrownMarble;
		case 72:
			return eTextureGranite;
		case 73:
			return eTextureBlueTissuePaper;
		case 74:
			return eTexturePinkTissuePaper;
		case 75:
			return eTexturePurpleMesh;
		case 76:
			return eTextureBouquet;
		case 77:
			return eTexturePapyrus;
		case 78:
			return eTextureCanvas;
		case 79:
			return eTextureDenim;
		case 80:
			return eTextureWovenMat;
		case 81:
			return eTextureWaterDroplets;
		case 82:
			return eTexturePaperBag;
		case 83:
			return eTextureFishFossil;
		case 84:
			return eTextureSand;
		case 85:
			return eTextureCork;
		case 86:
			return eTextureWalnut;
		case 87:
			return eTextureOak;
		case 88:
			return eTextureMediumWood;
		}
		throw new BI.OC();
	}

	/**
	 * get, put and add act only on shapes that use a fill format, and they pass the shape itself
	 * as the property set.
	 */
	public void get(JB shape) {
		if (shape.usesFillFormat())
			getProperties(shape);
	}

	public void put(JB shape) {
		if (shape.usesFillFormat())
			putProperties(shape);
	}

	public void add(JB shape) {
		if (shape.usesFillFormat())
			addProperties(shape);
	}

	public void getProperties(MC pset) {
		getProperties(pset, false);
	}

	/**
	 * With all set, every property is written whatever its defined flag says.
	 */
	public void getProperties(MC pset, boolean all) {
		if (all || isDefineProp(eVisible))
			pset.putBool((short) 443, D);

		if (all || isDefineProp(eFillType)) {

			// The fill type goes to 384 as 0 solid, 1 patterned, 2 textured, 3 picture or 4
			// gradient, and any other value of B is written as 0. A patterned fill also writes its
			// blip id and its pattern name.
			if (B == eFillSolid) {
				pset.putInt((short) 384, 0);
			} else if (B == eFillPatterned) {
				writeBlipId(pset);
				pset.putInt((short) 384, 1);
				pset.putString((short) 391, getPatternName());
			} else if (B == eFillGradient) {
				pset.putInt((short) 384, 4);
			} else if (B == eFillTextured) {
				pset.putInt((short) 384, 2);
			} else if (B == eFillPicture) {
				pset.putInt((short) 384, 3);
			} else
				pset.putInt((short) 384, 0);
		}
		if (all || isDefineProp(eForeColor))
			pset.putInt((short) 385, foreColor);
		if (all || isDefineProp(eBackColor))
			pset.putInt((short) 387, foreColorIndex);
		// Opacity is written to both 386 and 388, while putProperties and addProperties read only
		// 386.
		if (all || isDefineProp(eOpacity)) {
			pset.putDouble((short) 386, opacity);
			pset.putDouble((short) 388, opacity);
		}
	}

	/**
	 * Marks every property defined before loading, then overwrites D, both colors, the fill type
	 * and opacity from the set without converting them.
	 */
	public void putProperties(MC pset) {
		setDefineProp(eVisible, true);
		setDefineProp(eFillType, true);
		setDefineProp(eAuto, true);
		setDefineProp(eBackColor, true);
		setDefineProp(eForeColor, true);
		setDefineProp(eOpacity, true);

		D = pset.getBool((short) 443);

		foreColor = pset.getInt((short) 385);
		foreColorIndex = pset.getInt((short) 387);

		// Type 7 is read as a gradient, like type 4, and an unlisted type leaves B as it was. Type
		// 1 loads the pattern image before B is set.
		int type = pset.getInt((short) 384);

		switch (type) {
		case 1:
			loadPatternBlip(pset);
			B = eFillPatterned;
			break;
		case 4:
		case 7:
			B = eFillGradient;
			break;
		case 2:
			B = eFillTextured;
			break;
		case 3:
			B = eFillPicture;
			break;
		case 0:
			B = eFillSolid;
			break;
		}

		opacity = pset.getDouble((short) 386);
	}

	/**
	 * Merges another shape's set into this one. Each flag that is already defined stays defined
	 * only when the other value equals this fill's, so after merging several shapes a defined flag
	 * means they all agree. A flag that is already cleared stays cleared.
	 */
	public void addProperties(MC pset) {
		if (isDefineProp(eVisible))
			setDefineProp(eVisible, D == pset.getBool((short) 443));

		int otherForeColor = pset.getInt((short) 385);
		int otherForeColorIdx = pset.getInt((short) 387);

		// The other set counts as automatic when either its foreground value or its back value
		// reads as automatic under this palette.
		if (isDefineProp(eAuto)) {
			boolean curAuto = isAuto();
			boolean otherAuto = GZ.isAutomaticColor(getPalette(),
					otherForeColor)
					|| GZ.isAutomaticColor(getPalette(), otherForeColorIdx);

			setDefineProp(eAuto, curAuto == otherAuto);
		}

		if (isDefineProp(eForeColor))
			setDefineProp(eForeColor, foreColor == otherForeColor);
		if (isDefineProp(eBackColor))
			setDefineProp(eBackColor, foreColorIndex == otherForeColorIdx);

		int type = pset.getInt((short) 384);
		switch (type) {
		case 1:
			if (isDefineProp(eFillType))
				setDefineProp(eFillType, B == eFillPatterned);
			break;
		case 4:
		case 7:
			if (isDefineProp(eFillType))
				setDefineProp(eFillType, B == eFillGradient);
			break;
		case 2:
			if (isDefineProp(eFillType))
				setDefineProp(eFillType, B == eFillTextured);
			break;
		case 3:
			if (isDefineProp(eFillType))
				setDefineProp(eFillType, B == eFillPicture);
			break;
		// Each known type is compared. Unknown types leave the fill type flag as it is.
		case 0:
			if (isDefineProp(eFillType))
				setDefineProp(eFillType, B == eFillSolid);
			break;
		default:
			break;
		}

		if (isDefineProp(eOpacity))
			setDefineProp(eOpacity, opacity == pset.getDouble((short) 386));
	}

	/**
	 * An automatic fill first gets foreground 0, which also makes it visible. Both colors are then
	 * written to 385 and 387 as GZ.getMsoColor of the RGB values.
	 */
	public void updateMSOColors(MC pset) {
		if (isAuto())
			setForeColor(0);
		pset.putInt((short) 385, GZ.getMsoColor(getPalette(),
				getForeColor()));
		pset.putInt((short) 387, GZ.getMsoColor(getPalette(),
				getBackColor()));
	}

	/**
	 * Pattern images are looked up here by the same positions as in m_patterns.
	 */
	protected S_2 getCache() {
		return getDrawingGroup().m_cache;
	}
}
