/* Stand-in for the platform (kd.bos): localized texts; one language, so the given text comes back. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    public static String loadResFormat(String text, String resId, String project, Object... args) {
        return loadKDString(text, resId, project, args);
    }
}
