/* Stand-in for the platform (kd.bos): a tip shown at a field. */
package kd.bos.form;

/**
 * Holds a field tip's settings, readable only through toString.
 */
public class FieldTip {
    public enum FieldTipsLevel {
        Error, Warning
    }

    private String fieldKey;
    private FieldTipsLevel level;
    private boolean success;
    private String tip;

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public void setLevel(FieldTipsLevel level) {
        this.level = level;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public String toString() {
        return fieldKey + " " + level + (success ? " success" : "") + ": " + tip;
    }
}
