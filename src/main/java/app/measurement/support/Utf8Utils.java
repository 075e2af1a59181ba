/*
 * UTF-8 helpers: encode writes a CharSequence into a byte array, and encodedLength counts the
 * bytes that would take without writing anything. trailingBytesState packs an unfinished
 * multi-byte sequence at the end of a buffer into one int, and isValid delegates to a shared
 * Utf8Processor. Both encode and encodedLength throw UnpairedSurrogateException for a surrogate
 * char without a partner.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.g_2;
import com.google.android.gms.internal.measurement.v_2;

public final class Utf8Utils {

    // Packs the bytes of an unfinished sequence ending at limit into one state value, or -1.
    public static int trailingBytesState(byte[] bytes, int offset, int limit) {
        // offset must be at least 1, since the lead byte is read from offset - 1; remaining is how
        // many bytes follow it before limit.
        int b0 = bytes[offset - 1];
        int remaining = limit - offset;
        // With only the lead byte, it is returned as is when it is at most -12 as a signed byte,
        // else -1.
        if (remaining == 0) {
            if (b0 > -12) {
                return -1;
            }
            return b0;
        }
        if (remaining != 1) {
            if (remaining != 2) {
                // Only 0, 1 or 2 trailing bytes are expected; any other count raises
                // AssertionError.
                throw new AssertionError();
            }
            int b1 = bytes[offset];
            int b2 = bytes[offset + 1];
            // Continuation bytes lie in 0x80..0xBF, which as signed bytes is -128..-65, hence the
            // test; each further byte is shifted 8 bits more and XORed in.
            if (b0 <= -12 && b1 <= -65 && b2 <= -65) {
                return (b0 ^ (b1 << 8)) ^ (b2 << 16);
            }
            return -1;
        }
        int b1 = bytes[offset];
        if (b0 <= -12 && b1 <= -65) {
            return (b1 << 8) ^ b0;
        }
        return -1;
    }

    // Writes the UTF-8 form of the sequence from offset and returns the position after the last byte written.
    public static int encode(CharSequence charSequence, byte[] bytes, int offset, int limit) {
        int length = charSequence.length();
        // limit is a count of bytes available from offset, not an end index, so end is offset plus
        // limit.
        int end = offset + limit;
        int index = 0;
        // Fast path: leading ASCII chars are copied one byte each until a non-ASCII char appears
        // or room runs out.
        while (index < length) {
            int pos = index + offset;
            if (pos >= end) {
                break;
            }
            char ch = charSequence.charAt(index);
            if (ch >= 128) {
                break;
            }
            bytes[pos] = (byte) ch;
            index++;
        }
        if (index == length) {
            // All chars were ASCII and fitted, so the end position is offset plus length.
            return offset + length;
        }
        int pos = offset + index;
        while (index < length) {
            char ch = charSequence.charAt(index);
            if (ch < 128 && pos < end) {
                bytes[pos] = (byte) ch;
                pos++;
            } else if (ch < 2048 && pos <= end - 2) {
                int next = pos + 1;
                bytes[pos] = (byte) ((ch >>> 6) | 960);
                pos = next + 1;
                bytes[next] = (byte) ((ch & 63) | 128);
            } else if ((ch < Character.MIN_SURROGATE || Character.MAX_SURROGATE < ch) && pos <= end - 3) {
                int second = pos + 1;
                bytes[pos] = (byte) ((ch >>> 12) | 480);
                int third = second + 1;
                bytes[second] = (byte) (((ch >>> 6) & 63) | 128);
                pos = third + 1;
                bytes[third] = (byte) ((ch & 63) | 128);
            } else if (pos <= end - 4) {
                int next = index + 1;
                if (next == charSequence.length()) {
                    throw new UnpairedSurrogateException(index - 1, length);
                }
                char low = charSequence.charAt(next);
                if (!Character.isSurrogatePair(ch, low)) {
                    throw new UnpairedSurrogateException(index, length);
                }
                int codePoint = Character.toCodePoint(ch, low);
                int second = pos + 1;
                bytes[pos] = (byte) ((codePoint >>> 18) | 240);
                int third = second + 1;
                bytes[second] = (byte) (((codePoint >>> 12) & 63) | 128);
                int fourth = third + 1;
                bytes[third] = (byte) (((codePoint >>> 6) & 63) | 128);
                pos = fourth + 1;
                bytes[fourth] = (byte) ((codePoint & 63) | 128);
                index = next;
            } else {
                // Out of room: an unpaired surrogate is still reported as such; otherwise the
                // failing char and byte position go into the ArrayIndexOutOfBoundsException
                // message.
                if (Character.MIN_SURROGATE <= ch && ch <= Character.MAX_SURROGATE && (index + 1 == charSequence.length() || !Character.isSurrogatePair(ch, charSequence.charAt(index + 1)))) {
                    throw new UnpairedSurrogateException(index, length);
                }
                StringBuilder sb = new StringBuilder(37);
                sb.append("Failed writing ");
                sb.append(ch);
                sb.append(" at index ");
                sb.append(pos);
                throw new ArrayIndexOutOfBoundsException(sb.toString());
            }
            index++;
        }
        return pos;
    }

    public static boolean isValid(byte[] bytes, int offset, int limit) {
        return processor.isValid(bytes, offset, limit);
    }

    /**
     * Counts UTF-8 bytes. It starts from one per char, adds one per char in U+0080..U+07FF and two
     * per other char, and a surrogate pair adds two for its two chars, so a pair totals four.
     */
    public static int encodedLength(CharSequence charSequence) {
        int length = charSequence.length();
        int extra = 0;
        int index = 0;
        // Leading ASCII chars add nothing beyond the one byte already counted in total.
        while (index < length && charSequence.charAt(index) < 128) {
            index++;
        }
        int total = length;
        while (index < length) {
            char ch = charSequence.charAt(index);
            if (ch < 2048) {
                // (127 - ch) >>> 31 is 1 when ch is above 127 and 0 otherwise, since only then is
                // the difference negative; ch 233 gives 1.
                total += (127 - ch) >>> 31;
                index++;
                continue;
            }
            // From the first char at or above U+0800, the inner loop counts the rest of the
            // sequence into extra, and the outer loop then ends.
            int fullLength = charSequence.length();
            for (; index < fullLength; index++) {
                char next = charSequence.charAt(index);
                if (next < 2048) {
                    extra += (127 - next) >>> 31;
                } else {
                    extra += 2;
                    if (Character.MIN_SURROGATE <= next && next <= Character.MAX_SURROGATE) {
                        // A surrogate that does not start a valid pair reads back as a code point
                        // below U+10000 and is rejected; a valid pair skips its low half.
                        if (Character.codePointAt(charSequence, index) < Character.MIN_SUPPLEMENTARY_CODE_POINT) {
                            throw new UnpairedSurrogateException(index, fullLength);
                        }
                        index++;
                    }
                }
            }
            total += extra;
            break;
        }
        // For "aé€" (length 3), a adds 0, é adds 1 and € adds 2, so total is 6. A total below
        // length means the int sum wrapped past its maximum, and the message reports it plus 2^32.
        if (total >= length) {
            return total;
        }
        long realLength = ((long) total) + 4294967296L;
        StringBuilder sb = new StringBuilder(54);
        sb.append("UTF-8 length does not fit in int: ");
        sb.append(realLength);
        throw new IllegalArgumentException(sb.toString());
    }

    /**
     * Shared by isValid and created once in the static block below.
     */
    public static final Utf8Processor processor;

    static {
        if (v_2.e && v_2.d) {
            int value = g_2.a;
        }
        processor = new Utf8Processor(0);
    }
}
