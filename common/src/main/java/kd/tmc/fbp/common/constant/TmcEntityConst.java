/*
 * String keys for entities used across the treasury modules, grouped by business area under
 * comment headings. Every member is a public static final String set from a literal. There is no
 * state, no instance behaviour and no call order to keep. Because each value is a compile-time
 * constant, javac copies the literal into every class that reads it, so a changed value reaches a
 * caller only after that caller is recompiled. Several constants hold the same literal; such
 * aliases are interchangeable, and editing one does not update the other.
 */
package kd.tmc.fbp.common.constant;

//公用模块使用，若公用模块对公使用时需要共用，若不适合共用时，应由对公自行管理
public class TmcEntityConst {
	/**
	 * Same literal as BD_CURRENCY. String equality cannot tell which constant supplied the value,
	 * so code comparing keys treats the two alike.
	 */
	public static final String ENTITY_CURRENCY				= "bd_currency";//币种
	/**
	 * Holds the same string as BD_BEBANK in the derivatives group. Renaming this key means
	 * changing both literals, or the two will drift apart.
	 */
	public static final String ENTITY_BEBANK			    = "bd_bebank";//对方银行账户（对外银行账户）
	/**
	 * The literal ends in the plural accountbanks, unlike the am_ and cas_ account keys. It equals
	 * BD_ACCOUNTBANK.
	 */
	public static final String ENTITY_ACCOUNTBANK			= "bd_accountbanks";//银行账户（内部银行账户）
	public static final String ENTITY_FINORGRES				= "bd_finorgres";// 司库组织资源
	public static final String ENTITY_FINORGINFO			= "bd_finorginfo";// 金融企业组织信息
	/**
	 * Holds the same string as ENTITY_FINORGINFO, so either constant resolves to the bd_finorginfo
	 * key.
	 */
	public static final String BD_FINORGINFO                = "bd_finorginfo";// 金融组织信息
	/**
	 * Shares its value with BOS_USER further down.
	 */
	public static final String ENTITY_USER					= "bos_user";// 用户
	public static final String ENTITY_ORG					= "bos_org";// 组织
	public static final String BD_BANKCGSETTING             = "bd_bankcgsetting";// 内部账户协同平台配置
	public static final String BD_FINORGTYPE                = "bd_finorgtype";//金融组织类型
	public static final String BD_CURRENCY                  = "bd_currency";//币种
	public static final String BD_SUPPLIER                  = "bd_supplier";//供应商
	public static final String BD_CUSTOMER                  = "bd_customer";//客户
	public static final String BD_PROJECT                   = "bd_project";//项目
	public static final String BD_SETTLEMENTTYPE            = "bd_settlementtype";//结算方式
	/**
	 * Has no description. The fbd_ prefix sets it and the next key apart from the bd_ base-data
	 * keys around them.
	 */
	public static final String FBD_COMPANYSYSVIEWSCH        = "fbd_companysysviewsch";
	public static final String FBD_COMPANYSYSAUTH           = "fbd_companysysauth";
	/**
	 * The constant name drops the tmc_ prefix that the value carries, so a search by prefix finds
	 * it as tmc_operationlog.
	 */
	public static final String OPERATION_LOG                = "tmc_operationlog";//操作日志
	public static final String TMC_OPBANKLOG                = "tmc_opbanklog";//操作银行日志
	public static final String TMC_SELECTFIELD              = "tmc_selectfield";//筛选条件字段集合
	public static final String TMC_MATCHPLAN                = "tmc_matchplan";//匹配方案
	/**
	 * Last of the tmc_ keys in the shared block. The am_ account-management keys that follow have
	 * descriptions above each line instead of after it.
	 */
	public static final String TMC_ATTACHVIEW               = "tmc_attachview";//时间轴附件
	
