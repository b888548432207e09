/*
 * F7 list base that adjusts list filters when they are set. Three named F7 forms are left
 * untouched. For all other forms, filters on "enable" are removed, and so are filters on "status"
 * unless the show parameter carries the custom param "need_status_filter". Only the presence of
 * that key matters, not its value.
 */
package kd.tmc.fbp.formplugin.f7;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * @Description: F7选择基类
 */
public class TmcBaseBillF7ListPlugin extends AbstractListPlugin {

    /**
     * filter bill form which need not be added filter.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // 不需要添加任何过滤的单据
        if (e.getSource() instanceof BillList) {
            String billFormId = ((BillList) e.getSource()).getBillFormId();
            // An early return keeps every incoming filter for these three forms.
            if ("md_forexquote_f7".equals(billFormId) || "md_yieldcurve_f7".equals(billFormId)
                    || "tm_reqnote_limit_f7".equals(billFormId)) {
                return;
            }
        }
        // 是否需要状态过滤
        boolean isNeedStatusFilter = getView().getFormShowParameter().getCustomParams().containsKey("need_status_filter");
        List<QFilter> filters = e.getQFilters();
        if (filters.isEmpty()) {
            return;
        }

        // The loop runs in reverse so that removing by index does not shift elements not yet
        // visited. For example, [enable, org, status] without the flag removes index 2 and then
        // index 0, leaving [org].
        for (int i = filters.size() - 1; i >= 0; i--) {
            if (filters.get(i).getProperty().equals("enable")
                    || (!isNeedStatusFilter && filters.get(i).getProperty().equals("status")))
                filters.remove(i);
        }
    }
}
