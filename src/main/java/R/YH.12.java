package R;

import BI.AC;
import BI.AD;
import BI.JJ;
import BI.MB;
import BI.QD;

public class YH extends JJ implements XB
{
    KS[] I;
    KS[] EYFN;
    private int arraycopy;
    int Z;
    int C;
    public final RI m_book;
    int F;
    int E;
    US N = new US();

    private final class SheetViewInfoCollection extends AD {
        private final BI.S_2 EYFN;


        public MB newInstance(BI.EI owner) {
            // The new collection is an inner instance of the destination copy, so YH.this there is
            // the copy, not this object.
            return ((YH) YH.this.getDstCopy(owner)).new SheetViewInfoCollection();
        }

        public void copy(BI.II_2 other, BI.EI owner) {
            SheetViewInfoCollection s = (SheetViewInfoCollection) other;

            if (owner.isUndo()) {
                // On undo the stored slots are restored as they were, with no cloning or
                // reattaching.
                EYFN.copy(s.EYFN, owner);
                return;
            }

            I(0).copy(s.I(0), owner);

            RI book = EYFN().m_book;
            RI otherBook = s.EYFN().m_book;
            if (otherBook == book) {
                // clone
                for (int i = 1; i < s.Z(); i++) {
                    JK item = s.I(i);
                    EYFN.growAndSetObject(i, item != null ? item.clone(owner) : null);
                }
                for (int i = s.Z(); i < Z(); i++) {
                    // This clears the slots the source lacks, but the size is not reduced.
                    EYFN.setObject(i, null);
                }
            } else {
                // attach
                for (int i = 1; i < book.N(); i++) {
                    FZ fz = book.I(i);
                    if (fz == null)
                        EYFN.growAndSetObject(i, null);
                    else
                        YH.this.I(fz);
                }
            }
        }

        JK I(JK jk) {
            // The item picks its own slot, so a later item with the same index replaces the
            // earlier one.
            EYFN.growAndSetObject(jk.E().F(), jk);
            return jk;
        }

        void Z(JK jk) {
            EYFN.setObject(jk.E().F(), null);
        }

        JK I(int index) {
            return (JK) EYFN.getObject(index);
        }

        JK I() {
            return I(0);
        }

        int Z() {
            return EYFN.getSize();
        }

        SheetViewInfoCollection() {
            EYFN = new BI.S_2(JK.class);

            // Slot 0 always holds the item built for the book's C.
            I(new JK(YH.this, YH.this.m_book.C));
        }

        private YH EYFN() {
            return YH.this;
        }
    }

    public static class Array extends BI.S_2 {
        private YH[] EYFN;

        public Array() {
            super(YH.class, new CustomStrategy());
        }

        public MB newInstance(BI.EI owner) {
            return new Array();
        }

        // moves each element to the index held in the low 31 bits of its entry
        void I(int[] pairs) {
            YH[] tmp = new YH[EYFN.length];

            for (int i = 0; i < pairs.length; i++)
                tmp[pairs[i]&0x7FFFFFFF] = EYFN[i];

            // The result is copied back into the same backing array, so EYFN still refers to it.
            System.arraycopy(tmp, 0, EYFN, 0, EYFN.length);
        }

        @Override
	protected void I(Object[] array) {
            super.I(array);
            // This keeps a typed view of whatever array the base installs, so get() needs no cast.
            this.EYFN = (YH[]) array;
        }

        public YH get(int index) {
            return EYFN[index];
        }

        public static class CustomStrategy extends BI.RF.ArrayStrategy
        {
            public void deepNewInstance(Object[] originals, Object[] destinations, int length, QD owner, int level, BI.EI ei)
            {
                YH[] srcItems = (YH[]) originals;
                YH[] dstItems = (YH[]) destinations;

                if (ei != null && ei.isUndo())
                {
                    for (int i = 0; i < length; i++)
                        destinations[i] = AC.newInstance(srcItems[i], ei);
                }
                else
                {
                    for (int i = 0; i < length; i++)
                    {
                        YH src = srcItems[i];
                        if (src == null)
                        {
                            dstItems[i] = null;
                        }
                        else if (dstItems[i] == src.getDstCopy(ei))
                        {
                            //the same item has been cloned already
                        }
                        else
                        {
                            // use current item
                            YH dst = dstItems[i];
                            // if dst is of another class, don't copy into it but create a new instance
                            if (dst != null && dst.getClass() == src.getClass()) {
                                src.Z(dst, ei, false);
                                dst.I((BI.II_2) src, ei);
                            } else {
                                dst = (YH) src.newInstance(ei);
                                dstItems[i] = dst;
                            }
                            // This records each copy's slot in this array.
                            dst.E = i;
                        }
                    }
                }
            }
        }
    }
}