	// 银行账户
	public static final String ENTITY_AM_ACCOUNTBANK = "am_accountbank";
	// 开户申请单
	public static final String ENTITY_ACCOPENBILL = "am_accopenbill";
	// 销户申请单
	public static final String ENTITY_ACCTCLOSEBILL = "am_acctclosebill";
	// 变更申请单
	public static final String ENTITY_CHANGEAPPLY = "am_changeapply";
	// 账户情况表
	public static final String ENTITY_ACCTSITUATION = "am_acctsituation";
	// 销户明细表
	public static final String ENTITY_ACCTCLOSEDETAIL = "am_acctclosedetail";
	// 排程策略
	public static final String ENTITY_STRATEGY = "am_strategy";
	// 排程账户表
	public static final String ENTITY_AM_ACCTBANK_SCHEDULE = "am_acctbank_schedule";
	
	//帐户用途
	public static final String ENTITY_ACCTPURPOSE = "bd_acctpurpose";

	//授信主协议额度
	public static final String CFM_CREDITLIMIT = "cfm_creditlimit";
	//授信使用
	public static final String CFM_CREDITUSE = "cfm_credituse";
	//授信申请单
	public static final String CFM_LOAN_APPLY="cfm_loan_apply";
	//内部借款合同
	public static final String CFM_LOANBILL = "cfm_loanbill";
	//资金投资内部借款合同
	public static final String CIM_INVEST_LOANBILL = "cim_invest_loanbill";
	//内部贷款使用更新占用
	public static final String CFM_LOANBILL_B_L = "cfm_loanbill_b_l"; 
	//内部贷款使用登记
	public static final String CFM_LOANBILL_E_L = "cfm_loanbill_e_l";
	//内部贷款额度占用
	public static final String CFM_LOANBILL_BOND = "cfm_loanbill_bond";
	//贷款合同
	public static final String CFM_LOANCONTRACTBILL = "cfm_loancontractbill";
	//金融大类-资金投资-资金占用合同
	public static final String CIM_INVEST_CONTRACT = "cim_invest_contract";
	//资金借款合同
	public static final String IFM_LOANCONTRACTBILL = "ifm_loancontractbill";
	//更新授信使用额度
	public static final String CFM_LOANCONTRACT_BL_L = "cfm_loancontract_bl_l";
	//更新占用
	public static final String CFM_LOANCONTRACT_IC_L = "cfm_loancontract_ic_l";
	//更新资金占用合同额度占用
	public static final String CFM_LOANCONTRACT_BO = "cfm_loancontract_bo";
	//额度流程单
	public static final String CFM_CONTRACT_APPLY = "cfm_contract_apply";
	//大类金融-资金投资-额度流程单
	public static final String CIM_CONTRACT_APPLY = "cim_contract_apply";
	//大类金融-资金借款-额度流程单
	public static final String IFM_CONTRACT_APPLY = "ifm_contract_apply";
	//内部借款/贷款合同当期利息记录
	public static final String CFM_FEEBILL = "cfm_feebill";
	/**
	 * Follows the fee-bill naming of CFM_FEEBILL but under the bdim_ prefix, and has no
	 * description of its own.
	 */
	public static final String BDIM_FEEBILL = "bdim_feebill";
	
