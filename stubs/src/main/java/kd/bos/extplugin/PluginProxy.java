/*
 * Stand-in for the platform (kd.bos): calls the extensions registered for an extension point.
 * A host or test registers an extension instance with register(extPointName, extension) and removes all with
 * clear(). callReplace returns the result of each registered extension in order of registration; with none
 * registered the list is empty, so the caller keeps its own result.
 */
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class PluginProxy<T> {
    private static final Map<String, List<Object>> EXTENSIONS = new ConcurrentHashMap<>();
    private final Class<T> type;
    private final String extPointName;

    private PluginProxy(Class<T> type, String extPointName) {
        this.type = type;
        this.extPointName = extPointName;
    }

    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        return new PluginProxy<>(type, extPointName);
    }

    public static void register(String extPointName, Object extension) {
        EXTENSIONS.computeIfAbsent(extPointName, k -> new CopyOnWriteArrayList<>()).add(extension);
    }

    public static void clear() {
        EXTENSIONS.clear();
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        for (Object extension : EXTENSIONS.getOrDefault(extPointName, new ArrayList<>())) {
            results.add(call.apply(type.cast(extension)));
        }
        return results;
    }
}
