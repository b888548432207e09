/*
 * Collects the keys of the surety bill. They cover header fields such as accounts, currency,
 * dates, rate and amounts, then operation and toolbar keys, then the keys of its entries.
 * revenue_entry has a child collection revenue_subentry, and there are separate debt,
 * rate-adjustment and credit entries. An entry key names a collection of rows, and the field keys
 * listed after it name columns inside each row. A row field therefore has to be read from a row of
 * that entry, not from the header.
 */
package kd.tmc.fbp.common.property;

/**
 * Extends TmcBillDataProp, so the common bill keys it inherits are reachable as SuretyBillProp
 * constants. SuretyReleaseProp extends this class in turn and redeclares some of the names
 * declared here.
 */
public class SuretyBillProp extends TmcBillDataProp {

    /**
     * 银行账号
     */
    public static final String FINACCOUNT = "finaccount";
    /**
     * 资金账户
     */
    public static final String SETTLEACCOUNT = "settleaccount";
    /**
     * 关联付款申请单
     */
    public static final String DEPOSITAPPLY = "apply";
    /**
     * 资金归集组织
     */
    public static final String FINORGINFO = "finorginfo";
    /**
     * 资金归集组织(其他)
     */
    public static final String FINORGOTHER = "finorgother";
    /**
     * 币种
     */
    public static final String CURRENCY = "currency";
    /**
     * 起息日期
     */
    public static final String INTDATE = "intdate";
    /**
     * 期限
     */
    public static final String TERM = "term";
    /**
     * 到期日期
     */
    public static final String EXPIREDATE = "expiredate";
    /**
     * 收款人银行账户
     */
    public static final String PAYEEACCTNO = "payeeacctno";
    /**
     * 转入机构类型
     */
    public static final String INVESTORGTYPE = "investorgtype";

    /**
     * 收款人银行
     */
    public static final String PAYEEBANKNAME = "payeebankname";
    /**
     * 投资品种
     */
    public static final String INVESTVARIETIES = "investvarieties";
    /**
     * 发行机构(基础)
     */
    public static final String PRODUCTFACTORY = "productfactory";
    /**
     * 工作日历
     */
    public static final String WORKCALENDAR = "workcalendar";
    /**
     * 行权基础
     */
    public static final String BASIS = "basis";
    /**
     * 利率类型
     */
    public static final String INTERESTTYPE = "interesttype";
    /**
     * 年利率(%)
     */
    public static final String INTERESTRATE = "interestrate";
    /**
     * 参考利率
     */
    public static final String REFERENCERATE = "referencerate";
    /**
     * 正负号
     */
    public static final String RATESIGN = "ratesign";
    /**
     * 浮动基点
     */
    public static final String RATEFLOATPOINT = "ratefloatpoint";
    /**
     * 调整方式
     */
    public static final String RATEADJUSTSTYLE = "rateadjuststyle";
    /**
     * 收益方式
     */
    public static final String REVENUEWAY = "revenueway";
    /**
     * 收益计划
     */
    public static final String REVENUEPLAN = "revenueplan";
    /**
     * 收益
     */
    public static final String ENABLE = "enable";
    /**
     * 状态
     */
    public static final String BIZSTATUS = "bizstatus";
    /**
     * 追加金额
     */
    public static final String APPENDEDAMT = "appendedamt";
    /**
     * 到期金额
     */
    public static final String RELEASEAMOUNT = "releaseamount";
    /**
     * 变动后余额
     */
    public static final String TOTALAMOUNT = "totalamount";
    /**
     * 预计收益金额
     */
    public static final String PREFUTUREAMT = "prefutureamt";
    /**
     * 最近解约日期
     */
    public static final String LASTRELEASEDATE = "lastreleasedate";

    /**
     * 存款金额
     */
    public static final String AMOUNT = "amount";
    /**
     * 剩余金额
     */
    public static final String SURPLUSAMOUNT = "surplusamount";
    /**
     * 支取期限
     */
    public static final String DEMANDRATE = "demandrate";
    /**
     * 计息基数编号
     */
    public static final String RECBILLNO = "recbillno";
    /**
     *推送到释放转换
     */
    public static final String OP_PUSHRELEASE = "pushrelease";
    /**
     * 检查利率
     */
    public static final String OP_CHECKINTEREST = "checkinterest";

    /**
     * 预计到期日期
     */
    public static final String ENDPREINSTDATE = "endpreinstdate";

    /**
     * 备注
     */
    public static final String REMARK = "remark";

    /**
     * 实际到期日期
     */
    public static final String ENDINSTDATE = "endinstdate";

