/*
 * Mutable key-value entry owned by a SortedArrayMap, ordered by its key and equal to any Map.Entry
 * with equal key and value. The key is fixed at construction; only the value changes, and only
 * after the owning map's ensureMutable check.
 */
package app.measurement.support;

import java.util.Map;

public final class SmallSortedEntry implements Map.Entry, Comparable {
    public final Comparable key;
    public Object value;
    public final SortedArrayMap map;

    @Override
    public final int compareTo(Object obj) {
        // Casts its argument to this class and calls compareTo on the key, so a null key or
        // another entry type throws.
        return this.key.compareTo(((SmallSortedEntry) obj).key);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Map.Entry)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        Comparable comparable = this.key;
        Object otherKey = entry.getKey();
        if ((comparable == null ? otherKey == null : comparable.equals(otherKey))) {
            Object current = this.value;
            Object otherValue = entry.getValue();
            if ((current == null ? otherValue == null : current.equals(otherValue))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        Comparable comparable = this.key;
        int valueHash = 0;
        int keyHash = comparable == null ? 0 : comparable.hashCode();
        Object current = this.value;
        if (current != null) {
            valueHash = current.hashCode();
        }
        // Key hash XOR value hash, null counting as 0, as the Map.Entry contract defines, so these
        // entries compare and hash consistently with other Map.Entry types.
        return keyHash ^ valueHash;
    }

    @Override
    public final Object setValue(Object newValue) {
        // Checked before the write, so if ensureMutable throws, the old value stays.
        this.map.ensureMutable();
        Object oldValue = this.value;
        this.value = newValue;
        return oldValue;
    }

    @Override
    public final String toString() {
        String keyString = String.valueOf(this.key);
        String valueString = String.valueOf(this.value);
        // Builder sized for key, "=" and value.
        return androidx.fragment.app.a_2.a(new StringBuilder(keyString.length() + 1 + valueString.length()), keyString, "=", valueString);
    }

    public SmallSortedEntry(SortedArrayMap map, Comparable key, Object value) {
        this.map = map;
        this.key = key;
        this.value = value;
    }
}
