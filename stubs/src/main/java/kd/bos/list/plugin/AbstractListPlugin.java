/* Stand-in for the platform (kd.bos): base of list plug-ins: the list and filter events (empty here) and the selected rows. */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.events.BeforeShowBillFormEvent;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) {
    }

    public void filterContainerSetFlat(SetFilterContainerFlatEvent args) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    public void filterColumnSetFilter(SetFilterEvent args) {
    }

    public void beforeShowBill(BeforeShowBillFormEvent e) {
    }

    /** The selected rows of the list "billlistap" (none when the page has no such list). */
    public ListSelectedRowCollection getSelectedRows() {
        BillList list = getView().getControl("billlistap");
        return list == null ? new ListSelectedRowCollection() : list.getSelectedRows();
    }
}
