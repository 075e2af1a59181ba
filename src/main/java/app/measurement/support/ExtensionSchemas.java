/*
 * LITE is set to a new LiteExtensionSchema, while FULL is created by reflection through the
 * no-argument constructor of com.google.protobuf.ExtensionSchemaFull.
 */
package app.measurement.support;

public final class ExtensionSchemas {
    public static final ExtensionSchema<?> FULL;
    public static final ExtensionSchema<?> LITE = new LiteExtensionSchema();

    static {
        ExtensionSchema<?> extensionSchema = null;
        try {
            extensionSchema = (ExtensionSchema) Class.forName("com.google.protobuf.ExtensionSchemaFull").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception ignored) {
        }
        FULL = extensionSchema;
    }
}
