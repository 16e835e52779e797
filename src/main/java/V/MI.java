package V;

import BI.AS;
import BI.CZ;
import BI.II_2;
import BI.T_2;

import java.util.Calendar;

public class MI extends WZ {
   private transient long packed;
   private static final short[] DAYS_BEFORE_MONTH =
      { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334, 365 };

   @Override
   public BI.MB sharedNewInstance(BI.EI ei) {
      // Unpacks each field and rebuilds the value. The int cast before the lower shifts keeps only
      // the low 32 bits, which hold day, hour, minute and second.
      return new MI((int) (packed >> 48 & 0xFFFF),
                                            (int) (packed >> 32 & 0xFFFF),
                                            (int) packed >> 24 & 0xFF,
                                            (int) packed >> 16 & 0xFF,
                                            (int) packed >> 8 & 0xFF,
                                            (int) packed & 0xFF);
   }

   MI(int year, int month, int day,
                   int hour, int minute, int second) {
      // The lower four fields are summed in int arithmetic; month and year go through a long shift
      // by 32. For example, minute 30 and second 15 give 30 << 8 + 15 = 7695 in the low bits.
      packed = second + (minute << 8) + (hour << 16) + (day << 24) +
               (((long) (month + (year << 16))) << 32);
   }

   protected long getPacked() { return packed; }
   protected static Object pack(int year, int month, int day,
                                int hour, int minute, int second) {
      // Uses the same layout as the constructor, so the boxed result equals getKey() of an MI
      // built from the same fields.
      return new Long(second + (minute << 8) + (hour << 16) + (day << 24) +
                      (((long) (month + (year << 16))) << 32));
   }

   @Override
   protected Object getKey() {
      return new Long(packed);
   }

   @Override
   protected boolean Z() { return true; }

   @Override
   protected double C() {
      return toDouble(packed);
   }

   /**
    * CZ converts the serial number to fields using the group's locale info with mode 3, and the
    * fields are packed in the constructor's layout.
    */
   protected static long packFromDouble(BI.CC gi, double number) {
      final CZ tm = new CZ(number);
      tm.numberToDateTime(gi.getBasicLocaleInfo(), number, 3);

      return tm.m_nSecond +
             (tm.m_nMinute << 8) +
             (tm.m_nHour << 16) +
             (tm.m_nDay << 24) +
             (((long) (tm.m_nMonth + (tm.m_nYear << 16))) << 32);
   }

   /**
    * Converts a packed date to a double
    *
    * @return the serial date number
    */
   protected static double toDouble(long packed) {
      // A zero packed value returns 0.0 early; otherwise month 0 would index DAYS_BEFORE_MONTH at
      // -1.
      if (packed == 0)
         return 0.0;

      final int year = (int) ((packed >> 48) & 0xFFFF);
      final int month = (int) ((packed >> 32) & 0xFFFF);
      final int day =  (int) ((packed >> 24) & 0xFF);
      final int h = (int) ((packed >> 16) & 0xFF);
      final int m =  (int) ((packed >> 8) & 0xFF);
      final int s =  (int) (packed & 0xFF);

      // A year Y contributes (Y-1900)*365 plus (Y-1897)/4 leap days. The century correction
      // applies only after 2001, and the leap day is added only from March on. The time adds its
      // seconds over 86400; for example, 12:00:00 adds 43200/86400 = 0.5.
      return (year - 1900) * 365 +
             (year - 1897)/4 -
             (year <= 2001 ? 0 : (year-2001)/100 - (year-2001)/400) +
             DAYS_BEFORE_MONTH[month-1] + (CZ.isLeapYear(year) && month > 2 ? 1 : 0) +
             day +
             ((h*60.0 + m)*60 + s)/86400.;
   }

   @Override
   public int compare(II_2 data) {
      if (data instanceof MI) {
         final MI di = (MI)  data;
         // Compares the sign of the difference instead of returning it cast to int, so large gaps
         // cannot overflow an int result.
         final long diff = packed - di.packed;

         return diff != 0 ? (diff > 0 ? 1 : -1) : 0;
      }

      // Any non-MI value ranks below an MI.
      return 1;
   }

   @Override
   protected T_2 getValueAsCharBuffer(BI.CC gi) {
      return null;
   }

   @Override
   protected void getValueInValue(AS out) {
      out.setValue(C());
   }

   @Override
   protected int getSortingPriority() {
      // Fixed rank used when sorting values of different types (LI uses 3).
      return 5;
   }

   @Override
   protected int compare(BI.CC gi, WZ data, boolean ascending, boolean caseSensitive) {
      // Assumes data is an MI; the direction and case flags do not affect the result.
      final MI tData = (MI) data;

      return packed != tData.packed ? (packed > tData.packed ? 1 : -1) : 0;
   }

   /**
    * Returns a calendar object constructed from the internal date.
    *
    * @return calendar object.
    */
   Calendar toCalendar() {
      return toCalendar(getPacked());
   }

   /**
    * Returns a calendar object constructed from the internal date.
    *
    * @return calendar object.
    */
   static Calendar toCalendar(long packed) {
      Calendar cal = Calendar.getInstance();

      // Month is 0-base
      cal.set(getYear(packed),
              getMonth(packed) - 1,
              getDay(packed),
              getHour(packed),
              getMinute(packed),
              getSecond(packed));
      return cal;
   }

   /**
    * Returns year from packed datetime
    */
   static short getYear(long packed) {
      // The shift binds before &, so the mask is 0x7fff << 48 and only 15 bits of the year are
      // read.
      return (short)(int)((packed & 0x7fffL << 48) >> 48);
   }

   /**
    * @return 1-based month
    */
   static short getMonth(long packed) {
      // Reads only the low 8 bits of the 16-bit month field, which is enough for 1 to 12.
      return (short)(int)((packed & 0xFFL << 32) >> 32);
   }

   /**
    * @return 1-based day
    */
   static short getDay(long packed) {
      return (short)(int)((packed & 0xFFL << 24) >> 24);
   }

   /**
    * @return hour
    */
   static short getHour(long packed) {
      return (short) (int) ((packed & 0xFFL << 16) >> 16);
   }

   /**
    * @return minute
    */
   static short getMinute(long packed) {
      return (short)(int)((packed & 0xFFL << 8) >> 8);
   }

   /**
    * @return second
    */
   static short getSecond(long packed) {
      return (short)(int)(packed & 0xFFL);
   }
}