	//合并校验
	public static final String FCS_CHECKCTRL ="fcs_checkctrl"; //合并校验设置
	/**
	 * Each fcs_ key here is an independent literal. Nothing links them in code beyond the shared
	 * prefix and the heading.
	 */
	public static final String FCS_PAYACCESS ="fcs_payaccess"; //异常合同设置
	public static final String FCS_CONDITION = "fcs_condition"; //日志查询条件记录
	public static final String FCS_PAYTRACELOG ="fcs_paytracelog"; //合并校验日志
	/**
	 * Carries the same bare description as FCS_SUSPECTLOG, so only the literal tells the two log
	 * keys apart.
	 */
	public static final String FCS_REPEATCTRLLOG ="fcs_repeatctrllog"; //日志
	public static final String FCS_SUSPECTLOG ="fcs_suspectlog"; //日志
	public static final String FCS_TASKEXEDETAIL_LOG ="fcs_taskexedetail_log"; //定时任务执行明细日志
	/**
	 * Summary counterpart of FCS_TASKEXEDETAIL_LOG; the literals differ only in sum versus detail.
	 */
	public static final String FCS_TASKEXESUM_LOG ="fcs_taskexesum_log"; //定时任务执行汇总日志
	public static final String FCS_ARCHIVESETTING = "fcs_archivesetting";//档案归档设置
	public static final String FCS_ARCHIVERECORD = "fcs_archiverecord";//档案归档记录
	//合并校验-模型--定义
	public static final String FCS_TDALOG = "fcs_tdalog";
	/**
	 * From here through FCS_MODEL_QUERY the keys have no descriptions, so each one's meaning rests
	 * on its literal alone.
	 */
	public static final String FCS_SNAPLOG = "fcs_snaplog";
	public static final String FCS_BALANCEMODEL = "fcs_balancemodel";
	public static final String FCS_DYNAMIC_SHOWMODEL = "fcs_dynamic_showmodel";
	public static final String FCS_BALANCEMODEL_SHOW = "fcs_balancemodel_show";
	public static final String FCS_BALANCEMODEL_CARD = "fcs_balancemodel_card";
	/**
	 * Uses bankmodel where the neighbouring keys use balancemodel, so it is a separate key, not a
	 * variant of FCS_BALANCEMODEL_CARD.
	 */
	public static final String FCS_BANKMODEL_CARD = "fcs_bankmodel_card";
	public static final String FCS_MODEL_QUERY = "fcs_model_query";
	

    /** 资金管理中心 */
    public static final String INNERACCT                    = "ifm_inneracct";//内部账户交易单
    /**
     * Differs from INNERACCT only by the apply suffix. Both are plain strings, so swapping them
     * would target the other entity with no compile-time error.
     */
    public static final String INNERACCT_APPLY              = "ifm_inneracctapply";//内部账户交易申请单
    public static final String IFM_PAYACCEPTANCEBILL        = "ifm_payacceptancebill";//应付票据
    public static final String IFM_TRANSHANDLEBILL          = "ifm_transhandlebill";//资金交易处理单
    public static final String IFM_SETTCENTERSETTING        = "ifm_settcentersetting";//结算中心配置
    public static final String IFM_TRANSDETAIL              = "ifm_transdetail";//资金交易明细
    public static final String IFM_DEDUCTION                = "ifm_deduction";//归集单
    /**
     * Shares its name stem with CFM_LOANBILL but holds a different literal under the ifm_ prefix,
     * so the two are distinct keys.
     */
    public static final String IFM_LOANBILL                 = "ifm_loanbill";//内部借款合同
    
    
    /**结算代划处理单*/
    public static final String IFM_BIZDEALBILL_FIN 			= "ifm_bizdealbill_fin";
    /**
     * With IFM_BIZDEALBILL_FIN and IFM_BIZDEALBILL, this forms three keys on the ifm_bizdealbill
     * stem. The suffix alone separates the variants.
     */
    public static final String IFM_BIZDEALBILL_LOAN 		= "ifm_bizdealbill_loan";
    public static final String IFM_BIZDEALBILL 				= "ifm_bizdealbill";
    
    /**
     * Sits after the settlement keys but uses the fs_ prefix, not ifm_.
     */
    public static final String FS_AGENTDEDUCTION			= "fs_agentdeduction";//代扣代缴

