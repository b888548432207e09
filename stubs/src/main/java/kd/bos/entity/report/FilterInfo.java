/* Stand-in for the platform (kd.bos): the filter of a report query, a list of filter items in order. */
package kd.bos.entity.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<FilterItemInfo> filterItems = new ArrayList<>();

    public List<FilterItemInfo> getFilterItems() {
        return filterItems;
    }

    /** Adds an item; an item of the same field is replaced. */
    public void addFilterItem(String propName, Object value) {
        filterItems.removeIf(item -> item.getPropName().equals(propName));
        filterItems.add(new FilterItemInfo(propName, value));
    }

    /** The item of the field, or null. */
    public FilterItemInfo getFilterItem(String propName) {
        for (FilterItemInfo item : filterItems) {
            if (item.getPropName().equals(propName)) {
                return item;
            }
        }
        return null;
    }

    public boolean containProp(String propName) {
        return getFilterItem(propName) != null;
    }
}
