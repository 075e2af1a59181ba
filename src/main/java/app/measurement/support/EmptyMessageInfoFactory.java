/*
 * Factory that supports no class: isSupported is always false, so messageInfoFor, which throws, is
 * never reached through an isSupported check.
 */
package app.measurement.support;

public final class EmptyMessageInfoFactory implements MessageInfoFactory {
    @Override
    public final MessageInfo messageInfoFor(Class<?> cls) {
        throw new IllegalStateException("This should never be called.");
    }

    @Override
    public final boolean isSupported(Class<?> cls) {
        return false;
    }
}
