/*
 * Keys of the surety release bill. They cover its header fields, such as the linked surety bill,
 * release type and date and the amounts released, and a repaydebt entry for debt repaid through
 * it. They also cover an entrys subentry whose e-prefixed columns hold start and end dates, days,
 * amounts and revenue.
 */
package kd.tmc.fbp.common.property;

/**
 * Extends SuretyBillProp, so every surety bill key is reachable here too. TOTALAMOUNT,
 * SOURCEBILLID, SOURCEBILLTYPE, REMARK, CURRENCY, FINORGOTHER and ENTRY_SEQ are redeclared with
 * the parent's strings, so they hide the parent fields without changing the value. E_PAYBILLNO,
 * however, becomes paybillno instead of paybillid_number. RELEASEAPPLY shares apply with
 * DEPOSITAPPLY.
 */
public class SuretyReleaseProp extends SuretyBillProp {

    /**
     * 相关担保单
     */
    public static final String SURETYBILL = "suretybill";
    /**
     * 关联付款申请单
     */
    public static final String RELEASEAPPLY = "apply";
    /**
     * 释放类型
     */
    public static final String RELEASETYPE = "releasetype";
    /**
     * 释放日期
     */
    public static final String RELEASEDATE = "releasedate";
    /**
     * 预计结息金额
     */
    public static final String PREDICTINSTAMT = "predictinstamt";

    /**
     * 今日释放金额
     */

    public static final String TOTALAMOUNT = "totalamount";

    /**
     * 实际收益金额
     */

    public static final String REALREVENUE = "realrevenue";

    /**
     * 是否结息
     */
    public static final String ISREVENUE = "isrevenue";

    /**
     * 来源单据主键
     */
    public static final String SOURCEBILLID = "sourcebillid";

    /**
     * 出金申请单据类型
     */
    public static final String SOURCEBILLTYPE = "sourcebilltype";

    /**
     * 来源单据编号
     */
    public static final String SOURCEBILLNO = "sourcebillno";
    /**
     * 释放来源单据编号
     */
    public static final String RELEASESOURCE = "releasesource";

    /**
     * 释放单还债务分录
     */
    public static final String E_REPAYDEBT = "repaydebt";
    /**
     * 还债金额(本次)
     */
    public static final String E_REPAYDEBTAMT = "repaydebtamt";
    /**
     * 支款号
     */
    public static final String E_PAYBILLNO = "paybillno";

    /**
     * 付款单
     */
    public static final String E_PAYBILL = "paybill";

    /** 释放单子分录*/
    public static final String ENTRYS = "entrys";

    public static final String ENTRY_SEQ = "seq";

    public static final String  ENTRY_ESTARTDATE  = "estartdate";

    public static final String  ENTRY_EENDDATE  = "eenddate";

    public static final String  ENTRY_EDAYS  = "edays";

    public static final String  ENTRY_EFINAMOUNT = "efinamount";

    public static final String  ENTRY_EPLANREVENUE   = "eplanrevenue";

    public static final String    ENTRY_ECONVERTDAYS = "econvertdays";

    public static final String   ENTRY_EREVENUEAMOUNT   = "erevenueamount";

    public static final String REMARK = "remark";

    public static final String CURRENCY = "currency";

    public static final String FINORGOTHER = "finorgother";

    /**
     * Key paybillid. It differs from E_PAYBILL (paybill) and E_PAYBILLNO (paybillno) above, so
     * each of the three names its own field.
     */
    public static final String PAYBILLID = "paybillid";

}
