/* Stand-in for the platform (kd.bos): a grid; cell styles set on it are recorded. */
package kd.bos.form.control;

import java.util.List;

import kd.bos.entity.report.CellStyle;

public class AbstractGrid extends Control {
    public AbstractGrid(String key) {
        super(key);
    }

    public void setCellStyle(List<CellStyle> cellStyles) {
        record("cellstyle " + getKey() + ": " + cellStyles);
    }
}
