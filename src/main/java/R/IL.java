/*
 * Maps a validity flag to one of two fixed short codes.
 */
package R;

public class IL extends VK
{
   public IL(OG c, String s)
   {
      super(c, s);
   }

   protected short I(boolean valid)
   {
      return valid ? (short)16386 : (short)-32766;
   }
}
