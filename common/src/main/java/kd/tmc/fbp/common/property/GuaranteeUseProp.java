/*
 * Holds the string keys used to read and write fields of the guarantee-use bill whose entity key
 * is gm_guaranteeuse, so other code can name a field by constant instead of by literal. The class
 * has no methods or state. Each constant is a compile-time String, so its value is copied into
 * calling classes when they compile, and a change here reaches a caller only once that caller is
 * rebuilt. Keys with a dot, such as gcontract.amount, name a property reached through the
 * guarantee-contract reference field gcontract, not a field of the bill itself.
 */
package kd.tmc.fbp.common.property;

/**
 * Declares no constructor or instance members, so it is used only through its static constants. A
 * mistyped value is not caught at compile time and only shows where the key is looked up. GCPARTY
 * and GDEBTORG carry the same comment but different strings, gcparty and gdebtorg, so they are two
 * separate fields.
 */
public class GuaranteeUseProp {

    /**
     * Entity key of the bill as a whole, used where the form or data type is named. Unlike the
     * constants after it, it is not the key of a field.
     */
    public static final String BILLID = "gm_guaranteeuse";
    /**
     * 单据编号字段
     */
    public static final String BILLNO = "billno";
    /**
     * 审批状态
     */
    public static final String BILLSTATUS = "billstatus";
    /**
     * 保证合同(基础)
     */
    public static final String GCONTRACT = "gcontract";
    /**
     * 担保方式
     */
    public static final String GGUARANTEEWAY = "gguaranteeway";
    /**
     * 合同金额
     */
    public static final String GCONTRACTAMOUNT = "gcontractamount";
    /**
     * 币种
     */
    public static final String GCURRENCY = "gcurrency";
    /**
     *担保单位
     */
    public static final String GGUARANTORTEXT = "gguarantortext";

    /**
     * 保证合同_被担保单位
     */
    public static final String GCONTRACT_GUARANTEEORGTEXT = "gcontract.guaranteeorgtext";
    /**
     * 保证合同_担保方式
     */
    public static final String GCONTRACT_GUARANTEEWAY = "gcontract.guaranteeway";

    /**
     * 保证合同_担保金额
     */
    public static final String GCONTRACT_AMOUNT = "gcontract.amount";
    /**
     * 保证合同_币种
     */
    public static final String GCONTRACT_CURRENCY = "gcontract.currency";

    /**
     * 保证合同_担保品种
     */
    public static final String GCONTRACT_GUARANTEEVARIETIES ="gcontract.guaranteevarieties";

    /**
     * 使用金额
     */
    public static final String GAMOUNT = "gamount";

    /**
     * 担保费率
     */
    public static final String GRATIO = "gratio";
    /**
     * 用途说明
     */
    public static final String GCOMMENT = "gcomment";
    /**
     * 相关单据编号
     */
    public static final String GSRCBILLNO = "gsrcbillno";
    /**
     * 相关单据来源
     */
    public static final String GSRCBILLTYPE = "gsrcbilltype";
    /**
     * 相关单据主键
     */
    public static final String GSRCBILLID = "gsrcbillid";
    /**
     * 债务单据主键
     */
    public static final String GDEBTBILLID = "gdebtbillid";
    /**
     * 债务单据类型
     */
    public static final String GDEBTBILLTYPE = "gdebtbilltype";
    /**
     * 债务单据编号
     */
    public static final String GDEBTBILLNO = "gdebtbillno";
    /**
     * 债务单位
     */
    public static final String GCPARTY = "gcparty";
    /**
     * 债务金额
     */
    public static final String GDEBTAMOUNT = "gdebtamount";
    /**
     * 汇率
     */
    public static final String GEXCHRATE = "gexchrate";
    /**
     * 债务余额
     */
    public static final String GDEBTBALANCE = "gdebtbalance";
    /**
     * 债务单位
     */
    public static final String GDEBTORG = "gdebtorg";
    /**
     * 债务币种
     */
    public static final String GDEBTCURRENCY = "gdebtcurrency";
    /**
     * 借款开始日期
     */
    public static final String GDEBTSTARTDATE = "gdebtstartdate";
    /**
     * 借款结束日期
     */
    public static final String GDEBTENDDATE = "gdebtenddate";

    /**
     *  还款分录
     */
    public static final String RETURN_ENTRY = "return_entry";

    /**
     * 本次返还金额
     */
    public static final String E_RETURNAMOUNT = "e_returnamount";
    /**
     * 返还单据主键
     */
    public static final String E_RETURNBILLID = "e_returnbillid";

    /**
     * 返还单据类型
     */
    public static final String E_RETURNBILLTYPE = "e_returnbilltype";

    /**
     * 生命周期
     */
    public static final String GSTATUS = "gstatus";
    /**
     * 业务金额
     */
    public static final String BIZAMOUNT = "bizamount";
    /**
     * 业务币种
     */
    public static final String BIZCURRENCY = "bizcurrency";
    /**
     * 债务人
     */
    public static final String DEBTOR = "debtor";
    // 债务人(公司)
    public static final String DEBTORID = "debtorid";
    /**
     * 债权人
     */
    public static final String CREDITOR = "creditor";
    /**
     * 业务往来单位(其他)
     */
    public static final String BIZCPARTY = "bizcparty";
    // 债权人(公司)
    public static final String CREDITORID = "creditorid";

    /**
     * Key textcreditor, a third string beside CREDITOR and CREDITORID, so code that works with the
     * creditor must pick which of the three fields it means.
     */
    public static final String TEXTCREDITOR = "textcreditor";
    /**
     * 业务开始日期
     */
    public static final String BIZSTARTDATE = "bizstartdate";
    /**
     * 业务结束日期
     */
    public static final String BIZENDDATE = "bizenddate";

    /**
     * 担保方式
     */
    public static final String BIZGUARANTEEWAY = "bizguaranteeway";

    /**
     * Credit-limit key on the bill header. ENTRY_CREDITLIMIT below differs only by its entry_
     * prefix, and that prefix decides whether the header or an entry row is addressed.
     */
    public static final String HEAD_CREDITLIMIT = "head_creditlimit";
    public static final String ENTRY_CREDITLIMIT = "entry_creditlimit";
    
    /** 使用记录保存新增时，用于校验总金额*/ 
    public static final String GSRCBILLBIZAMOUNT = "gsrcbillbizamount";
    
    /**
     * Key synccreditlimit. It names a field of the bill itself, like the non-dotted keys above,
     * and not a property of the gcontract reference.
     */
    public static final String SYNC_CREDIT_LIMIT = "synccreditlimit";
}