    /** 现金管理 **/
    public static final String CAS_ACCOUNTBANK              = "cas_accountbank";// 银行账户
    public static final String CAS_CASHMGTINIT              = "cas_cashmgtinit";// 现金管理初始化
    public static final String CAS_ACCOUNTCASH              = "cas_accountcash";// 企业资金账户
    public static final String CAS_ACCOUNTASSIGN            = "cas_accountassign";// 虚拟子账户分配
    public static final String CAS_RECBILL                  = "cas_recbill";// 收款单
    public static final String CAS_PAYBILL                  = "cas_paybill";// 付款单
    /**
     * Adds a _synonym suffix to the cas_paybill key and has no description. It does not equal
     * CAS_PAYBILL.
     */
    public static final String CAS_PAYBILL_SYNONYM = "cas_paybill_synonym";
    public static final String CAS_AGENTPAYBILL 			= "cas_agentpaybill";// 代理费
    public static final String CAS_JOURNALBALANCE           = "cas_journalbalance";// 现金日记账/银行余额调节表
    public static final String CAS_BANKJOURNAL              = "cas_bankjournal";// 银行存款日记账
    public static final String CAS_FUNDFLOWITEM             = "cas_fundflowitem";// 现金流量项目
    /**
     * 资金结算-资金池
     */
    public static final String FCA_TRANSDOWNBILL 			= "fca_transdownbill";//资金池调拨单
    public static final String FCA_TRANSUPBILL 				= "fca_transupbill";//资金上收计划单
    public static final String FCA_APPLYTRANSDOWNBILL 		= "fca_applytransdownbill";//手工资金调拨申请单
    public static final String FCA_APPLYTRANSUPBILL 		= "fca_applytransupbill";//上收申请单
    /**
     * Only fca_ key in this group that is not a bill; it is a control-index table, per its
     * description.
     */
    public static final String FCA_CONTROL_INDEX 			= "fca_control_index";//控制指标表
    //回单
    public static final String ENTITY_BANKTRANSUPBILL 		= "bei_banktransupbill";	//银行转账电子回单
    /**
     * Has the same description as ENTITY_BANKTRANSUPBILL. The up and down parts of the literals
     * are what distinguish them.
     */
    public static final String ENTITY_BANKTRANSDOWNBILL 	= "bei_banktransdownbill";	//银行转账电子回单
    public static final String ENTITY_TRANSDETAIL 			= "bei_transdetail";		//银行交易明细
    public static final String ENTITY_TRANSDETAIL_ERROR		= "bei_transdetail_error";	//异常回单
    public static final String ENTITY_ELECRECEIPT 			= "bei_elecreceipt";		//电子回单提取日志
    public static final String ENTITY_BEI_BANKBALANCE 		= "bei_bankbalance";		//银行余额
    //影子户
    public static final String ENTITY_INTELREC				= "bei_intelrec";			//影子账参数配置
    /**
     * Shares its description with ENTITY_INTELREC. The rec and pay suffixes are the only
     * difference between the two keys.
     */
    public static final String ENTITY_INTELPAY			    = "bei_intelpay";			//影子账参数配置
    //收款自动处理
    public static final String BEI_RECEIVABLEHANDLE         = "bei_receivablehandle";	//银行自动收款处理规则
    public static final String BEI_RESPONSERULESET          = "bei_responseruleset";	//银企API自动应答规则策略
    public static final String ENTITY_SERVICECONFIG			= "bei_serviceconfig";		//银企API对接配置
    public static final String ENTITY_BANKLOG 				= "bei_banklog";			//电子回单日志
    //余额补录
    public static final String ENTITY_BEI_BALANCEADD_HAND 		    = "bei_balanceadd_hand";
    public static final String ENTITY_BEI_BALANCEBATCHADD_BASE		= "bei_balancebatchadd_base";
    /**
     * The literal shortens batch to bat, so it does not match the constant name. Code that builds
     * keys from names would miss it; compare against this literal instead.
     */
    public static final String ENTITY_BEI_BALANCEBATCHADD_DETAIL 	= "bei_balancebatadd_detail";
    public static final String ENTITY_BEI_GENBALANCE_LOG 	        = "bei_genbalance_log";

    /** 票据 */
    public static final String CDM_DRAFTTRADEBILL = "cdm_drafttradebill";//票据交易申请单
    /**
     * The literal is cdm_draftbillf7, with no underscore before f7, unlike the constant name.
     */
    public static final String CDM_DRAFTBILL_F7 = "cdm_draftbillf7";//票据F7
    public static final String CDM_BILLSTORAGERULE = "cdm_billstoragerule";//票据入库规则设置
    public static final String CDM_RETURNNOTESET  = "cdm_returnnoteset";  //退票信息设置
	public static final String CDM_DRAFTBILL = "cdm_draftbill";// 票据台账
	public static final String CDM_PAYABLEBILL = "cdm_payablebill";// 应付票据
	public static final String CDM_RECEIVABLEBILL = "cdm_receivablebill";// 应收票据
	/**
	 * Extends the cdm_payablebill key with _ap_manual, so it is a separate key from
	 * CDM_PAYABLEBILL.
	 */
	public static final String CDM_PAYABLEBILL_AP_MANUAL = "cdm_payablebill_ap_manual";// 付款转票据后生成
    
