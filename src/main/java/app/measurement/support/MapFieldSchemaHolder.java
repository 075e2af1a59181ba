/*
 * Holds two map field schemas created once at class load. fullSchema is built reflectively and is
 * null when that class or its no-argument constructor cannot be used, while liteSchema is always a
 * new MapFieldSchema.
 */
package app.measurement.support;

public final class MapFieldSchemaHolder {
    public static final MapFieldSchema fullSchema;
    public static final MapFieldSchema liteSchema;

    static {
        MapFieldSchema mapFieldSchema = null;
        try {
            mapFieldSchema = (MapFieldSchema) Class.forName("com.google.protobuf.MapFieldSchemaFull").getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception ignored) {
        }
        fullSchema = mapFieldSchema;
        liteSchema = new MapFieldSchema();
    }
}
