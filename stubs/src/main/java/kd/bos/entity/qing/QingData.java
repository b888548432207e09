/* Stand-in for the platform (kd.bos): one page of Qing rows. */
package kd.bos.entity.qing;

import java.util.List;
import java.util.Map;

public class QingData {
    private List<Object[]> rows;

    public void setDataindex(Map<String, Integer> dataindex) {
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public void setRows(List<Object[]> rows) {
        this.rows = rows;
    }
}
