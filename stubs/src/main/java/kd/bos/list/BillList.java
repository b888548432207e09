/*
 * Stand-in for the platform (kd.bos): a list of bills on a page. Loading (refresh) builds its conditions
 * (filter parameter, set filter; on a list view also the filter container's values and the list parameter's
 * filters), lets the SetFilter listeners (and a list view's plug-ins) change them, then queries the store
 * for the rows (id, billno, billstatus). The host moves the focus (focusRow) and selects rows (select).
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListModel;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BillList extends Control {
    private final String billFormId;
    private final String entityId;
    private QFilter filter;
    private final FilterParameter filterParameter = new FilterParameter();
    private ListModel listModel;
    private final List<ListSelectedRow> rows = new ArrayList<>();
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private int focusRow = -1;

    public BillList(String key, String billFormId, String entityId) {
        super(key);
        this.billFormId = billFormId;
        this.entityId = entityId;
    }

    @Override
    public void setView(FormView view) {
        super.setView(view);
        listModel = new ListModel(EntityMetadataCache.getDataEntityType(entityId), view);
    }

    public String getBillFormId() {
        return billFormId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntryEntity() {
        return entityId;
    }

    public IListModel getListModel() {
        return listModel;
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public void refresh() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        List<QFilter> filters = new ArrayList<>(filterParameter.getAllFilters());
        if (filter != null) {
            filters.add(filter);
        }
        SetFilterEvent e = new SetFilterEvent(this, filters);
        view.beforeListQuery(this, e);
        fire(SetFilterListener.class, l -> l.setFilter(e));
        listModel.setFilterParameter(new FilterParameter(filters));
        rows.clear();
        for (DynamicObject r : QueryServiceHelper.query(entityId, "id", filters.toArray(new QFilter[0]), "id")) {
            rows.add(row(type, r.get("id")));
        }
        if (focusRow >= rows.size()) {
            focusRow = -1;
        }
        record("list: " + getKey() + " " + filters + " -> " + rows);
    }

    public void refreshData() {
        refresh();
    }

    private ListSelectedRow row(MainEntityType type, Object pk) {
        DynamicObject bill = EntityStore.load(entityId, pk);
        return new ListSelectedRow(EntityStore.normalizeId(pk),
                bill != null && type.getProperty("billno") != null ? bill.getString("billno") : null,
                bill != null && type.getProperty("billstatus") != null ? bill.getString("billstatus") : null);
    }

    /** The rows of the last load. */
    public List<ListSelectedRow> getRows() {
        return rows;
    }

    /** Moves the focus to a row of the last load (the host does this for the user). */
    public void focusRow(int row) {
        focusRow = row;
    }

    /** Selects the bills with these keys (the host does this for the user). */
    public void select(Object... pks) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(row(type, pk));
        }
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        if (focusRow >= 0 && focusRow < rows.size()) {
            return rows.get(focusRow);
        }
        return selectedRows.isEmpty() ? null : selectedRows.get(0);
    }

    public Object getFocusRowPkId() {
        ListSelectedRow row = getCurrentSelectedRowInfo();
        return row == null ? null : row.getPrimaryKeyValue();
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void selectRows(int row) {
        if (row >= 0 && row < rows.size()) {
            selectedRows.clear();
            selectedRows.add(rows.get(row));
            focusRow = row;
        }
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        addListener(ListRowClickListener.class, listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        addListener(HyperLinkClickListener.class, listener);
    }

    public void addSetFilterListener(SetFilterListener listener) {
        addListener(SetFilterListener.class, listener);
    }
}
