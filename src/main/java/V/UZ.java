package V;

import java.util.ArrayList;

import BI.AS;
import BI.II_2;
import BI.T_2;

import R.HK;
import R.JG;
import R.NZ;
import R.RI;
import R.YH;

import com.mirafen.CellException;

/**
 * A pivot cache: the records read from its producer (a list range, external data or another
 * pivot's cache), kept as one cache field (BZ) per column, and what is known of the last
 * refresh for saving.
 */
public class UZ extends BI.FJ
{
    /**
     * A pivot table that uses the cache; told when the cache was refreshed.
     */
    public interface Listener
    {
        void onCacheRefreshed(UZ cache) throws CellException;
    }

    /** The file format version that wrote the cache. */
    private static final int VERSION = 3;

    private final RI book;
    private R.WB producer;
    /** Place of the cache in the book's pivot group (OF.resetIndexes). */
    int index;
    final ArrayList<BZ> fields = new ArrayList<BZ>();
    int records;
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();
    /** The calculated item rules; they are rules of the cache, the same for every pivot. */
    private TB calculatedItems = new TB();
    private String refreshedBy = "";
    private double refreshedDate;

    public UZ(RI book, NZ source)
    {
        this.book = book;
        this.producer = source;
    }

    @Override
    protected BI.MB B(BI.EI ei)
    {
        // The copy starts without a producer; Z() then sets the producer mapped into the
        // destination copy.
        return new UZ((RI)BI.AC.getDstCopy(book, ei), null);
    }

    @Override
    protected void Z(II_2 src, BI.EI ei)
    {
        UZ from = (UZ)src;
        producer = (R.WB)BI.AC.getDstCopy(from.producer, ei);
        fields.clear();
        for (BZ f : from.fields) {
            fields.add((BZ)f.getDstCopy(ei));
        }
        records = from.records;
        calculatedItems = (TB)from.calculatedItems.getDstCopy(ei);
        refreshedBy = from.refreshedBy;
        refreshedDate = from.refreshedDate;
        super.Z(src, ei);
    }

    public void setProducer(R.WB producer)
    {
        this.producer = producer;
    }

    /** The producer of the records. */
    public R.WB G()
    {
        return producer;
    }

    /** The kind of source. */
    public EC.EType C()
    {
        if (producer instanceof NZ) {
            return EC.EType.eList;
        }
        // Any other producer, including none, is reported as a pivot range source.
        return producer instanceof MS ? EC.EType.eSXExternalData : EC.EType.ePivotRange;
    }

