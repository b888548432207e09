/* Stand-in for the platform (kd.bos): Qing column types; the number is what a column item carries. */
package kd.bos.entity.qing;

public enum QingFieldType {
    String(1), Number(2), Date(3);

    private final int number;

    QingFieldType(int number) {
        this.number = number;
    }

    public int toNumber() {
        return number;
    }
}
