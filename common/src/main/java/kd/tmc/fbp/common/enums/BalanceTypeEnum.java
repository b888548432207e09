/*
 * Each constant pairs a stored code with a localizable name. getValue gives the code, and getName
 * loads the text for the current language through the bridge on each call.
 */
package kd.tmc.fbp.common.enums;

/**
 * 余额类型：账面余额（结算日记账）、余额表余额、余额表或账面余额（按账户是否接入银企互联）
 */
public enum BalanceTypeEnum {
    /**
     * Resource keys run BalanceTypeEnum_0 to _2 in declaration order, all in project
     * tmc-fbp-common.
     */
    BOOK("book", new MultiLangEnumBridge("账面余额", "BalanceTypeEnum_0", "tmc-fbp-common")),
    BALANCE("balance", new MultiLangEnumBridge("余额表余额", "BalanceTypeEnum_1", "tmc-fbp-common")),
    IS_BALANCE_BOOK("isbalancebook", new MultiLangEnumBridge("余额表或账面余额", "BalanceTypeEnum_2", "tmc-fbp-common"));

    private final String value;
    private final MultiLangEnumBridge bridge;

    BalanceTypeEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return bridge.loadKDString();
    }
}
