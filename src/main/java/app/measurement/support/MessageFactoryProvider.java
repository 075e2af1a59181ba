/*
 * Builds the composite message-info factory at construction. The reflective factory comes first
 * and a descriptor-based one, loaded by name, comes second, so the reflective one wins for any
 * class both support.
 */
package app.measurement.support;

import com.google.android.gms.internal.measurement.zzkf;

import java.lang.reflect.InvocationTargetException;

public final class MessageFactoryProvider implements MessageInfoFactoryProvider {
    public static final MessageInfoFactory emptyFactory = new EmptyMessageInfoFactory();
    public final MessageInfoFactory factory;

    public MessageFactoryProvider() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        MessageInfoFactory[] messageInfoFactoryArr = new MessageInfoFactory[2];
        messageInfoFactoryArr[0] = ReflectiveMessageInfoFactory.instance;
        MessageInfoFactory messageInfoFactory;
        try {
            messageInfoFactory = (MessageInfoFactory) Class.forName("com.google.protobuf.DescriptorMessageInfoFactory").getDeclaredMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
        } catch (Exception e) {
            messageInfoFactory = emptyFactory;
        }
        messageInfoFactoryArr[1] = messageInfoFactory;
        CompositeMessageInfoFactory composite = new CompositeMessageInfoFactory(messageInfoFactoryArr);
        zzkf.zzf(composite, "messageInfoFactory");
        this.factory = composite;
    }
}
