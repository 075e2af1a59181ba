/*
 * Map key combining an object compared by reference, not equals, with an int; two equal but
 * distinct strings with the same number are different keys.
 */
package app.measurement.support;

public final class IdentityIntKey {
    public final Object object;
    public final int number;

    public IdentityIntKey(Object object, int number) {
        this.object = object;
        this.number = number;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof IdentityIntKey)) {
            return false;
        }
        IdentityIntKey other = (IdentityIntKey) obj;
        return this.object == other.object && this.number == other.number;
    }

    @Override
    public final int hashCode() {
        // Uses identityHashCode to match the == test in equals.
        return (System.identityHashCode(this.object) * 65535) + this.number;
    }
}
