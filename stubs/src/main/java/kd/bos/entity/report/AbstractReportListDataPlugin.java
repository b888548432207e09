/* Stand-in for the platform (kd.bos): base of a report's data plug-in, which returns the report rows. */
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

public abstract class AbstractReportListDataPlugin {
    /** The rows of the report for the query; selectedObj is what the host passes along (null here). */
    public abstract DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable;
}
