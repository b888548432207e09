package kd.tmc.fbp.common.snap;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;

/**
 * 数据快照取数接口, implemented by report data plug-ins. The snapshot scheduler creates the
 * plug-in by class name (public no-argument constructor) and calls execute.
 */
public interface IDataSnapExecute {

    /**
     * Queries the data of a form and scheme with the filters and saves it as the batch's snapshot.
     */
    void execute(String formid, String schemeid, QFilter[] filters, String batchno) throws Exception;

    /**
     * Queries the same data without saving it.
     */
    DataSet data(String formid, String schemeid, QFilter[] filters) throws Exception;

    /**
     * Reads the saved snapshot of snapItem for the query. Plug-ins without a reader give null.
     */
    default DataSet getDataSet(String formid, ReportQueryParam queryParam, String snapItem) {
        return null;
    }
}