	/** 资金调度 */
    public static final String PSD_PAYMENT_RULE             = "psd_payment_rule"; //付款调度规则
    public static final String PSD_QUEUETICKET_RULE         = "psd_queueticket_rule"; //调度号生成规则
    public static final String PSD_CONDITION                = "psd_condition"; //调度条件
    /**
     * Sits beside PSD_PAYMENT_RULE and PSD_QUEUETICKET_RULE as a separate rule key. None of these
     * literals refers to another.
     */
    public static final String PSD_AUTOSCHEDULE_RULE        = "psd_autoschedule_rule"; //自动调度规则
    //周期规则
    public static final String PSD_SCHEDULE_TYPE            = "psd_schedule_type";
    public static final String PSD_SCHEDULE_PERIOD          = "psd_schedule_period";
    public static final String PSD_SCHEDULE_PERIOD_TREE     = "psd_schedule_period_tree";
    public static final String PSD_FIXEDDATE_SELECTOR       = "psd_fixeddate_selector";
    /**
     * Pending-processing counterpart is PSD_SCHEDEALBILL below; the literals differ in schedule
     * versus schedeal.
     */
    public static final String PSD_SCHEDULEBILL            = "psd_schedulebill";//资金调度单
    public static final String PSD_SCHEDEALBILL             = "psd_schedealbill";//待处理资金调度单
    public static final String PSD_SCHEBILLCALC             = "psd_schebillcalc";//值计算表达式
    public static final String PSD_SCHEBILLENTRYTPL         = "psd_schebillentrytpl";//分录模板
    public static final String PSD_SCHE_SELECTPERIOD        = "psd_sche_selectperiod";//周期规则自定义设置
    public static final String PSD_SCHESUMINFO              = "psd_schesuminfo";//汇总设置
    public static final String PSD_SCHERADIO                = "psd_scheradio";//调整比例
    public static final String PSD_SCHESPLITPAY             = "psd_schesplitpay";//拆单规则
    /**
     * Has the same description as PSD_COMBINERULE, but the two literals differ, so they are
     * separate keys.
     */
    public static final String PSD_SCHECOMBINEPAY           = "psd_schecombinepay";//合单规则
    //排序规则
    public static final String PSD_PRIME_RULE               =  "psd_prime_rule";
    public static final String PSD_GROUPSORTPRIME           = "psd_groupsortprime";
    public static final String PSD_SUMSCHERULE    = "psd_sumscherule"; // 汇总规则
    /**
     * The constant name omits auto, while the literal is psd_autocombinerule.
     */
    public static final String PSD_COMBINERULE    = "psd_autocombinerule"; // 合单规则
    
    
    public static final String PSD_DATACONFIG     = "psd_dataconfig"; // 展示数据配置
    public static final String PSD_SCHEBILLCOMBINE    = "psd_schebillcombine"; // 付款调度合流单
    public static final String PSD_SCHEBILLSPLIT        = "psd_schebillsplit"; // 付款调度分流单
    /**
     * This key and the two after it have no descriptions. Their meaning rests on the literals
     * alone.
     */
    public static final String PSD_MODIFYAVD = "psd_modifyavd";
    public static final String PSD_DEFAULTACCOUNT = "psd_defaultaccount";
    public static final String PSD_CHANGEDATEBILL = "psd_changedatebill";
    /**金融市场实体    
     * 拆借基准利率*/
	public static final String FBD_LENDINGMARKET      = "fbd_loanmarketrate";
	/**
	 * Both the name and the literal spell markerate, so a search for marketrate will not find this
	 * key.
	 */
	public static final String FBD_FOREIGNMARKERATE      = "fbd_foreignmarkerate";
    public static final String FBD_COMPARERULE      = "fbd_comparerule";
    /**
     * Configuration key paired with FBD_COMPARERULE through the config suffix.
     */
    public static final String FBD_COMPARERULECONFIG = "fbd_compareruleconfig";
    
