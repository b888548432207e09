/*
 * Stand-in for the platform (kd.bos): the view of a bill list (form "bos_list"). It has the list
 * "billlistap" of its entity and the filter container "filtercontainerap" (give it columns with
 * FilterContainer.setColumns before open). Its list plug-ins get the list events: filterContainerSetFlat
 * and filterContainerInit when it opens, filterContainerSearchClick on search, filterContainerBeforeF7Select
 * on filterF7, setFilter on every load of the list (open, search, refresh, the "refresh" operation), and
 * beforeShowBill. Operations work on the selected rows.
 *
 * Host API, besides FormView's: new ListView(String billFormId, String entityId, ListShowParameter parameter,
 * AbstractFormPlugin... plugins); refresh(); selectRows(Object... pks); clickRow(String listKey, int row)
 * (focus and ListRowClickListeners); showBill(int row) (beforeShowBill, then the bill form is shown).
 */
package kd.bos.mvc.list;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterContainer;
import kd.bos.form.ShowType;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {
    private final String billFormId;
    private final BillList mainList;

    public ListView(String billFormId, String entityId, ListShowParameter parameter, AbstractFormPlugin... plugins) {
        super(parameter == null || parameter.getFormId() == null ? "bos_list" : parameter.getFormId(), entityId,
                parameter == null ? new ListShowParameter() : parameter, plugins);
        this.billFormId = billFormId;
        ListShowParameter shown = (ListShowParameter) getFormShowParameter();
        if (shown.getBillFormId() == null) {
            shown.setBillFormId(billFormId);
        }
        mainList = new BillList("billlistap", billFormId, entityId);
        addControl(mainList);
        FilterContainer container = new FilterContainer("filtercontainerap");
        container.setBillFormId(billFormId);
        container.setEntityId(entityId);
        addControl(container);
    }

    public String getBillFormId() {
        return billFormId;
    }

    public ControlFilters getControlFilters() {
        return controlFilters;
    }

    public void refresh() {
        mainList.refresh();
    }

    public void selectRows(Object... pks) {
        mainList.select(pks);
    }

    public void clickRow(String listKey, int row) {
        BillList list = getControl(listKey);
        list.selectRows(row);
        ListRowClickEvent e = new ListRowClickEvent(list, list.getCurrentSelectedRowInfo());
        list.fire(ListRowClickListener.class, l -> l.listRowClick(e));
    }

    public void showBill(int row) {
        ListSelectedRow selected = mainList.getRows().get(row);
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(billFormId);
        parameter.setPkId(selected.getPrimaryKeyValue());
        parameter.setStatus(OperationStatus.EDIT);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        BeforeShowBillFormEvent e = new BeforeShowBillFormEvent(mainList, parameter);
        forList(p -> p.beforeShowBill(e));
        showForm(parameter);
    }

    @Override
    protected boolean isList() {
        return true;
    }

    @Override
    protected AbstractFormDataModel model() {
        return (ListModel) mainList.getListModel();
    }

    @Override
    protected Object bindSource() {
        return mainList;
    }

    @Override
    protected Object[] operateData() {
        return mainList.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
    }

    @Override
    protected void afterOperation(String operateKey, OperationResult result) {
        if ("refresh".equals(operateKey)) {
            refresh();
        }
    }

    @Override
    public void beforeListQuery(BillList list, SetFilterEvent e) {
        if (list == mainList) {
            e.getQFilters().addAll(0, controlFilters.toQFilters());
            e.getQFilters().addAll(((ListShowParameter) getFormShowParameter()).getListFilterParameter().getAllFilters());
            forList(p -> p.setFilter(e));
        }
    }

    @Override
    protected void afterSearch() {
        refresh();
    }
}
