/*
 * Stand-in for the platform (kd.bos): the filter panel of a list or page, over the entity of its bill
 * form, with the common columns the host gives it (setColumns) and its listeners.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.ControlContext;

public class FilterContainer extends Control {
    private String billFormId;
    private String entityId;
    private final List<FilterColumn> columns = new ArrayList<>();

    public FilterContainer(String key) {
        super(key);
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /** The entity when it differs from the bill form id (a list view sets it). */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public MainEntityType getEntityType() {
        return EntityMetadataCache.getDataEntityType(entityId != null ? entityId : billFormId);
    }

    public void setContext(ControlContext context) {
    }

    /** The common columns shown (set by the host before the form opens). */
    public void setColumns(FilterColumn... columns) {
        this.columns.clear();
        this.columns.addAll(Arrays.asList(columns));
    }

    public List<FilterColumn> getColumns() {
        return columns;
    }

    public void addFilterContainerInitListener(FilterContainerInitListener listener) {
        addListener(FilterContainerInitListener.class, listener);
    }

    public void addSearchClickListener(SearchClickListener listener) {
        addListener(SearchClickListener.class, listener);
    }

    public void addSetFilterListeners(SetFilterListener listener) {
        addListener(SetFilterListener.class, listener);
    }

    public void addBeforeF7SelectListener(BeforeFilterF7SelectListener listener) {
        addListener(BeforeFilterF7SelectListener.class, listener);
    }
}
