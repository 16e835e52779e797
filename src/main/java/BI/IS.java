package BI;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Converts text between a Windows code page and Unicode. Both directions can be continued over
 * several calls: a character whose bytes are split between two calls is decoded when its last
 * byte arrives. Code page 1200 is UTF-16 little endian, 1201 big endian, 65001 UTF-8.
 */
public class IS
{
    private final short m_codePage;
    private final Charset m_charset;
    private final CharsetDecoder m_decoder;
    private final CharsetEncoder m_encoder;
    /** Bytes of an incomplete character left over from the last continueToUnicode. */
    private byte[] m_pending = new byte[0];
    /** Whether continueToUnicode has decoded any character yet. */
    private boolean m_bDecoded;

    public IS(short codePage)
    {
        m_codePage = codePage;
        // Masked because code pages above 32767 are negative in a short: 65001 is stored as -535
        // and comes out as 65001 again.
        m_charset = charsetFor(codePage & 0xFFFF);
        m_decoder = m_charset.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
        m_encoder = m_charset.newEncoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    /**
     * The Java charset of a Windows code page; windows-1252 for one Java does not know.
     */
    private static Charset charsetFor(int codePage)
    {
        String[] names;
        switch (codePage) {
        case 1200:
            names = new String[] {"UTF-16LE"};
            break;
        case 1201:
            names = new String[] {"UTF-16BE"};
            break;
        case 65001:
            names = new String[] {"UTF-8"};
            break;
        case 20127:
            names = new String[] {"US-ASCII"};
            break;
        case 28591:
            names = new String[] {"ISO-8859-1"};
            break;
        case 932:
            names = new String[] {"windows-31j", "MS932"};
            break;
        case 936:
            names = new String[] {"GBK", "x-mswin-936"};
            break;
        case 949:
            names = new String[] {"x-windows-949", "MS949"};
            break;
        case 950:
            names = new String[] {"x-windows-950", "MS950"};
            break;
        case 10000:
            names = new String[] {"x-MacRoman"};
            break;
        default:
            names = new String[] {"windows-" + codePage, "x-windows-" + codePage, "Cp" + codePage,
                "IBM" + codePage};
            break;
        }
        for (String name : names) {
            try {
                if (Charset.isSupported(name)) {
                    return Charset.forName(name);
                }
            } catch (IllegalArgumentException e) {
                // not a legal charset name: try the next one
            }
        }
        // Used when no name of the list is supported, so the constructor always gets a charset.
        return Charset.forName("windows-1252");
    }

    /**
     * Starts decoding anew, as at the start of a text: the bytes kept from the last call are
     * dropped and a byte order mark is looked for again.
     */
    public void reset()
    {
        m_decoder.reset();
        m_pending = new byte[0];
        m_bDecoded = false;
    }

    /**
     * Decodes bytes[offset..offset+length) and puts the characters into the text, replacing
     * what it held. Bytes that end in the middle of a character are kept for the next call. A
     * byte order mark at the very start of a Unicode text is not taken as a character.
     */
    public void continueToUnicode(T_2 text, byte[] bytes, int offset, int length)
    {
        byte[] input = new byte[m_pending.length + length];
        System.arraycopy(m_pending, 0, input, 0, m_pending.length);
        System.arraycopy(bytes, offset, input, m_pending.length, length);
        ByteBuffer in = ByteBuffer.wrap(input);
        CharBuffer out = CharBuffer.allocate(input.length + 1);
        // endOfInput is false, so the bytes of an unfinished character stay in the buffer instead
        // of being replaced. In UTF-8, the first two bytes of a three-byte character stay until
        // the third arrives.
        m_decoder.decode(in, out, false);
        // The leftover bytes are put in front of the next call's input.
        m_pending = new byte[in.remaining()];
        in.get(m_pending);
        out.flip();
        text.clear();
        // Only the first characters decoded since construction or reset are checked for a byte
        // order mark.
        if (!m_bDecoded && out.hasRemaining()) {
            m_bDecoded = true;
            int cp = m_codePage & 0xFFFF;
            // get(position) looks without consuming; the get() below then skips the mark.
            if ((cp == 1200 || cp == 1201 || cp == 65001) && out.get(out.position()) == '\uFEFF') {
                out.get();
            }
        }
        while (out.hasRemaining()) {
            text.append(out.get());
        }
    }

    /**
     * Starts a new conversion from Unicode: writes the leading bytes of the encoding (the byte
     * order mark for UTF-16), then the characters text[start..start+length). See
     * continueFromUnicode for the result.
     */
    public int fromUnicode(byte[] bytes, T_2 text, int start, int length)
    {
        m_encoder.reset();
        byte[] bom;
        // The raw short is compared here; 1200 and 1201 fit in a short without masking.
        if (m_codePage == 1200) {
            bom = new byte[] {(byte)0xFF, (byte)0xFE};
        } else if (m_codePage == 1201) {
            bom = new byte[] {(byte)0xFE, (byte)0xFF};
        } else {
            bom = new byte[0];
        }
        byte[] encoded = encode(text, start, length);
        int total = bom.length + encoded.length;
        // The text is encoded even when only the size is asked. The encoder is reset on each call,
        // so a second call with an array encodes it again from the start.
        if (bytes == null) {
            return total;
        }
        if (bytes.length < total) {
            return -1;
        }
        System.arraycopy(bom, 0, bytes, 0, bom.length);
        System.arraycopy(encoded, 0, bytes, bom.length, encoded.length);
        return total;
    }

    /**
     * Encodes the characters text[start..start+length) into bytes and returns the number of
     * bytes written. With a null array nothing is written and the number of bytes needed is
     * returned; an array that is too small gets nothing and the result is negative.
     */
    public int continueFromUnicode(byte[] bytes, T_2 text, int start, int length)
    {
        byte[] encoded = encode(text, start, length);
        if (bytes == null) {
            return encoded.length;
        }
        if (bytes.length < encoded.length) {
            return -1;
        }
        System.arraycopy(encoded, 0, bytes, 0, encoded.length);
        return encoded.length;
    }

    private byte[] encode(T_2 text, int start, int length)
    {
        // Zero or a negative length gives no bytes and leaves the encoder untouched.
        if (length <= 0) {
            return new byte[0];
        }
        CharBuffer in = CharBuffer.wrap(text.m_chars, start, length);
        // length * maxBytesPerChar bounds the output, and 4 bytes are spare. For example, 10 chars
        // in UTF-8 at 3 bytes per char get 34 bytes.
        ByteBuffer out = ByteBuffer.allocate((int)(length * m_encoder.maxBytesPerChar()) + 4);
        m_encoder.encode(in, out, false);
        out.flip();
        byte[] result = new byte[out.remaining()];
        out.get(result);
        return result;
    }
}
