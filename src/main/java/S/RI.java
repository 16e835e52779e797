package S;

/**
 * Fill format of shapes: the fill properties of O.Q_2 with automatic colour, opacity, two-colour
 * gradients and preset textures.
 */
public interface RI extends O.Q_2
{
    /** Gradient style, compared by identity. */
    final class EGradient
    {
        /**
         * The constructor is package-private, so only the constants declared here exist and ==
         * compares them.
         */
        EGradient()
        {
        }
    }

    /** Colouring of a gradient (one colour, two colours, preset), compared by identity. */
    final class EGradientColor
    {
        /**
         * No constants of this type are declared here.
         */
        EGradientColor()
        {
        }
    }

    /** Preset texture, compared by identity. */
    final class ETexture
    {
        /**
         * Package-private, as for EGradient, so textures compare by identity.
         */
        ETexture()
        {
        }
    }

    /**
     * Property keys added to those of O.Q_2; interface fields are made once, when the interface is
     * initialized.
     */
    O.Q_2.EProperty eAuto = new O.Q_2.EProperty();
    O.Q_2.EProperty eOpacity = new O.Q_2.EProperty();

    /**
     * Declaration order gives no number; only identity tells the styles apart.
     */
    EGradient eGradientHorizontal = new EGradient();
    EGradient eGradientVertical = new EGradient();
    EGradient eGradientDiagonalUp = new EGradient();
    EGradient eGradientDiagonalDown = new EGradient();
    EGradient eGradientFromCorner = new EGradient();
    EGradient eGradientFromCenter = new EGradient();

    /**
     * The textures carry no index; the order of these lines gives them no value.
     */
    ETexture eTextureNewsprint = new ETexture();
    ETexture eTextureRecycledPaper = new ETexture();
    ETexture eTextureParchment = new ETexture();
    ETexture eTextureStationery = new ETexture();
    ETexture eTextureGreenMarble = new ETexture();
    ETexture eTextureWhiteMarble = new ETexture();
    ETexture eTextureBrownMarble = new ETexture();
    ETexture eTextureGranite = new ETexture();
    ETexture eTextureBlueTissuePaper = new ETexture();
    ETexture eTexturePinkTissuePaper = new ETexture();
    ETexture eTexturePurpleMesh = new ETexture();
    ETexture eTextureBouquet = new ETexture();
    ETexture eTexturePapyrus = new ETexture();
    ETexture eTextureCanvas = new ETexture();
    ETexture eTextureDenim = new ETexture();
    ETexture eTextureWovenMat = new ETexture();
    ETexture eTextureWaterDroplets = new ETexture();
    ETexture eTexturePaperBag = new ETexture();
    ETexture eTextureFishFossil = new ETexture();
    ETexture eTextureSand = new ETexture();
    ETexture eTextureCork = new ETexture();
    ETexture eTextureWalnut = new ETexture();
    ETexture eTextureOak = new ETexture();
    ETexture eTextureMediumWood = new ETexture();
}
