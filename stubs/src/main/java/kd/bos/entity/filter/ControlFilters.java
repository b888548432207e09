/* Stand-in for the platform (kd.bos): the values chosen in a list's filter container, by field. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class ControlFilters {
    private final Map<String, List<Object>> filters = new LinkedHashMap<>();

    /** The chosen values of the field; empty when none. */
    public List<Object> getFilter(String fieldName) {
        List<Object> values = filters.get(fieldName);
        return values == null ? new ArrayList<>() : values;
    }

    public void setFilter(String fieldName, List<Object> values) {
        filters.put(fieldName, new ArrayList<>(values));
    }

    public void clear() {
        filters.clear();
    }

    /** One "in" condition per field with values; "" (no limit) is left out, ids become numbers. */
    public List<QFilter> toQFilters() {
        List<QFilter> result = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : filters.entrySet()) {
            List<Object> values = new ArrayList<>();
            for (Object v : e.getValue()) {
                if (v != null && !"".equals(v)) {
                    values.add(e.getKey().endsWith("id") ? EntityStore.normalizeId(v) : v);
                }
            }
            if (!values.isEmpty()) {
                result.add(new QFilter(e.getKey(), "in", values));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return filters.toString();
    }
}