    //投资品种和投资模式
    public static final String CIM_INVESTVARIETIES = "cim_investvarieties";//投资品种
    public static final String CIM_INVESTMODEL = "cim_investmodel";//投资模式
    
    public static final String GM_GUARANTEECONTRACT = "gm_guaranteecontract";//对外担保合同
    /**
     * Uses the tbd_ prefix although it is listed among the gm_ guarantee keys.
     */
    public static final String TBD_WORKCALENDAR = "tbd_workcalendar";//担保工作日历表
    
    public static final String GM_PLEDGEBILL    			= "gm_pledgebill";//质押登记
    
    /** 金融商务实体*/
    public static final String GM_LETTEROFGUARANTEE = "gm_letterofguarantee";//保函登记单
    public static final String GM_LETTEROFGUAAPPLY = "gm_letterofguaapply";//保函申请单
    /**
     * Has no description and is the third gm_ key under the guarantee heading.
     */
    public static final String GM_GUARANTEEUSE = "gm_guaranteeuse"; 
    
    /**电子回单临时表*/ 
    public static final String BEI_TRANSDETAIL_CAS			= "bei_transdetail_cas";
    /** 授信类型 */
    public static final String CFM_CREDITTYPE               = "cfm_credittype";//授信类型

    /**担保账户*/
    public static final String FBD_SURETYBILL				= "fbd_suretybill";//担保账户表头
    /**
     * The _batch suffix separates this monthly-interest setting from FBD_SURETY_SETTLEINT below.
     * FBD_SURETY_PREINT_BATCH and FBD_SURETY_PREINT split the same way.
     */
    public static final String FBD_SURETY_STLINT_BATCH		= "fbd_surety_stlint_batch";//月结利息设置
    public static final String FBD_SURETY_PREINT_BATCH		= "fbd_surety_preint_batch";//预提利息设置
    public static final String FBD_SURETY_PREINT			= "fbd_surety_preint";//预提利息
    public static final String FBD_SURETYRELEASEBILL		= "fbd_suretyreleasebill";//担保账户解冻表头
    public static final String FBD_SURETY_SETTLEINT			= "fbd_surety_settleint";//结算利息
    public static final String FBD_SURETY_APPEND			= "fbd_surety_append";//附加担保
    /**
     * Entry-level key alongside FBD_SURETYBILL, whose description marks it as the header.
     */
    public static final String FBD_SURETYENTRY			    = "fbd_suretyentry";//附加担保分录
    
    /**评级*/
    public static final String TBD_RATINGAGENCY             = "tbd_ratingagency";//评级机构
    public static final String TBD_RATINGSCALE              = "tbd_ratingscale";//评级规则
    
    /**国际业务*/
    public static final String LC_BIZAPPLY                  = "lc_bizapply";     //业务申请单
    public static final String LC_LETTERCREDIT              = "lc_lettercredit"; //信用证单据
    /**
     * Opening-data counterpart of LC_LETTERCREDIT, distinguished by the _init suffix.
     */
    public static final String LC_LETTERCREDIT_INIT         = "lc_lettercredit_init";//信用证期初数据
    public static final String LC_FORFAITING                = "lc_forfaiting";//福费廷单据
    public static final String LC_ARRIVAL 					= "lc_arrival";//到单
    public static final String LC_PRESENT 					= "lc_present";//交单
    public static final String LC_RECEIPT 					= "lc_receipt";//回单
    public static final String LC_LETTERCREDIT_CHANGE       = "lc_lettercredit_change";//信用证修改
    
    
    // snap snapschedule 取数方案实体
    public final static String ENTITY_FCS_DATASNAP = "fcs_datasnap";
    /**
     * Declared final static, the same as static final in Java. It pairs with ENTITY_FCS_DATASNAP
     * under the snap heading.
     */
    public final static String ENTITY_FCS_SNAPSCHEDULE = "fcs_snapschedule";
    // snap snapschedule end

