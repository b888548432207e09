/* Stand-in for the platform (kd.bos): the model of a list: the bill entity and the filters of the last query. */
package kd.bos.mvc.list;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.mvc.form.FormView;

public class ListModel extends AbstractFormDataModel implements IListModel {
    private FilterParameter filterParameter;

    public ListModel(MainEntityType type, FormView view) {
        super(type, view);
    }

    public FilterParameter getFilterParameter() {
        return filterParameter;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }
}
