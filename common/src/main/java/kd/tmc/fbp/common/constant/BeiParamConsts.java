/*
 * Holds the string keys bei001 to bei013 (there is no bei005) under which parameters are read, the
 * allowed values of the bei003 and bei010 parameters, and two integer codes.
 */
package kd.tmc.fbp.common.constant;

/**
 * The value sets of different parameters overlap: BEI_003_12H and BEI_010_0 are both "0", so a
 * value has meaning only together with the key it was read under.
 */
public class BeiParamConsts {

	/**
	 * BIZ_COMMITBE and BANK_COMMITBE are the distinct ints 0 and 1, so any comparison against them
	 * must use these numbers.
	 */
	public static final int BIZ_COMMITBE = 0;
	
	public static final int BANK_COMMITBE = 1;
	
	/**
	 * 协同渠道：渠道id。
	 */
	public static final String BEI001 = "bei001";
	
	/**
	 * 协同渠道：渠道方式。
	 */
	public static final String BEI002 = "bei002";
	
	/**
	 * 协同渠道：协同时间控制规则。
	 */
	public static final String BEI003 = "bei003";
	
	/**
	 * 人行协同：接口id。
	 */
	public static final String BEI004 = "bei004";
	
	/**
	 * 工商企业信用码。
	 */
	public static final String BEI006 = "bei006";
	
	/**
	 * 工商企业信用码编号。
	 */
	public static final String BEI007 = "bei007";
	
	/**
	 * 本地金融机构编码。
	 */
	public static final String BEI008 = "bei008";
	
	/**
	 * 账户交易明细默认枚举值。
	 */
	public static final String BEI009 = "bei009";
	
	/**
	 * bei010:日初余额是否比人行少删除数据。
	 */
	public static final String BEI010 = "bei010";
	
	/**
	 * 上报接口-大额融资融券登记t.
	 */
	public static final String BEI011 = "bei011";
	
	/**
	 * bei012:日终余额是否比人行少删除数据。
	 */
	public static final String BEI012 = "bei012";
	
	/**
	 * BEI013:是否同步对账2.0对账日志。
	 */
	public static final String BEI013 = "bei013";
	
	/**
	 * 协同渠道：协同时间控制规则-12小时。
	 */
	public static final String BEI_003_12H = "0";
	
	/**
	 * 协同渠道：协同时间控制规则-4小时。
	 */
	public static final String BEI_003_4H = "1";
	
	/**
	 * 协同渠道：协同时间控制规则-1小时。
	 */
	public static final String BEI_003_1H = "2";
	
	/**
	 * 协同渠道：协同时间控制规则-自定义。
	 */
	public static final String BEI_003_CUSTOM = "custom";
	
	/**
	 * 协同渠道：协同时间控制规则-不控制。
	 */
	public static final String BEI_003_NOCONTROL = "nocontrol";
	
	/**
	 * bei010参数值：比人行少删数据。
	 */
	public static final String BEI_010_0 = "0";
	
	/**
	 * bei010参数值：比人行多删数据。
	 */
	public static final String BEI_010_1 = "1";
	
}
