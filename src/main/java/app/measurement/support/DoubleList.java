/*
 * Growable list of primitive doubles: elements holds the values and only its first count slots are
 * live, with boxing to Double only at the List methods. Every mutator calls zzbM() before touching
 * the array, then grows it when full to a size a20.a computes or, for bulk appends, to the exact
 * new size. Equality and hashing work on bit patterns, while search compares with ==.
 */
package app.measurement.support;

import com.google.android.gms.internal.ads.a20;
import com.google.android.gms.internal.measurement.zzke;
import com.google.android.gms.internal.measurement.zzkf;

import app.async.MessageFormatter;

import java.util.Arrays;
import java.util.Collection;
import java.util.RandomAccess;

public final class DoubleList extends AbstractProtobufList implements RandomAccess, PrimitiveDoubleList {
    /**
     * Capacity may exceed count; slots from count on are not part of the list and may hold stale
     * values.
     */
    public double[] elements;
    public int count;

    static {
        new DoubleList(new double[0], 0).zzb();
    }

    public DoubleList() {
        // Starts with room for ten values.
        this(new double[10], 0);
    }

    public DoubleList(double[] array, int size) {
        this.elements = array;
        this.count = size;
    }

    @Override
    public final boolean add(Object value) {
        addDouble(((Double) value).doubleValue());
        return true;
    }

    public final void addDouble(double d) {
        zzbM();
        int size = this.count;
        double[] array = this.elements;
        // Full array: reallocate with the size a20.a computes from the current size, copy the live
        // prefix, then append.
        if (size == array.length) {
            double[] grown = new double[a20.a(size, 3, 2, 1)];
            System.arraycopy(array, 0, grown, 0, size);
            this.elements = grown;
        }
        double[] target = this.elements;
        int position = this.count;
        this.count = position + 1;
        target[position] = d;
    }

    @Override
    public final void add(int index, Object value) {
        double doubleValue = ((Double) value).doubleValue();
        zzbM();
        // index may equal count, which appends.
        if (index < 0 || index > this.count) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsMessage(index));
        }
        double[] array = this.elements;
        int size = this.count;
        if (size < array.length) {
            System.arraycopy(array, index, array, index + 1, size - index);
        } else {
            double[] grown = new double[a20.a(size, 3, 2, 1)];
            System.arraycopy(array, 0, grown, 0, index);
            System.arraycopy(this.elements, index, grown, index + 1, this.count - index);
            this.elements = grown;
        }
        this.elements[index] = doubleValue;
        this.count++;
        this.modCount++;
    }

    @Override
    public final boolean addAll(Collection collection) {
        zzbM();
        zzkf.zze(collection);
        // Other collection types are handled by the superclass.
        if (!(collection instanceof DoubleList)) {
            return super.addAll(collection);
        }
        DoubleList other = (DoubleList) collection;
        int otherSize = other.count;
        if (otherSize == 0) {
            return false;
        }
        int size = this.count;
        // Refuses a total past Integer.MAX_VALUE, written as a subtraction so the check itself
        // cannot overflow.
        if (Integer.MAX_VALUE - size < otherSize) {
            throw new OutOfMemoryError();
        }
        int newSize = size + otherSize;
        double[] array = this.elements;
        if (newSize > array.length) {
            // Grows to exactly the combined size, with no spare room.
            this.elements = Arrays.copyOf(array, newSize);
        }
        System.arraycopy(other.elements, 0, this.elements, this.count, other.count);
        this.count = newSize;
        this.modCount++;
        return true;
    }

    @Override
    public final boolean contains(Object obj) {
        return indexOf(obj) != -1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DoubleList)) {
            return super.equals(obj);
        }
        DoubleList other = (DoubleList) obj;
        if (this.count != other.count) {
            return false;
        }
        double[] otherElements = other.elements;
        for (int i = 0; i < this.count; i++) {
            // Bit comparison makes NaN equal to NaN and 0.0 differ from -0.0; hashCode hashes the
            // same bits, so it stays consistent with this.
            if (Double.doubleToLongBits(this.elements[i]) != Double.doubleToLongBits(otherElements[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object get(int index) {
        ensureIndexInRange(index);
        return Double.valueOf(this.elements[index]);
    }

    @Override
    public final int hashCode() {
        int result = 1;
        for (int i = 0; i < this.count; i++) {
            result = (result * 31) + zzkf.zzc(Double.doubleToLongBits(this.elements[i]));
        }
        return result;
    }

    @Override
    public final int indexOf(Object obj) {
        double doubleValue;
        double[] array;
        int found = -1;
        // Non-Double arguments are never found, so an Integer 1 is absent even when 1.0 is stored.
        if (!(obj instanceof Double)) {
            return -1;
        }
        doubleValue = ((Double) obj).doubleValue();
        int size = this.count;
        for (int i = 0; i < size; i++) {
            array = this.elements;
            // Uses ==, so unlike equals a NaN is never found and 0.0 matches -0.0.
            if (array[i] == doubleValue) {
                found = i;
                break;
            }
        }
        return found;
    }

    @Override
    public final Object remove(int index) {
        zzbM();
        ensureIndexInRange(index);
        double[] array = this.elements;
        double d = array[index];
        int size = this.count;
        // Shifts the tail left by one unless the last element is removed.
        if (index < size - 1) {
            System.arraycopy(array, index + 1, array, index, size - index - 1);
        }
        this.count--;
        this.modCount++;
        return Double.valueOf(d);
    }

    @Override
    public final void removeRange(int fromIndex, int toIndex) {
        zzbM();
        // Only the order of the bounds is checked; removeRange(1, 3) on five values moves the last
        // two to positions 1 and 2 and leaves count 3.
        if (toIndex < fromIndex) {
            throw new IndexOutOfBoundsException("toIndex < fromIndex");
        }
        double[] array = this.elements;
        System.arraycopy(array, toIndex, array, fromIndex, this.count - toIndex);
        this.count -= toIndex - fromIndex;
        this.modCount++;
    }

    @Override
    public final Object set(int index, Object obj) {
        double doubleValue;
        doubleValue = ((Double) obj).doubleValue();
        zzbM();
        ensureIndexInRange(index);
        double[] array = this.elements;
        double d = array[index];
        array[index] = doubleValue;
        return Double.valueOf(d);
    }

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final zzke zzd(int capacity) {
        // Copies into an array of exactly capacity while keeping count, so capacity below count is
        // rejected; count 4 and capacity 10 gives four values with room for ten.
        if (capacity >= this.count) {
            return new DoubleList(Arrays.copyOf(this.elements, capacity), this.count);
        }
        throw new IllegalArgumentException();
    }

    public final String makeOutOfBoundsMessage(int index) {
        return MessageFormatter.format(35, "Index:", index, ", Size:", this.count);
    }

    public final void ensureIndexInRange(int index) {
        // Valid indices are 0 to count - 1, unlike add(int, Object), which also accepts count.
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException(makeOutOfBoundsMessage(index));
        }
    }
}
