/*
 * Holds per-book state for reading binary records: an 8228-byte record buffer with a read position
 * and record length, and little-endian short and int readers. It also keeps a code-page text
 * converter with a growable byte buffer, and sheet size limits. The constructor ends with
 * compressed taken from its argument, because reset clears it first, and sets the limits to 65535
 * rows and 255 columns.
 */
package R;

import BI.DB;
import BI.EI;

import O.NI;

import com.mirafen.CellException;

public class X_2 implements XB {

    public final NI m_cb = new NI();
    byte[] rawBuf;
    RI book;
    boolean compressed;
    short codePage;
    public byte[] m_buf_seeJavaDoc;
    int pos;
    public int m_nRecordLength_seeJavaDoc;
    boolean initialized;
    int maxRow, maxCol;
    byte[] scratch = new byte[8];
    byte[] textBuf;
    BI.IS textConverter;
    int bufCapacity;
    boolean checked;
    EI ctx;

    public int[] m_oldRecords;
    public int[] m_oldLengths;    
    public static final int[] s_OldReportRecMap = {
           63453,
           63459,
           63458,
           63457,
           63456,
           63452,
           63451,
           63455,
           63450,
           63449
          };   

    /**
     * Requires the hidden flags to agree and, unless the default is hidden, the sizes too; a
     * hidden row with a hidden default matches at any size.
     */
    public static boolean isDefaultSize(boolean hidden, int size, boolean defHidden, int defSize) {
            return defHidden == hidden && (defHidden || defSize == size);
    }
    public static int b2i(boolean b) { 
         return b ? 1 : 0;
    }
    
    /**
     * Little-endian: bytes 0x34 then 0x12 give 0x1234, and masking with 0xff stops negative bytes
     * from sign-extending. index+1, or index+3 in getInt, must lie inside the buffer.
     */
    public final short getShort(int index) throws Exception {
            return (short) ((m_buf_seeJavaDoc[index] & 0xff) | ((m_buf_seeJavaDoc[index + 1] & 0xff) << 8));
    }
    public final int getInt(int index) throws Exception {
            return (((int) m_buf_seeJavaDoc[index]) & 0xff) | ((((int) m_buf_seeJavaDoc[index + 1]) & 0xff) << 8)
                 | (((int) m_buf_seeJavaDoc[index + 2] & 0xff) << 16) | (((int) m_buf_seeJavaDoc[index + 3] & 0xff) << 24);
    }
    public final int position() { return pos; }
    public final void position(int index) { pos = index; }
    /**
     * Length of the current record, which can be below capacity.
     */
    public final int limit() { return m_nRecordLength_seeJavaDoc; }

    public final int capacity() { return bufCapacity; }


    public static void throwNotSupported() throws Exception { 
        throw  new CellException((short) 45);
    }
    public static void throwInvalidPassword() throws Exception {
         throw  new CellException((short) 64);
    }
    public RI getBook() { return book; }
    public int getMaxRow() { return maxRow; }
    public int getMaxCol() { return maxCol; }

    final void reset() {
           initialized = true;
           compressed = false;
       }

    public final boolean isCompressed() { return compressed; }

    X_2(RI book, boolean compressed) {
        this.book = book;
        reset();
        this.compressed = compressed;
        checked = false;

        codePage = this.book.getGroup().getCodePage();
        // reset has just set initialized, so the 64-byte text buffer and the converter are always
        // created.
        if (initialized) {
            textBuf = new byte[64];
            textConverter = DB.getTextConverter(codePage);
        }
        bufCapacity = 8228;
        m_buf_seeJavaDoc = new byte[bufCapacity];
        maxRow = 1048575;
        maxCol = 16383;
        // BIFF8 sheet limits
        maxCol = 255;
        maxRow = 65535;
    }

   /**
    * The buffer only grows, and a replacement array does not keep the old contents.
    */
   final void ensureTextBuf (int max) {
        if (textBuf == null || textBuf.length < max)
            textBuf = new byte[max];
   }


}