    /**
     * 来源单据主键
     */
    public static final String SOURCEBILLID = "sourcebillid";

    /**
     * 出金申请单据类型
     */
    public static final String SOURCEBILLTYPE = "sourcebilltype";

    /**
     * 付款单
     */
    public static final String PAYBILL = "paybill";

    /**
     * 初始金额
     */
    public static final String INITAMOUNT = "initamount";

    /**
     * Operation key refresh. Like OP_PUSHRELEASE and OP_CHECKINTEREST above, it names an operation
     * rather than a field, despite its OPERATE_ prefix.
     */
    public static final String OPERATE_REFRESH = "refresh";

    /**
     * Operation key autopush2release. It is a different string from OP_PUSHRELEASE's pushrelease,
     * so a check against one never matches the other.
     */
    public static final String OPERATE_AUTOPUSH2RELEASE = "autopush2release";

    /**
     * Key of the entry named entry. The E_ prefix on the constants after it, and on those after
     * ENTRY_CREDIT, exists only in the Java names; values such as debttype and creditorg have no
     * prefix. E_PAYBILLNO here is paybillid_number, while SuretyReleaseProp redeclares the same
     * name as paybillno, so the class used to qualify the constant decides which string is read.
     */
    public static final String ENTRY = "entry";
    /**
     * 返回债务类型
     */
    public static final String E_DEBTTYPE = "debttype";
    /**
     * 债务单据编号
     */
    public static final String E_DEBTBILLNO = "debtbillno";
    /**
     * 债务单据主键
     */
    public static final String E_DEBTBILLID = "debtbillid";
    /**
     * 授信单据编号
     */
    public static final String E_CREDITBILLID = "creditbillid";
    /**
     * 债务业务号
     */
    public static final String E_BIZNO = "bizno";
    /**
     * 债务单位
     */
    public static final String E_COUNTERPARTY = "counterparty";
    /**
     * 债务币种
     */
    public static final String E_DEBTCURRENCY = "debtcurrency";

    /**
     * 债务金额
     */
    public static final String E_DEBTAMT = "debtamt";

    /**
     * 开始日期
     */
    public static final String E_STARTDATE = "debtstartdate";

    /**
     * 结束日期
     */
    public static final String E_ENDDATE = "debtenddate";

    /**
     * 授信来源
     */
    public static final String E_CREDIT = "credit";

    /**
     * 授信币种
     */
    public static final String E_CREDITCURRENCY = "creditcurrency";

    /**
     * 授信金额
     */
    public static final String E_CREDITAMOUNT = "creditamount";

    /**
     * 已生效授信金额
     */
    public static final String E_RELEASECREDITAMT = "releasecreditamt";

    /**
     * 担保状态
     */
    public static final String E_SURETYSTATUS = "suretystatus";

    /**
     * 担保来源
     */
    public static final String E_SURETYSOURCE = "suretysource";

    /**
     * 支款号
     */
    public static final String E_PAYBILLNO = "paybillid_number";

    /**
     * 计息基数编号
     */
    public static final String Y_RECBILLNO = "recbill_number";

    /**
     * 释放单分录面板
     */
    public static final String RELEASEBILLLISTAP = "releasebilllistap";

    /**
     * 计息基数面板
     */
    public static final String REVENUEBILLLISTAP = "billlistap";

    /**
     * 操作 确认
     */

    public static final String OPKEY_CONFIRM = "confirm";

    /**
     * 操作 推送计息基础
     */

    public static final String OPKEY_PUSHREVENUE = "pushrevenue";

    /**
     * 操作 追加
     */
    public static final String OPKEY_APPEND = "append";

    /**
     * 操作 追加保存
     */
    public static final String OPKEY_PUSHANDSAVEAPPEND = "pushandsaveappend";

    /**
     * 操作 释放
     */
    public static final String OPKEY_PUSHANDSAVERELEASE = "pushandsaverelease";

    /**
     * 计息基数分录
     */
    public static final String REVENUE_ENTRY = "revenue_entry";

    /**
     * Sequence key seq for revenue_entry rows. SuretyReleaseProp redeclares ENTRY_SEQ with the
     * same value, so qualifying it with either class yields seq.
     */
    public static final String ENTRY_SEQ = "seq";

    /**
     * Key revenueseq, a column separate from seq, so a row has both a row sequence and its own
     * revenue sequence.
     */
    public static final String ENTRY_REVENUESEQ = "revenueseq";

    /**
     * Date column of each revenue_entry row, stored under revenuedate.
     */
    public static final String ENTRY_REVENUEDATE = "revenuedate";

