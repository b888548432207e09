/* Stand-in for the platform (kd.bos): a list plug-in's view of a search click in the filter container. */
package kd.bos.form.events;

import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.SearchClickEvent;

public class FilterContainerSearchClickArgs {
    private final SearchClickEvent event;

    public FilterContainerSearchClickArgs(SearchClickEvent event) {
        this.event = event;
    }

    public SearchClickEvent getSearchClickEvent() {
        return event;
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return event.getFilterValues();
    }

    public Map<String, Object> getCurrentCommonFilter() {
        return event.getCurrentCommonFilter();
    }
}
