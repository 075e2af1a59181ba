/*
 * Answers message-info requests by asking a fixed pair of factories in order and using the first
 * one that supports the class; isSupported is true when either one does.
 */
package app.measurement.support;

public final class CompositeMessageInfoFactory implements MessageInfoFactory {
    public final MessageInfoFactory[] factories;

    public CompositeMessageInfoFactory(MessageInfoFactory... factories) {
        this.factories = factories;
    }

    @Override
    public final MessageInfo messageInfoFor(Class<?> cls) {
        int i = 0;
        // Only indexes 0 and 1 are read, so the array needs at least two entries, and the first
        // factory wins when both support a class.
        while (i < 2) {
            MessageInfoFactory messageInfoFactory = this.factories[i];
            if (messageInfoFactory.isSupported(cls)) {
                return messageInfoFactory.messageInfoFor(cls);
            }
            i++;
        }
        String name = cls.getName();
        // Reached when neither factory supports the class; the message ends with the class name.
        throw new UnsupportedOperationException(name.length() != 0 ? "No factory is available for message type: ".concat(name) : new String("No factory is available for message type: "));
    }

    @Override
    public final boolean isSupported(Class<?> cls) {
        int i = 0;
        while (i < 2) {
            if (this.factories[i].isSupported(cls)) {
                return true;
            }
            i++;
        }
        return false;
    }
}
