/*
 * Thin subclass of O.Y_2 implementing DS. newInstance copy-constructs for the destination, and
 * copy defers to Y_2.
 */
package R;

import BI.MB;

import O.Y_2;

public class FS extends Y_2 implements DS  {

protected FS( FS src, BI.EI dstSS) {
    super( src, dstSS);
  }

public FS( O.CI_2 oi) {
    super( oi);
  }
  
public        MB newInstance(BI.EI dstSS){
  return new  FS( this, dstSS);
}

public        void copy(BI.II_2 src, BI.EI dstSS){
  super.copy( src, dstSS);
}

}
