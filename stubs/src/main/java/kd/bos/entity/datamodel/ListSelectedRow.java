/* Stand-in for the platform (kd.bos): a row of a list: the bill's key, number and status. */
package kd.bos.entity.datamodel;

public class ListSelectedRow {
    private final Object primaryKeyValue;
    private final String billNo;
    private final String billStatus;

    public ListSelectedRow(Object primaryKeyValue, String billNo, String billStatus) {
        this.primaryKeyValue = primaryKeyValue;
        this.billNo = billNo;
        this.billStatus = billStatus;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillNo() {
        return billNo;
    }

    public String getBillStatus() {
        return billStatus;
    }

    @Override
    public String toString() {
        return primaryKeyValue + (billNo == null ? "" : " " + billNo) + (billStatus == null ? "" : " " + billStatus);
    }
}
