/* Stand-in for the platform (kd.sdk): extension point that may replace a Qing page's columns or data. */
package kd.sdk.tmc.fbp.extpoint;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;

public interface IQingReportSDKService {
    /** The column items (key, name, Qing type number, hide) that replace the page's own; null keeps them. */
    default List<Object[]> reBuildQingColumnItems(String pluginClassName, List<Object[]> columnItems) {
        return null;
    }

    /** The data set that replaces the page's own; null (or an empty set) keeps it. */
    default DataSet reBuildQingDataSet(String pluginClassName, DataSet dataSet, Map<String, Object> paramMap) {
        return null;
    }
}
