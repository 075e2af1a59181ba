/*
 * Iterator over script values with three modes chosen by type: 0 yields the character indices of a
 * zzat string as zzat strings, 1 yields each character as a one-character zzat, and 2, set only by
 * the array constructor, yields zzae elements from index 0 up to zzc(). For "ab", type 0 gives "0"
 * and "1" and type 1 gives "a" and "b".
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzae;
import com.google.android.gms.internal.measurement.zzat;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ValueIterator implements Iterator {
    public final Object data;
    public final int type;
    public int position;

    public ValueIterator(zzae array) {
        this.type = 2;
        this.data = array;
        this.position = 0;
    }

    @Override
    public final boolean hasNext() {
        switch (this.type) {
            case 0:
                return this.position < zzat.zzb((zzat) this.data).length();
            case 1:
                return this.position < zzat.zzb((zzat) this.data).length();
            default:
                // zzc() is read again on every call, so the end follows the array's current size.
                return this.position < ((zzae) this.data).zzc();
        }
    }

    @Override
    public final Object next() {
        switch (this.type) {
            case 0:
                if (this.position < zzat.zzb((zzat) this.data).length()) {
                    return new zzat(String.valueOf(this.position++));
                }
                throw new NoSuchElementException();
            case 1:
                if (this.position < zzat.zzb((zzat) this.data).length()) {
                    zzat string = (zzat) this.data;
                    int index = this.position;
                    this.position = index + 1;
                    return new zzat(String.valueOf(zzat.zzb(string).charAt(index)));
                }
                throw new NoSuchElementException();
            default:
                if (this.position < ((zzae) this.data).zzc()) {
                    zzae array = (zzae) this.data;
                    int index = this.position;
                    this.position = index + 1;
                    return array.zze(index);
                }
                // position is not advanced past the end, and the message names the index that was
                // asked for.
                int failedIndex = this.position;
                throw new NoSuchElementException(new StringBuilder(32).append("Out of bounds index: ").append(failedIndex).toString());
        }
    }

    /**
     * type should be 0 or 1; any other value reaches the array branch of hasNext and next, whose
     * cast fails on a zzat.
     */
    public ValueIterator(zzat string, int type) {
        this.type = type;
        if (type != 1) {
            this.data = string;
            this.position = 0;
            return;
        }
        this.data = string;
        this.position = 0;
    }
}
