/*
 * Filters images so they remain readable on a dark background, meaning one whose average RGB
 * channel is below 85; createFilteredImage returns lighter-background images unchanged.
 */
package II;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public class R_2
  extends RGBImageFilter
{
  private boolean filterDark;
  
  public static Image createFilteredImage(Image image, Color color)
  {
    if (needsFiltered(color))
    {
      R_2 filter = new R_2(color);
      
      FilteredImageSource fis = new FilteredImageSource(image.getSource(), filter);
      
      return Toolkit.getDefaultToolkit().createImage(fis);
    }
    return image;
  }
  
  public static boolean needsFiltered(Color color)
  {
    return (color.getRed() + color.getGreen() + color.getBlue()) / 3 < 85;
  }
  
  public R_2(Color backgroundColor)
  {
    filterDark = needsFiltered(backgroundColor);
  }
  
  public int filterRGB(int x, int y, int rgb)
  {
    if (filterDark)
    {
      int red = rgb >> 16 & 0xFF;
      int green = rgb >> 8 & 0xFF;
      int blue = rgb & 0xFF;
      // Dark pixels turn white with alpha kept, pure grays invert, and other colors dim to nine
      // tenths. For example, 0x202020 becomes white, gray 128 becomes 127, and (200,100,50)
      // becomes (180,90,45).
      if ((red + green + blue) / 3 < 85) {
        return rgb | 0xFFFFFF;
      }
      if ((red == green) && (red == blue))
      {
        int gray = 255 - red;
        return rgb & 0xFF000000 | gray << 16 | gray << 8 | gray;
      }
      return rgb & 0xFF000000 | red * 9 / 10 << 16 | 
        green * 9 / 10 << 8 | 
        blue * 9 / 10;
    }
    return rgb;
  }
}
