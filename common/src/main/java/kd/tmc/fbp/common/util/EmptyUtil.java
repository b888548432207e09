package kd.tmc.fbp.common.util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;

/**
 * Emptiness checks on values of any type, decided by the runtime type: null is empty; so are an
 * empty String, a Long or Integer 0 (no id), a BigDecimal equal to zero, an empty collection, map
 * or array, and a data set without rows (tested without reading it). Any other object (a
 * DynamicObject, Date, log or result bean) is empty only when null. One Object parameter keeps
 * method references such as EmptyUtil::isNoEmpty unambiguous.
 */
public class EmptyUtil {

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof String) {
            return ((String) obj).isEmpty();
        }
        if (obj instanceof Long || obj instanceof Integer) {
            return ((Number) obj).longValue() == 0L;
        }
        if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).signum() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj instanceof Object[]) {
            return ((Object[]) obj).length == 0;
        }
        if (obj instanceof DataSet) {
            return ((DataSet) obj).isEmpty();
        }
        if (obj instanceof CachedDataSet) {
            return ((CachedDataSet) obj).getRowCount() == 0;
        }
        return false;
    }

    public static boolean isNoEmpty(Object obj) {
        return !isEmpty(obj);
    }

    /**
     * Like isNoEmpty, except that a String of only whitespace counts as blank.
     */
    public static boolean isNotBlank(Object obj) {
        return obj instanceof String ? !((String) obj).trim().isEmpty() : isNoEmpty(obj);
    }
}
