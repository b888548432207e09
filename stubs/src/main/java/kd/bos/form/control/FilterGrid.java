/* Stand-in for the platform (kd.bos): a grid where the user builds a filter condition over an entity. */
package kd.bos.form.control;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {
    private FilterCondition condition = new FilterCondition();

    public FilterGrid(String key) {
        super(key);
    }

    /**
     * The entity number is ignored in this stub, while the platform's FilterGrid uses it to choose
     * the entity whose fields the filter is built on.
     */
    public void setEntityNumber(String entityNumber) {
    }

    public void SetValue(FilterCondition condition) {
        this.condition = condition;
    }

    public FilterGridState getFilterGridState() {
        return new FilterGridState(condition);
    }

    public static class FilterGridState {
        private final FilterCondition filterCondition;

        public FilterGridState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
