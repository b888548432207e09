package kd.tmc.fbp.common.enums;

/**
 * 应用标识。TMC and tc are also the cloud ids passed to remote calls. getValue and getId give the
 * same lower-case id.
 */
public enum TmcAppEnum {
    TMC("tmc"),
    BEI("bei"),
    tc("tc"),
    TM("tm"),
    MD("md"),
    GM("gm");

    private final String value;

    TmcAppEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return value;
    }
}
