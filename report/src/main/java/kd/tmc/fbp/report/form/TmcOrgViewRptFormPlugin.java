/*
 * Binds the org/org-view report base to the "filter_org" and "filter_orgview" fields. A change to
 * stat currency, currency unit or show type reruns the report at once through the filter panel.
 * Before each query, it adds the form id and app id as custom parameters and copies those three
 * field values into the filter.
 */
package kd.tmc.fbp.report.form;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormMetadataCache;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;

public class TmcOrgViewRptFormPlugin extends AbstractTmcOrgViewRptFormPlugin {
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Calling super first keeps the query-way visibility switching working.
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name) {
            case "filter_statcurrency":
            case "filter_currencyunit":
            case "filter_showttype":
                // All three fields share this branch, so changing any of them triggers a new
                // search straight away.
                this.search();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        ReportShowParameter parameter = (ReportShowParameter) this.getView().getFormShowParameter();
        queryParam.getCustomParam().put("formid", parameter.getFormId());
        // The app id is read from the form's configuration metadata, looked up by the form id of
        // the open report.
        String appId = FormMetadataCache.getFormConfig(parameter.getFormId()).getAppId();
        queryParam.getCustomParam().put("appid", appId);
        // These values are added as extra filter items, so the query side reads them by the same
        // field keys.
        queryParam.getFilter().addFilterItem("filter_showttype", this.getModel().getValue("filter_showttype"));
        queryParam.getFilter().addFilterItem("filter_statcurrency", this.getModel().getValue("filter_statcurrency"));
        queryParam.getFilter().addFilterItem("filter_currencyunit", this.getModel().getValue("filter_currencyunit"));
    }

    protected void search() {
        // "reportfilterap" must be the key of the report filter control on the form; calling
        // search on it reruns the query with the current values.
        ReportFilter rptFilter = (ReportFilter) this.getControl("reportfilterap");
        rptFilter.search();
    }

    @Override
    protected String getFilterOrgField() {
        return "filter_org";
    }

    @Override
    protected String getFilterOrgViewField() {
        return "filter_orgview";
    }
}
