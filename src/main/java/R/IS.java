/*
 * Links a YJ field-button shape to a YJ view and controller; getChart returns the button's chart.
 */
package R;

public class IS extends UJ
{
   public IS(OG group, M.Z_2 props)
   {
      super(group, props);
   }

   /**
    * Returns the chart of the field button.
    */
   public B.II_2 getChart()
   {
      return getFcFieldButton().getChart();
   }

   public YJ getFcFieldButton()
   {
      return (YJ)getShape();
   }

   M.Q_2 I(ES props)
   {
      return new YJ.Controller((YJ.View)m_view);
   }

   M.VI Z(ES props)
   {
      return new YJ.View(this);
   }
}
