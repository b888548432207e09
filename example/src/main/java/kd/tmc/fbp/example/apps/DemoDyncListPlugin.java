/*
 * Lists demo_bill numbers in the page's entryentity and lets the user audit the selected rows.
 * When the filter panel sets a filter, its QFilters are serialized into the page cache under
 * "qfilters" and the page is refilled. fillPageData reads the filters back through
 * getQFilterFromPagCache, loads id and billno for the matching bills and fills the entry with one
 * row per bill. After the auditbill operation the selected ids are audited, a notice lists them,
 * and the list is reloaded.
 */
package kd.tmc.fbp.example.apps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.formplugin.dync.AbstractTmcDyncListPlugin;

/**
 * 示例应用的动态列表页面：按过滤面板的条件列出 demo_bill 单据，"auditbill" 审核勾选的单据。
 */
public class DemoDyncListPlugin extends AbstractTmcDyncListPlugin {

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        // Each QFilter is kept as its serialized string inside a JSON list, because the cache
        // value is a single string.
        List<String> qfilters = new ArrayList<>();
        for (QFilter qfilter : args.getQFilters()) {
            qfilters.add(qfilter.toSerializedString());
        }
        // Caching has to come first: fillPageData receives no arguments and reads its filters only
        // through getQFilterFromPagCache.
        getPageCache().put("qfilters", SerializationUtils.toJsonString(qfilters));
        fillPageData();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        // Any other operation key leaves ids null, so nothing below runs.
        List<Long> ids = "auditbill".equals(e.getOperateKey()) ? getSelectedIdList() : null;
        if (ids != null) {
            TmcOperateServiceHelper.execOperate("audit", getEntityName(), ids.toArray(), OperateOption.create());
            getView().showSuccessNotification(ResManager.loadKDString("已审核单据：%s", "DemoDyncListPlugin_0", "tmc-fbp-example", ids));
            fillPageData();
        }
    }

    @Override
    protected void fillPageData() {
        List<QFilter> qfilters = getQFilterFromPagCache();
        DynamicObject[] bills = BusinessDataServiceHelper.load(getEntityName(), "id,billno",
                qfilters == null ? null : qfilters.toArray(new QFilter[0]));
        List<Map<String, Object>> rows = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", bill.getPkValue());
            row.put("billno", bill.getString("billno"));
            rows.add(row);
        }
        TmcViewInputHelper.batchFillEntity("entryentity", (AbstractFormDataModel) getModel(), rows, true);
    }

    @Override
    protected String getEntityName() {
        return "demo_bill";
    }
}
