/*
 * Stand-in for the platform (kd.bos): a filter condition as a filter grid holds it and JSON stores it:
 * {"rows": [{"fieldName": "billstatus", "compareType": "=", "value": "C", "logic": "and"}, ...]}.
 * compareType is a QFilter comparison (=, !=, <, <=, >, >=, in, not in, like, is null, is not null);
 * logic ("and" or "or") joins a row to the rows before it.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private List<Row> rows = new ArrayList<>();

    public List<Row> getRows() {
        return rows;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public static class Row {
        private String fieldName;
        private String compareType;
        private Object value;
        private String logic;

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getCompareType() {
            return compareType;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getLogic() {
            return logic;
        }

        public void setLogic(String logic) {
            this.logic = logic;
        }
    }
}
