/* Stand-in for the platform (kd.bos): base of a report form's plug-ins, with the hooks run before a query. */
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
    /** False refuses the query (the plug-in shows why). */
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    /** Changes the parameters before the data plug-in gets them. */
    public void beforeQuery(ReportQueryParam queryParam) {
    }
}
