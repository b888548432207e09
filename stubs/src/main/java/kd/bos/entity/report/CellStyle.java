/* Stand-in for the platform (kd.bos): the style of one grid cell (row, field, colours). */
package kd.bos.entity.report;

/**
 * Holds a cell's row, field and colours, readable only through toString.
 */
public class CellStyle {
    private String fieldKey;
    private int row;
    private String backColor;
    private String foreColor;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @Override
    public String toString() {
        return "row " + row + " " + fieldKey + (backColor == null ? "" : " back " + backColor)
                + (foreColor == null ? "" : " fore " + foreColor);
    }
}
