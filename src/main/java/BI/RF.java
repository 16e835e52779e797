package BI;

/**
 * A copyable client object of the drawing layer (containers, text boxes, the group client of a
 * book). Its nested ArrayStrategy says how an object array copies its elements.
 */
public interface RF
{
    /**
     * How an object array (QD, S_2) copies its elements. Each method gets the source and
     * destination element arrays with their used sizes and the array being copied into.
     * The default deep copy gives each element its own copy, the same one for an element that
     * occurs more than once; the shallow copy gives the elements' copies where copies were made,
     * otherwise the same elements.
     */
    public static class ArrayStrategy
    {
        public ArrayStrategy()
        {
        }

        /**
         * The size of the destination after the copy: that of the source.
         */
        public int pickSize(int src, int dst, EI ei)
        {
            // The destination size and the context are not considered here.
            return src;
        }

        /**
         * The new-instance step: each source element gets the object that becomes its copy.
         */
        public void deepNewInstance(Object[] pSrc, Object[] pDst, int nSrcSize, QD owner, int nDstSize, EI ei)
        {
            // Slots of pDst at or past nSrcSize are left as they are.
            for (int i = 0; i < nSrcSize; i++) {
                Object src = pSrc[i];
                if (src == null) {
                    pDst[i] = null;
                } else if (ei != null && ei.hasDstCopy(src)) {
                    // An element met before keeps the copy it got then.
                    pDst[i] = ei.getDstCopy(src);
                } else {
                    // This only makes the instance; deepCopy fills in its state afterwards.
                    pDst[i] = AC.newInstance(src, ei);
                }
            }
        }

        /**
         * The copy step: each destination element gets the state of its source element.
         */
        public void deepCopy(Object[] pSrc, Object[] pDst, int nSrcSize, QD owner, int nDstSize, EI ei)
        {
            for (int i = 0; i < nSrcSize; i++) {
                Object src = pSrc[i];
                Object dst = pDst[i];
                if (src == null) {
                    pDst[i] = null;
                } else if (dst == null || dst == src || dst.getClass() != src.getClass()) {
                    pDst[i] = AC.clone(src, ei);
                } else {
                    AC.copy(src, dst, ei);
                }
            }
        }

        /**
         * Copies the element references: the copy of an element where one was made, otherwise
         * the element itself.
         */
        public void shallowCopy(Object[] pSrc, Object[] pDst, int nSrcSize, QD owner, int nDstSize, EI ei)
        {
            for (int i = 0; i < nSrcSize; i++) {
                // Unlike the deep steps, an element without a recorded copy ends up shared by both
                // arrays.
                pDst[i] = AC.getDstCopy(pSrc[i], ei);
            }
        }
    }
}
