/* Stand-in for the platform (kd.sdk): extension point that may replace a report's live data set. */
package kd.sdk.tmc.fbp.extpoint;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

public interface INormalReportSDKService {
    /** The data set that replaces the report's own one; null (or an empty set) keeps the report's own. */
    default DataSet reBuildDataSet(String pluginClassName, DataSet dataSet, ReportQueryParam queryParam) {
        return null;
    }
}
