/*
 * Lets a report filter either by organizations or by an organization view, depending on the
 * "filter_queryway" field. After data binding, and whenever that field changes, the plugin shows
 * one org field, hides the other and clears the hidden one. Before either F7 picker opens, it adds
 * a query-permission filter for the current user, app and form. Before each query, it replaces the
 * org filter item with a list of primary keys. Subclasses supply the two field keys, and both
 * fields are expected to exist on the form.
 */
package kd.tmc.fbp.report.form;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.fbp.common.constant.PermItemEnum;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public abstract class AbstractTmcOrgViewRptFormPlugin extends AbstractReportFormPlugin implements BeforeF7SelectListener {
    private final static Log logger = LogFactory.getLog(AbstractTmcOrgViewRptFormPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册组织f7事件
        BasedataEdit org = this.getView().getControl(this.getFilterOrgField());
        // The plugin itself is the listener for both fields, so every picker open from either one
        // arrives in beforeF7Select.
        org.addBeforeF7SelectListener(this);
        BasedataEdit orgView = this.getView().getControl(this.getFilterOrgViewField());
        orgView.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Running after binding means the query way loaded into the model decides which org field
        // is visible when the form first opens.
        setOrgPropVisible();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        switch (name) {
            // Only the query-way field is handled here; subclasses call super and then handle
            // their own fields.
            case "filter_queryway":
                setOrgPropVisible();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String propKey = event.getProperty().getName();
        // The current user id, together with the app and form of this report, scopes both
        // permission filters.
        Long userId = RequestContext.get().getCurrUserId();
        ReportShowParameter parameter = (ReportShowParameter) this.getView().getFormShowParameter();

        // 组织
        ListShowParameter sp = (ListShowParameter) event.getFormShowParameter();
        // The view field is limited to org views the user may query, and the org field is limited
        // to authorized orgs. Any other F7 is left unchanged.
        if (propKey.equals(getFilterOrgViewField())) {
            QFilter filter = TmcOrgDataHelper.getBankOrgViewQFilter(userId, parameter.getAppId(), parameter.getFormId(), PermItemEnum.QUERY);
            // The filter is appended to the list's existing filters, so filters already on the
            // list still apply.
            sp.getListFilterParameter().getQFilters().add(filter);
        } else if (propKey.equals(getFilterOrgField())) {
            QFilter filter = TmcOrgDataHelper.getAuthorizedBankOrgFilter(userId, parameter.getAppId(), parameter.getFormId(), PermItemEnum.QUERY);
            sp.getListFilterParameter().getQFilters().add(filter);
        }
    }

    /**
     * 获取过滤条件 - 组织字段标识
     */
    protected abstract String getFilterOrgField();

    /**
     * 获取过滤条件 - 组织视图字段标识
     */
    protected abstract String getFilterOrgViewField();

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // The check runs only in org-view mode. In org mode, or when the view field is optional,
        // the query always proceeds.
        if (ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(this.getModel().getValue("filter_queryway"))) {
            BasedataProp basedataProp = (BasedataProp) this.getModel().getDataEntityType().getProperties().get(getFilterOrgViewField());
            String displayName = basedataProp.getDisplayName().getLocaleValue();
            // A required but empty view field blocks the query and shows a tip with the field's
            // display name in place of %s.
            if (basedataProp.isMustInput() && EmptyUtil.isEmpty(this.getModel().getValue(getFilterOrgViewField()))) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择%s。", "TmcTreeReportFormPlugin_0", "tmc-fbp-report", displayName));
                return false;
            }

        }

        return true;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        // This runs on every query, so the org filter item carries plain ids rather than the
        // selected base data rows.
        initToOrgIds(queryParam);
    }

    /**
     * 设置toOrgIds
     * 用于查询报表条件中toOrgIds传递到报表查询插件QFilter中
     */
    private void initToOrgIds(ReportQueryParam queryParam) {
        // The org field is multi-select base data: each row holds the chosen object under
        // "fbasedataid".
        DynamicObjectCollection orgs = (DynamicObjectCollection) this.getModel().getValue(getFilterOrgField());
        // When no org is chosen, the filter item keeps its original value.
        if (EmptyUtil.isNoEmpty(orgs)) {
            // For example, two selected orgs with keys 100 and 200 become the list [100, 200].
            List<Object> orgIds = orgs.stream().map(v -> ((DynamicObject) v.get("fbasedataid")).getPkValue()).collect(Collectors.toList());
            queryParam.getFilter().getFilterItem(getFilterOrgField()).setValue(orgIds);
        }
    }

    /**
     * 组织属性可见性控制
     */
    private void setOrgPropVisible() {
        // Any query way other than the org value, including null, selects view mode.
        if (ReportOrgQueryWayEnum.ORG.getValue().equals(this.getModel().getValue("filter_queryway"))) {
            this.getView().setVisible(Boolean.TRUE, getFilterOrgField());
            this.getView().setVisible(Boolean.FALSE, getFilterOrgViewField());
            // Clearing without a property-change event stops propertyChanged from firing again. It
            // also keeps a stale value in the hidden field out of the query.
            TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), this.getModel(), new String[]{getFilterOrgViewField()});
        } else {
            this.getView().setVisible(Boolean.FALSE, getFilterOrgField());
            this.getView().setVisible(Boolean.TRUE, getFilterOrgViewField());
            TmcViewInputHelper.clearValWithoutPropChgEvt(getView(), this.getModel(), new String[]{getFilterOrgField()});
        }
    }
}
