/*
 * Bundles a QB label over a source with four arrays of S.JB fields chosen by a type index from 0
 * to 3; clear rebuilds the arrays but keeps the label.
 */
package B;

public class OB
{
   OB(II_2 source)
   {
      m_source = source;
      m_label = new QB(m_source);
      m_label.init(true, false);
      list = new BI.QD(BI.S_2.class);
      list.setSize(4, true);
      for (int i = 0; i < 4; i++)
         list.setObject(i, new BI.S_2(S.JB.class));
   }
   
   public void clear()
   {
      // Empties the outer list, then puts back four empty field arrays.
      list.clear();
      list.setSize(4, true);
      for (int i = 0; i < 4; i++)
         list.setObject(i, new BI.S_2(S.JB.class));
   }
   
   /**
    * type must be 0–3, the only slots the constructor and clear fill; index selects within that
    * array.
    */
   public S.JB getField(int type, int index)
   {
      return (S.JB)getFieldArray(type).getObject(index);
   }
   
   public BI.S_2 getFieldArray(int type)
   {
      return (BI.S_2)list.getObject(type);
   }
   
   public int getFieldCount(int type)
   {
      return getFieldArray(type).getSize();
   }
   
   public NZ getLabel()
   {
      return m_label;
   }
   
   private II_2 m_source;
   private NZ m_label;
   private BI.QD list;
}
