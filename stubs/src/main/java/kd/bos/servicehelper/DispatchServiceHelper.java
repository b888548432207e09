/*
 * Stand-in for the platform (kd.bos): calls a service of another app by cloud, app, service and method.
 * The service is, in this order: one registered with register(); this project's own service through its
 * registry kd.<cloud>.<app>.servicehelper.ServiceFactory; or the stand-in of another app's service that
 * apps.properties names ("<app>/<service>=<class>").
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(key(appId, serviceName), service);
    }

    private static String key(String appId, String serviceName) {
        return appId.toLowerCase(Locale.ROOT) + "/" + serviceName.toLowerCase(Locale.ROOT);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        // The service is looked up and cached here, in this process, by reflection, and the method
        // is chosen only by name, argument count and the runtime types of the arguments; the
        // platform's invokeBizService instead sends the call through its own service dispatch to
        // the named cloud and app.
        Object service = SERVICES.computeIfAbsent(key(appId, serviceName), k -> find(cloudId, appId, serviceName));
        Object[] args = params == null ? new Object[0] : params;
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length && accepts(m, args)) {
                try {
                    m.setAccessible(true);
                    return m.invoke(service, args);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new KDBizException(String.valueOf(e.getCause()));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e.getMessage());
                }
            }
        }
        throw new KDBizException("Service method not found: " + appId + "." + serviceName + "." + methodName);
    }

    private static boolean accepts(Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            Class<?> t = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == long.class) {
            return Long.class;
        }
        if (primitive == int.class) {
            return Integer.class;
        }
        if (primitive == boolean.class) {
            return Boolean.class;
        }
        if (primitive == double.class) {
            return Double.class;
        }
        return Object.class;
    }

    private static Object find(String cloudId, String appId, String serviceName) {
        try {
            Class<?> factory = Class.forName("kd." + cloudId.toLowerCase(Locale.ROOT) + "." + appId.toLowerCase(Locale.ROOT)
                    + ".servicehelper.ServiceFactory");
            return factory.getMethod("getService", String.class).invoke(null, serviceName);
        } catch (InvocationTargetException e) {
            // this project's registry refuses the name: its own error stands
            throw (RuntimeException) e.getCause();
        } catch (ReflectiveOperationException e) {
            // not this project's app: look for another app's stand-in
        }
        try (InputStream in = DispatchServiceHelper.class.getClassLoader().getResourceAsStream("apps.properties")) {
            Properties apps = new Properties();
            apps.load(in);
            String name = apps.getProperty(appId + "/" + serviceName);
            if (name != null) {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new KDBizException("Service unavailable: " + appId + "." + serviceName + ": " + e);
        }
        throw new KDBizException("Service not found: " + cloudId + "." + appId + "." + serviceName);
    }
}