    public void I(Listener listener)
    {
        // Adding a listener that is already registered has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** The cache field of the column. */
    public BZ J(int index)
    {
        return fields.get(index);
    }

    /** The number of cache fields. */
    public int M()
    {
        return fields.size();
    }

    /** The position of the cache field, -1 when it is not one of this cache. */
    protected int indexOf(BZ field)
    {
        return fields.indexOf(field);
    }

    /** The number of records. */
    public int L()
    {
        return records;
    }

    public BI.CC K()
    {
        return book.getGroup();
    }

    RI getBook()
    {
        return book;
    }

    /** Removes the cache field (a grouping field that was taken off). */
    public void I(BZ field)
    {
        fields.remove(field);
    }

    /** The calculated item rules for the pivot table: the cache's own. */
    public TB I(CJ pivot)
    {
        return calculatedItems;
    }

    /**
     * Reads the records again from the producer and tells the pivot tables. A list source gives
     * a region whose first row names the fields; each further row is a record.
     */
    public void z() throws CellException
    {
        // Without a producer nothing is read, no listener is told and the refresh stamp stays as
        // it was.
        if (producer == null) {
            return;
        }
        producer.refresh(this);
        if (producer instanceof NZ) {
            JG region = ((NZ)producer).getRegion();
            YH sheet = region.m_sheet;
            // Only the first area of the region is read; with no area the record count drops to 0
            // and the fields stay.
            HK area = region.getAreaCount() > 0 ? region.getArea(0) : null;
            // The first row holds the names, so rows 0 to 19 give 19 records.
            records = area != null ? area.getRow2() - area.getRow1() : 0;
            for (int c = 0; area != null && c <= area.getCol2() - area.getCol1(); c++) {
                int col = area.getCol1() + c;
                T_2 name = new T_2(sheet.getText(area.getRow1(), col));
                // Fields are reused by column position; fields beyond the region's width are left
                // in place.
                BZ field = c < fields.size() ? fields.get(c) : null;
                if (field == null) {
                    fields.add(field = new BZ(this, name));
                } else {
                    field.setName(name);
                }
                field.Y();
                for (int r = area.getRow1() + 1; r <= area.getRow2(); r++) {
                    AS value = sheet.getCell(r, col);
                    // An empty cell still adds a value, so each field gets exactly one value per
                    // record.
                    field.add(value != null ? value : new AS());
                }
                field.d();
            }
        }
        // Without a user.name property the name is empty.
        refreshedBy = System.getProperty("user.name", "");
        // Days since the Unix epoch in UTC, with the time of day as a fraction, shifted by 25569
        // to the serial count; 86400000 ms gives 25570.0.
        refreshedDate = System.currentTimeMillis() / 86400000.0 + 25569; // serial date of now
        // Notifies over a copy, so a listener may register others without a
        // ConcurrentModificationException; an exception stops the remaining listeners.
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onCacheRefreshed(this);
        }
    }

    // ---- what the cache definition part records ----

    public int getIndex()
    {
        return index;
    }

    public int getRecordCount()
    {
        return records;
    }

    /** Whether there are records to save with the cache. */
    public boolean b()
    {
        return records > 0;
    }

    /** Whether the records are saved with the cache. */
    public boolean D()
    {
        return true;
    }

    /** The version that created the cache. */
    public int c()
    {
        // All three version getters report the same VERSION.
        return VERSION;
    }

    public int getRefreshedVersion()
    {
        return VERSION;
    }

    public int minRefreshableVersion()
    {
        return VERSION;
    }

    public String getRefreshedBy()
    {
        return refreshedBy;
    }

    public double getRefreshedDate()
    {
        return refreshedDate;
    }

    /** 0 worksheet, 1 external; -1 for a source of another kind. */
    public int getSourceType()
    {
        if (producer instanceof NZ) {
            return 0;
        }
        return producer instanceof MS ? 1 : -1;
    }

    /** An external source is written without a connection of its own. */
    public String getConnectionID()
    {
        return null;
    }

    /** The source area in A1 form, e.g. "A1:C20". */
    public String getRef()
    {
        // Only a list source has an area to name; every other source gives an empty string.
        JG region = producer instanceof NZ ? ((NZ)producer).getRegion() : null;
        if (region == null || region.getAreaCount() == 0) {
            return "";
        }
        HK a = region.getArea(0);
        return cell(a.getRow1(), a.getCol1()) + ":" + cell(a.getRow2(), a.getCol2());
    }

    private static String cell(int row, int col)
    {
        String name = "";
        // Letters count from 1 with no zero digit: column 0 is A, 25 is Z, 26 is AA, 701 is ZZ;
        // cell(19, 2) is C20.
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            name = (char)('A' + (c - 1) % 26) + name;
        }
        return name + (row + 1);
    }

    /** The name of the source sheet. */
    public String getSheet()
    {
        JG region = producer instanceof NZ ? ((NZ)producer).getRegion() : null;
        return region != null && region.m_sheet != null ? region.m_sheet.getName() : "";
    }

    /** The number of calculated items over all cache fields. */
    public int getCalculatedItemCount()
    {
        int count = 0;
        for (BZ f : fields) {
            count += f.getCalculatedItemCount();
        }
        return count;
    }
}
