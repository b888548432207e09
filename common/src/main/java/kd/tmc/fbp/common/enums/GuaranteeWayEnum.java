package kd.tmc.fbp.common.enums;

/**
 * 担保方式。The multi-select field holds comma-wrapped codes, text ones (ensure, ensuamt,
 * mortgage, pledge) or numeric ones (2 to 5) depending on the form. Choosing "no guarantee"
 * clears every other choice: the is...Select methods tell when it was just chosen, the gen...
 * methods give the value that keeps it alone.
 */
public enum GuaranteeWayEnum {
    NOGUARANTEE("noguarantee", "1");

    private final String value;
    private final String numValue;

    GuaranteeWayEnum(String value, String numValue) {
        this.value = value;
        this.numValue = numValue;
    }

    /**
     * True when the new text value holds "no guarantee" and the old one did not.
     */
    public static boolean isAllValueSelect(String newValue, String oldValue) {
        return contains(newValue, NOGUARANTEE.value) && !contains(oldValue, NOGUARANTEE.value);
    }

    public static String genAllGuaranteeWayValues() {
        return "," + NOGUARANTEE.value + ",";
    }

    /**
     * True when the new numeric value holds "no guarantee" and the old one did not.
     */
    public static boolean isAllNumValueSelect(String newValue, String oldValue) {
        return contains(newValue, NOGUARANTEE.numValue) && !contains(oldValue, NOGUARANTEE.numValue);
    }

    public static String genAllGuaranteeWayNumValues() {
        return "," + NOGUARANTEE.numValue + ",";
    }

    private static boolean contains(String values, String code) {
        return values != null && ("," + values + ",").contains("," + code + ",");
    }
}
