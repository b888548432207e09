/*
 * Stand-in for the platform (kd.bos): the search button of a filter container. Filter values:
 * {"customfilter": [{"FieldName": [field], "Value": [values...]}, ...]}; the current common filter names
 * the field just changed ({"FieldName": [field]}, or empty).
 */
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class SearchClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Map<String, List<Map<String, List<Object>>>> filterValues;
    private final Map<String, Object> currentCommonFilter;

    public SearchClickEvent(Object source, Map<String, List<Map<String, List<Object>>>> filterValues,
                            Map<String, Object> currentCommonFilter) {
        super(source);
        this.filterValues = filterValues;
        this.currentCommonFilter = currentCommonFilter;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    public Map<String, Object> getCurrentCommonFilter() {
        return currentCommonFilter;
    }
}
