/*
 * Keys of the surety and credit entries carried on another bill, and of the operations run on
 * them. entry_surety rows hold a surety bill reference under suretybill and surety-prefixed
 * columns for organization, currency, amounts, account, dates, term and source. The operation keys
 * cover confirm, append, release, add entry, repay, cancel repay and view more. Unlike the other
 * property classes here, it extends nothing, so only its own constants are reachable through it.
 */
package kd.tmc.fbp.common.property;

/**
 * ENTRY_CREDIT and ENTRY_SURETYBILL use the same strings as SuretyBillProp.ENTRY_CREDIT and
 * SuretyReleaseProp.SURETYBILL, so either constant names the same key. CLOSE_BACK_KEY_SURETY_REPAY
 * is the only upper-case value in this class and is a callback identifier rather than a field key.
 */
public class SuretyBizEntryProp {

    /**
     * 担保分录
     */
    public static final String ENTRY_SURETY = "entry_surety";

    /**
     * 授信分录
     */
    public static final String ENTRY_CREDIT = "entry_credit";
    /**
     * 担保单
     */
    public static final String ENTRY_SURETYBILL = "suretybill";
    /**
     * 资金归集组织
     */
    public static final String ENTRY_SURETYFINORG = "suretyfinorg";

    /**
     * 转入机构类型
     */
    public static final String ENTRY_SURETYINVESTORGTYPE = "suretyinvestorgtype";
    /**
     * 资金归集组织(其他)
     */
    public static final String ENTRY_SURETYFINORGOTHER = "suretyfinorgother";
    /**
     * 币种
     */
    public static final String ENTRY_SURETYCURRENCY = "suretycurrency";
    /**
     * 存款金额
     */
    public static final String ENTRY_SURETYAMOUNT = "suretyamount";
    /**
     * 剩余金额
     */
    public static final String ENTRY_SURETYSURPLUSAMOUNT = "suretysurplusamount";
    /**
     * 银行账号
     */
    public static final String ENTRY_SURETYACCOUNT = "suretyaccount";
    /**
     * 起息日期
     */
    public static final String ENTRY_SURETYINTDATE = "suretyintdate";
    /**
     *	期限
     */
    public static final String ENTRY_SURETYTERM = "suretyterm";
    /**
     * 到期日期
     */
    public static final String ENTRY_SURETYEXPIREDATE = "suretyexpiredate";
    /**
     * 担保人
     */
    public static final String ENTRY_SURETYSOURCE = "suretysource";

    /**
     * 是否存在授信
     */

    public static final String ENTRY_ISLIMIT = "suretyislimit";
    /**
     * 操作
     * 确认
     */
    public static final String OP_SURETYCONFIRM = "suretyconfigm";
    /**
     * 追加
     */
    public static final String OP_SURETYAPPEND = "suretyappend";
    /**
     * 释放
     */
    public static final String OP_SURETYRELEASE = "suretyrelease";

    /**
     * 新增担保分录
     */
    public static final String OP_ADDSURETYENTRY = "addsuretyentry";

    /**
     * 担保偿还
     */
    public static final String OP_SURETYREPAY = "suretyrepay";
    /**
     * 取消担保偿还
     */
    public static final String OP_CANCELSURETYREPAY = "cancelsuretyrepay";
    /**
     * 担保还款页面关闭回调
     */
    public static final String CLOSE_BACK_KEY_SURETY_REPAY = "CLOSE_BACK_KEY_SURETY_REPAY";

    /**
     * 查看更多
     */
    public static final String OP_VIEWSURETY = "viewsurety";

}
