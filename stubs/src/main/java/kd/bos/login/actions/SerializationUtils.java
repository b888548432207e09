/* Stand-in for the platform (kd.bos): the login module's Base64 serialization, the same as the data entity one. */
package kd.bos.login.actions;

public class SerializationUtils {
    public static String serializeToBase64(Object obj) {
        return kd.bos.dataentity.serialization.SerializationUtils.serializeToBase64(obj);
    }

    public static Object deSerializeFromBase64(String text) {
        return kd.bos.dataentity.serialization.SerializationUtils.deSerializeFromBase64(text);
    }
}
