/* Stand-in for the platform (kd.bos): parameters to show a list (or an F7 list) of a bill, with its filters. */
package kd.bos.list;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private Object selectedRow;
    private final FilterParameter listFilterParameter = new FilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setSelectedRow(Object selectedRow) {
        this.selectedRow = selectedRow;
    }

    public FilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    @Override
    public String toString() {
        return super.toString() + " list " + billFormId + " filters " + listFilterParameter.getAllFilters()
                + (selectedRow == null ? "" : " selected " + selectedRow);
    }
}
