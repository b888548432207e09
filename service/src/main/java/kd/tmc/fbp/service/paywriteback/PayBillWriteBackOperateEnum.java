/*
 * Maps the operate strings carried in payment write-back parameters to constants, each with a
 * localized display name. getByValue does a linear, case-sensitive scan and returns null when
 * nothing matches. getName turns that null into an empty string. isValidate recognizes only the
 * save, submit, audit and pay validation values.
 */
package kd.tmc.fbp.service.paywriteback;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

/**
 * 付款单回写操作枚举
 *
 */
public enum PayBillWriteBackOperateEnum {
    //保存
    SAVE("save", new MultiLangEnumBridge("保存", "PayBillWriteBackOperateEnum_0", "tmc-fbp-common")),
    //提交
    SUBMIT("submit", new MultiLangEnumBridge("提交", "PayBillWriteBackOperateEnum_1", "tmc-fbp-common")),
    //审核
    AUDIT("audit", new MultiLangEnumBridge("审核", "PayBillWriteBackOperateEnum_2", "tmc-fbp-common")),
    //删除
    DELETE("delete", new MultiLangEnumBridge("删除", "PayBillWriteBackOperateEnum_3", "tmc-fbp-common")),
    //付款
    PAY("pay", new MultiLangEnumBridge("付款", "PayBillWriteBackOperateEnum_4", "tmc-fbp-common")),
    //取消付款
    CANCELPAY("cancelPay", new MultiLangEnumBridge("取消付款", "PayBillWriteBackOperateEnum_5", "tmc-fbp-common")),
    //退单
    CHARGEBACK("chargeback", new MultiLangEnumBridge("退单", "PayBillWriteBackOperateEnum_6", "tmc-fbp-common")),
    //退款
    REFUND("refund", new MultiLangEnumBridge("退款", "PayBillWriteBackOperateEnum_7", "tmc-fbp-common")),
    //退票
    RENOTE("renote", new MultiLangEnumBridge("退票", "PayBillWriteBackOperateEnum_8", "tmc-fbp-common")),
    //取消退款
    CANCELREFUND("cancelRefund", new MultiLangEnumBridge("取消退款", "PayBillWriteBackOperateEnum_9", "tmc-fbp-common")),
    //取消退票
    CANCELRENOTE("cancelRenote", new MultiLangEnumBridge("取消退票", "PayBillWriteBackOperateEnum_10", "tmc-fbp-common")),
    //付款校验
    PAYVALIDATE("payValidate", new MultiLangEnumBridge("付款校验", "PayBillWriteBackOperateEnum_11", "tmc-fbp-common")),
    //取消付款校验
    CANCELPAYVALIDATE("cancelPayValidate", new MultiLangEnumBridge("取消付款校验", "PayBillWriteBackOperateEnum_12", "tmc-fbp-common")),
    //保存校验
    SAVEVALIDATE("saveValidate", new MultiLangEnumBridge("保存校验", "PayBillWriteBackOperateEnum_13", "tmc-fbp-common")),
    //提交校验
    SUBMITVALIDATE("submitValidate", new MultiLangEnumBridge("提交校验", "PayBillWriteBackOperateEnum_14", "tmc-fbp-common")),
    //审核校验
    AUDITVALIDATE("auditValidate", new MultiLangEnumBridge("审核校验", "PayBillWriteBackOperateEnum_15", "tmc-fbp-common"));


    /**
     * The exact operate string used for matching; several values are camel-case, such as
     * cancelPay.
     */
    private String value;
    /**
     * Provides the localized name through loadKDString, which checkPayBill uses in its error
     * messages.
     */
    private MultiLangEnumBridge bridge;

    PayBillWriteBackOperateEnum(String value, MultiLangEnumBridge bridge) {
        this.value = value;
        this.bridge = bridge;
    }

    public String getValue() {
        return value;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    /**
     * The comparison calls equals on each constant's value, so a null argument matches nothing and
     * returns null, and a differently cased string such as cancelpay also returns null.
     */
    public static PayBillWriteBackOperateEnum getByValue(String value) {
        for (PayBillWriteBackOperateEnum operateEnum : PayBillWriteBackOperateEnum.values()) {
            if (operateEnum.getValue().equals(value)) {
                return operateEnum;
            }
        }
        return null;
    }

    /**
     * An unknown or null value yields an empty string rather than null.
     */
    public static String getName(String value) {
        PayBillWriteBackOperateEnum operateEnum = getByValue(value);
        return operateEnum != null ? operateEnum.getBridge().loadKDString() : "";
    }

    /**
     * cancelPayValidate is not counted here, in line with the write-back service, which runs no
     * default check for that operation.
     */
    public static boolean isValidate(String value) {
        return PAYVALIDATE.value.equals(value) || SAVEVALIDATE.value.equals(value) ||
            SUBMITVALIDATE.value.equals(value) || AUDITVALIDATE.value.equals(value);
    }
}
