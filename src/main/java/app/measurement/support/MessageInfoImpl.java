/*
 * Holds a default instance, an info string and an objects array, and decodes a flags int from the
 * start of the string, exposing bit 0 through getFlags and bit 1 through isInitialized.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzlc;

public final class MessageInfoImpl implements MessageInfo {
    public final zzlc defaultInstance;
    public final String info;
    public final Object[] objects;
    public final int flags;

    public MessageInfoImpl(zzlc defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
        char firstChar = info.charAt(0);
        // info must be non-empty; a first char below 0xD800 is the whole value.
        if (firstChar < 55296) {
            this.flags = firstChar;
            return;
        }
        // Values of 0xD800 and above are split over several chars, 13 bits each
        int value = firstChar & 8191;
        int shift = 13;
        int index = 1;
        while (true) {
            int next = index + 1;
            char nextChar = info.charAt(index);
            if (nextChar >= 55296) {
                value |= (nextChar & 8191) << shift;
                shift += 13;
                index = next;
            } else {
                // Example: chars 0xE001 then 0x0002 give 1 from the first char, then 1 | (2 << 13)
                // = 16385, so getFlags returns 1 and isInitialized false.
                this.flags = value | (nextChar << shift);
                return;
            }
        }
    }

    @Override
    public final int getFlags() {
        return (this.flags & 1) == 1 ? 1 : 2;
    }

    @Override
    public final zzlc getSyntax() {
        return this.defaultInstance;
    }

    @Override
    public final boolean isInitialized() {
        return (this.flags & 2) == 2;
    }
}
