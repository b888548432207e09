/* Stand-in for the platform (kd.bos): one page of Qing rows; dataindex maps a column key to its index in a row. */
package kd.bos.entity.qing;

import java.util.List;
import java.util.Map;

public class QingData {
    private Map<String, Integer> dataindex;
    private List<Object[]> rows;

    public Map<String, Integer> getDataindex() {
        return dataindex;
    }

    public void setDataindex(Map<String, Integer> dataindex) {
        this.dataindex = dataindex;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }
}
