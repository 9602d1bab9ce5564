package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * Server stand-in: writer of the binary replies of the quote-server protocol (little-endian
 * numbers, zero-terminated Latin-1 strings, the protocol's short dates) and the protocol's text
 * encoding (the same position-dependent hex shift that the client's UiUtils.encode/decode use).
 */
final class Wire {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream(256);

    Wire u8(int v) {
        out.write(v & 0xFF);
        return this;
    }

    Wire u16(int v) {
        out.write(v & 0xFF);
        out.write((v >>> 8) & 0xFF);
        return this;
    }

    Wire i32(int v) {
        for (int i = 0; i < 4; ++i) {
            out.write((v >>> (8 * i)) & 0xFF);
        }
        return this;
    }

    Wire f32(double v) {
        return i32(Float.floatToIntBits((float) v));
    }

    Wire f64(double v) {
        long bits = Double.doubleToLongBits(v);
        for (int i = 0; i < 8; ++i) {
            out.write((int) ((bits >>> (8 * i)) & 0xFF));
        }
        return this;
    }

    /** A zero-terminated Latin-1 string; the client cannot read an empty one, so "-" stands for it. */
    Wire cstr(String s) {
        if (s == null || s.isEmpty()) {
            s = "-";
        }
        bytes(s.getBytes(StandardCharsets.ISO_8859_1));
        return u8(0);
    }

    Wire bytes(byte[] b) {
        out.write(b, 0, b.length);
        return this;
    }

    /** A string sent as a length byte and its raw shifted bytes (read by UiUtils.bytesToString). */
    Wire lenBytes(String s) {
        byte[] b = encodeBytes(s);
        u8(b.length);
        return bytes(b);
    }

    Wire d3(LocalDate d) {
        return u8(d.getYear() - 1980).u8(d.getMonthValue()).u8(d.getDayOfMonth());
    }

    Wire d5(LocalDateTime t) {
        return d3(t.toLocalDate()).u8(t.getHour()).u8(t.getMinute());
    }

    Wire d6(LocalDateTime t) {
        return d5(t).u8(t.getSecond());
    }

    /** Seconds since 06:00 (the client adds six hours back). */
    Wire t6h(int secondOfDay) {
        return u16(Math.max(0, secondOfDay - 6 * 3600));
    }

    /** Seconds since 02:00 (the client adds 7200 back). */
    Wire t2h(int secondOfDay) {
        return u16(Math.max(0, secondOfDay - 7200));
    }

    int size() {
        return out.size();
    }

    byte[] toBytes() {
        return out.toByteArray();
    }

    // ---- the protocol's text encoding -------------------------------------------------------

    private static int shift(int idx) {
        if (idx % 3 == 0) {
            return 22;
        } else if (idx % 5 == 0) {
            return 33;
        } else if (idx % 7 == 0) {
            return 44;
        }
        return -21;
    }

    static String encode(String s) {
        StringBuilder sb = new StringBuilder();
        if (s == null) {
            return "";
        }
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            sb.append(String.format("%02X", (int) c + (c < 200 ? shift(i) : 0)));
        }
        return sb.toString();
    }

    static String decode(String hex) {
        StringBuilder sb = new StringBuilder();
        if (hex == null || hex.length() % 2 != 0) {
            return "";
        }
        for (int i = 0, k = 0; i < hex.length(); i += 2, ++k) {
            int j = Integer.parseInt(hex.substring(i, i + 2), 16);
            sb.append((char) (j < 200 ? j - shift(k) : j));
        }
        return sb.toString();
    }

    static byte[] encodeBytes(String s) {
        byte[] b = new byte[s.length()];
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            b[i] = (byte) (c + (c < 200 ? shift(i) : 0));
        }
        return b;
    }
}
