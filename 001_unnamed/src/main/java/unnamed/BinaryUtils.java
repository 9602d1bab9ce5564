/*
 * Converts between Java values and raw bytes and replaces accented letters with plain ones. It has
 * little-endian readers for 16-, 32- and 64-bit values and big- or little-endian writers for
 * shorts, ints and floats. It also packs a date into six bytes. The two character tables are
 * parallel: the character at index j of accentedChars is replaced by the one at the same index of
 * plainChars, so both must keep the same length and order. Every method is static, and the tables
 * are the only state.
 */
package unnamed;

import java.util.Calendar;

/**
 * Fornece métodos pra converter bytes, números e datas
 * e pra remover acentos...
 */
final class BinaryUtils {
    /**
     * Both lowercase and uppercase accented letters line up with uppercase plain letters in
     * plainChars.
     */
    private static char[] accentedChars = {
        'á','é','í','ó','ú',
        'à','è','ì','ò','ù',
        'â','ê','î','ô','û',
        'Á','É','Í','Ó','Ú',
        'À','È','Ì','Ò','Ù',
        'Â','Ê','Î','Ô','Û',
        'ã','õ','ç',
        'Ã','Õ','Ç'
    };

    private static char[] plainChars = {
        'A','E','I','O','U',
        'A','E','I','O','U',
        'A','E','I','O','U',
        'A','E','I','O','U',
        'A','E','I','O','U',
        'A','E','I','O','U',
        'A','O','C',
        'A','O','C'
    };

    /**
     * Each character is looked up in the table, and the inner loop stops at the first match.
     * Characters not in the table are copied unchanged, so "Ação" becomes "ACAo": 'ç' becomes 'C',
     * 'ã' becomes 'A', and 'A' and 'o' stay. A null input returns null and an empty input returns
     * "".
     */
    static String stripAccents(String value) {
        char ch, v[];
        int i, j;
        boolean found;
        String value2 = null;

        if (value != null) {
            if (value.length() == 0) {
                value2 = "";
            } else {
                v = new char[value.length()];

                for (i = 0; i < value.length(); i++) {
                    ch = value.charAt(i);
                    found = false;

                    for (j = 0; j < accentedChars.length && !found; j++) {
                        if (ch == accentedChars[j]) {
                            found = true;
                            ch = plainChars[j];
                        }
                    }

                    v[i] = ch;
                }

                value2 = new String(v);
            }
        }

        return value2;
    }

    /**
     * Reads the byte as unsigned. -1 becomes 255 and 65 stays 65, so the char is always in 0 to
     * 255.
     */
    static char byteToChar(byte value) {
        int v;

        v = (int) value;
        if (v < 0) {
            v += 256;
        }

        return (char) v;
    }

    static int byteToInt(byte value) {
        int v;

        v = (int) value;
        if (v < 0) {
            v += 256;
        }

        return v;
    }

    /**
     * Reads four bytes from start, lowest first. Each byte is masked to 0..255 before shifting so
     * its sign bits don't spread into higher bytes: 01 02 03 04 gives 0x04030201. Needs start + 3
     * < b.length.
     */
    static int readIntLe(byte[] b, int start) {
        int i, v = 0, s = 0;

        for (i = start; i < start + 4; i++) {
            v = v | (b[i] & 0xFF) << s;
            s += 8;
        }

        return v;
    }

    /**
     * The result is not sign-extended, so the bytes FF FF give 65535, not -1.
     */
    static int readShortLe(byte[] b, int start) {
        int i, n = 0, s = 0;

        for (i = start; i < start + 2; i++) {
            n = n | (b[i] & 0xFF) << s;
            s += 8;
        }

        return n;
    }

    static float readFloatLe(byte[] b, int start) {
        return Float.intBitsToFloat(readIntLe(b, start));
    }

    static double readDoubleLe(byte[] b, int start) {
        long l = 0;
        int s = 0;

        // The cast to long must come before the shift because an int shift by 32 or more would
        // wrap its shift count. Bytes are read lowest first, as in readIntLe.
        for (int i = start; i < start + 8; i++) {
            l |= (long)(b[i] & 0xff) << s;
            s += 8;
        }

        return Double.longBitsToDouble(l);
    }

    /**
     * shortToBytes()
     * @param value
     * @return big-endian 16-bits value (bytes)
     */
    static byte[] shortToBytes(short value) {
        return shortToBytes(value, false);
    }

    /**
     * shortToBytes()
     * @param value
     * @param littleEndian
     * @return 16-bits value (bytes)
     */
    static byte[] shortToBytes(short value, boolean littleEndian) {
        byte d[] = new byte[2];

        // (short) 0x1234 gives 34 12 in little-endian order and 12 34 in big-endian order.
        if (littleEndian) {
            // little-endian
            d[0] = (byte) value;
            d[1] = (byte) (value >> 8);
        } else {
            // big-endian
            d[0] = (byte)(value >> 8);
            d[1] = (byte)value;
        }

        return d;
    }

    /**
     * Always big-endian: 0x01020304 gives 01 02 03 04.
     */
    static byte[] getBytes(int n) {
        return intToBytes(n, false);
    }

    static byte[] intToBytes(int n, boolean littleEndian) {
        byte d[] = new byte[4];

        if (littleEndian) {
            // little-endian
            d[0] = (byte) n;
            d[1] = (byte) (n >> 8);
            d[2] = (byte) (n >> 16);
            d[3] = (byte) (n >>> 24);
        } else {
            // big-endian
            d[0] = (byte)(n >>> 24);
            d[1] = (byte)(n >> 16);
            d[2] = (byte) (n >> 8);
            d[3] = (byte) n;
        }

        return d;
    }

    static byte[] floatToBytes(float value) {
        return floatToBytes(value, false);
    }

    static byte[] floatToBytes(float value, boolean littleEndian) {
        // floatToRawIntBits keeps the exact bit pattern, NaN payloads included, so readFloatLe on
        // the little-endian bytes gives the same bits back.
        return intToBytes(Float.floatToRawIntBits(value), littleEndian);
    }

    /**
     * Stores day, month, year offset, hour, minute and second, one byte each. The (byte) casts
     * turn values above 127 negative, so readers need byteToInt to get them back. A null time
     * gives six zero bytes.
     */
    static byte[] dateToBytes(Calendar time) {
        byte[] bytes = new byte[6];

        if (time == null) {
            // data vazia
            for (int i = 0; i < 6; i++) {
                bytes[i] = 0;
            }
        } else {
            // o ano é gravado como deslocamento a partir de 1980
            bytes[0] = (byte) time.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so 1 is added to store months as 1 to 12.
            bytes[1] = (byte) (time.get(Calendar.MONTH) + 1);
            bytes[2] = (byte) (time.get(Calendar.YEAR) - 1980);
            bytes[3] = (byte) time.get(Calendar.HOUR_OF_DAY);
            bytes[4] = (byte) time.get(Calendar.MINUTE);
            bytes[5] = (byte) time.get(Calendar.SECOND);
        }

        return bytes;
    }
}
