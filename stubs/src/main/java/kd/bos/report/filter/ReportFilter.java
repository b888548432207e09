/*
 * Stand-in for the platform (kd.bos): the filter panel of a report form; search() runs the report on its view.
 *
 * Host entry for reports: open a kd.bos.mvc.form.FormView of the report's filter entity with a
 * ReportShowParameter and the report form plug-ins, add new ReportFilter("reportfilterap", dataPlugin) to it,
 * open it and set filter values; then query() (or search(), which a plug-in may also call) does what the
 * platform does on a search:
 *   1. a ReportQueryParam with one filter item per field of the filter model (field key -> current value,
 *      an entry as its collection), no custom parameters;
 *   2. verifyQuery of each AbstractReportFormPlugin of the view in order; the first false stops (query() gives null);
 *   3. beforeQuery of each of them;
 *   4. the data plug-in's query(param, null); its DataSet is returned.
 * search() records the result on the view as a line "report: <n> rows" and one line "row: ..." per row (or
 * "report: refused"), so the host prints them with the view's other lines.
 */
package kd.bos.report.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportFilter extends Control {
    private final AbstractReportListDataPlugin dataPlugin;

    public ReportFilter(String key, AbstractReportListDataPlugin dataPlugin) {
        super(key);
        this.dataPlugin = dataPlugin;
    }

    public void search() {
        DataSet ds = query();
        if (ds == null) {
            record("report: refused");
            return;
        }
        List<String> rows = new ArrayList<>();
        for (Row row : ds) {
            rows.add("row: " + row);
        }
        record("report: " + rows.size() + " rows");
        rows.forEach(this::record);
    }

    public DataSet query() {
        ReportQueryParam param = new ReportQueryParam();
        DynamicObject filter = view.getModel().getDataEntity();
        for (IDataEntityProperty p : filter.getDataEntityType().getProperties()) {
            if (p != filter.getDataEntityType().getPrimaryKey()) {
                param.getFilter().addFilterItem(p.getName(), filter.get(p.getName()));
            }
        }
        List<AbstractReportFormPlugin> plugins = new ArrayList<>();
        for (AbstractFormPlugin p : view.getPlugins()) {
            if (p instanceof AbstractReportFormPlugin) {
                plugins.add((AbstractReportFormPlugin) p);
            }
        }
        for (AbstractReportFormPlugin p : plugins) {
            if (!p.verifyQuery(param)) {
                return null;
            }
        }
        plugins.forEach(p -> p.beforeQuery(param));
        try {
            return dataPlugin.query(param, null);
        } catch (Throwable e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }
}