    /**
     * Amount column revenuecalamount of each revenue_entry row. It sits on the parent row, not on
     * the subentry rows that follow.
     */
    public static final String ENTRY_REVENUECALAMOUNT = "revenuecalamount";
    /**
     * 计息基数子分录
     */
    public static final String REVENUE_SUBENTRY = "revenue_subentry";

    /**
     * The columns of each revenue_subentry row start here: start and end dates, days, amount and
     * revenue figures. Most of these have no prefix, while the release bill's subrows in
     * SuretyReleaseProp use keys such as estartdate and edays, so these keys do not match those
     * columns.
     */
    public static final String SUBENTRY_STARTDATE = "startdate";

    public static final String SUBENTRY_ENDDATE = "enddate";

    /**
     * Day-count column days. CONVERTDAYS below is a separate column with its own key.
     */
    public static final String SUBENTRY_DAYS = "days";

    /**
     * Amount column finamount of each subentry row. It is distinct from the header AMOUNT key,
     * amount.
     */
    public static final String SUBENTRY_FINAMOUNT = "finamount";

    /**
     * eplanrevenue is the same string as SuretyReleaseProp.ENTRY_EPLANREVENUE, so this one key
     * names a column in both the revenue subrows and the release subrows.
     */
    public static final String SUBENTRY_EPLANREVENUE = "eplanrevenue";

    /**
     * Column convertdays, kept apart from days in the same row.
     */
    public static final String SUBENTRY_CONVERTDAYS = "convertdays";

    /**
     * erevenueamount also matches SuretyReleaseProp.ENTRY_EREVENUEAMOUNT exactly, as eplanrevenue
     * does above.
     */
    public static final String SUBENTRY_EREVENUEAMOUNT = "erevenueamount";
    /**
     * 利率变更分录
     */
    public static final String RATEADJUST_ENTRY = "rateadjust_entry";

    /**
     * Sequence key of rateadjust_entry rows. Its string equals ENTRY_SEQ, so only the entry a row
     * is read from tells the two apart.
     */
    public static final String ENTRY_RA_SEQ = "seq";
    /**
     * 利率调整日
     */
    public static final String ENTRY_RA_CONFIRMDATE = "ra_confirmdate";
    /**
     * 生效日期
     */
    public static final String ENTRY_RA_EFFECTDATE = "ra_effectdate";
    /**
     * 年利率(%)
     */
    public static final String ENTRY_RA_YEARRATE = "ra_yearrate";
    /**
     * 备注
     */
    public static final String ENTRY_RA_REMARK = "ra_remark";
    /**
     * 修改人
     */
    public static final String ENTRY_RA_MODIFIER = "ra_modifier";
    /**
     * 修改日期
     */
    public static final String ENTRY_RA_MODIFYDATE = "ra_modifydate";

    /**
     * 外系统单据Id
     */
    public static final String EASSRCID = "eassrcid";

    /**
     * 实时利率
     */
    public static final String SURETYRATE = "suretyrate";

    /**
     * 授信分录
     */
    public static final String ENTRY_CREDIT = "entry_credit";
    /**
     * 授信机构
     */
    public static final String E_CREDITORG = "creditorg";
    /**
     * 授信供应商
     */
    public static final String E_CREDITORGTYPE = "creditorgtype";
    /**
     * 授信币种
     */
    public static final String E_CREDITLMCURRENCY = "creditlmcurrency";
    /**
     * 授信总额度
     */
    public static final String E_CREDITTOTALAMT = "credittotalamt";
    /**
     * 授信可用额度
     */
    public static final String E_CREDITAVALAMT = "creditavalamt";
    /**
     * 授信开始日期
     */
    public static final String E_CREDITSTARTDATE = "creditstartdate";
    /**
     * 授信结束日期
     */
    public static final String E_CREDITENDDATE = "creditenddate";
    /**
     * 授信是否关闭
     */
    public static final String E_CREDITISCLOSE = "creditisclose";
    /**
     * 授信来源
     */
    public static final String E_CREDITSOURCE = "creditsource";
    /**
     * 资金账户是否被冻结
     */
    public static final String ISFINACCOUNTFROZEN = "isfinaccountfrozen";

    /**
     * 操作 新增授信记录分录
     */
    public static final String BAR_NEWCREDITENTRY = "newcreditentry";

    /**
     * 担保单债务信息
     */
    public static final String FS_DEBTINFO = "fs_debtinfo";
    /**
     * 担保单授信信息
     */
    public static final String FS_CREDITINFO = "fs_creditinfo";

}