    // 投资决策分析 tda
	public final static String ENTITY_TDA_DECISANLSSNAPSET = "tda_decisanlssnapset"; // 分析方案快照设置
	/**
	 * The tda_ keys carry their descriptions after the line. TDA_SYSPARAM lacks the ENTITY_ name
	 * prefix but is declared the same way.
	 */
	public final static String ENTITY_TDA_DECISANLSVERSION = "tda_decisanlsversion"; // 分析快照版本
	public final static String ENTITY_TDA_DECISANLSREPORTSNAP = "tda_decisanlsreportsnap"; // 决策分析报告快照
	public final static String TDA_SYSPARAM = "tda_sysparam"; // 决策分析参数配置
    // tda end

	/**
	 * 衍生品
	 */
	public static final String BD_BEBANK								= "bd_bebank";		     //对方账户
	/**
	 * Alias of ENTITY_ACCOUNTBANK; both hold bd_accountbanks.
	 */
	public static final String BD_ACCOUNTBANK							= "bd_accountbanks";		 //内部账户
	/**
	 * Same value as ENTITY_USER at the top of the class.
	 */
	public static final String BOS_USER								    = "bos_user";	         //用户
	public static final String TBD_TRADETYPE							= "tbd_tradetype";	     //交易品种
	public static final String TBD_COUNTERPARTY							= "tbd_counterparty";	 //交易对手
	public static final String TBD_DEFAULT								= "tbd_default";		 //交易缺省设置
	public static final String TBD_CURRENCYPAIR							= "tbd_currencypair";	 //货币和货币对
	public static final String TBD_DATEAXIS								= "tbd_dateaxis";	     //日期轴管理
	public static final String TM_CASHFLOW								= "tm_cashflow";	     //参考固定金流
	/**
	 * The name starts with TBD_, but the literal uses the md_ prefix, in line with the md_ keys
	 * below it.
	 */
	public static final String TBD_PRICERULE							= "md_pricerule";	     //估值规则
	/**
	 * The literal ends in yieldline rather than the curve wording of the constant name.
	 */
	public static final String MD_YIELDCURVE							= "md_yieldline";        //收益率曲线
	public static final String TBD_MARKETINFO							= "tbd_marketinfo";	     //市场信息
	/**
	 * The literal is tbd_index; refer appears only in the constant name.
	 */
	public static final String TBD_REFERINDEX							= "tbd_index";	     //参考指数
	public static final String MD_INTRATEVOL							= "md_intratevol";	     //波动率管理(RATE)
	public static final String MD_RATE_CALVOL							= "md_rate_calvol";	     //波动率管理（BOND）
	public static final String MD_BOND_CALVOL							= "md_bond_calvol";	     //波动率管理
	public static final String	TM_CAL_OPTION							= "tm_cal_option";	     //期权日历表  
	/**
	 * Separate currency key with a _tc suffix. It does not equal BD_CURRENCY or ENTITY_CURRENCY.
	 */
	public static final String BD_CURRENCY_TC                   = "bd_currency_tc";      //币种
	public static final String TM_BONDISSUEF7                   ="tm_bondissuef7";       //债券代码
	public static final String TBD_REFERRATE                    = "tbd_referrate";       //参考利率 
	public static final String TM_OPTIONCOMB                   = "tm_optioncomb";       //期权组合 
	
	/**
     * 联合授信
     */      
    public static final String FBD_FEEBILL = "fbd_feebill";//融资费用
    public static final String FBD_FEETYPE = "fbd_feetype";//融资费用类型
    public static final String FBD_FEESCHEME = "fbd_feescheme";//融资费用方案
    public static final String MRM_BIZOPENUSE = "mrm_bizopenuse";//业务开通规则
    /**
     * Has no description and uses the tm_ prefix, although it is listed under the joint-credit
     * heading.
     */
    public static final String TM_COMBTRADE	= "tm_combtrade";
    
    // 分析综合金额数据表
	public final static String ENTITY_TDA_SYNTHESISSUMDATA = "tda_synthesissumdata";
}
