package kd.tmc.fbp.common.constant;

/**
 * <p>权限点枚举<p>
 *
 */
public class PermItemEnum {

	/**
	 * 新增
	 */
	public static final String ADDNEW = "47156aff000000ac";

	/**
	 * 修改
	 */
	public static final String EDIT = "4715a0df000000ac";

	/**
	 * 查看
	 */
	public static final String QUERY = "47150e89000000ac";

	/**
	 * 删除
	 */
	public static final String DELETE = "4715e1f1000000ac";

	/**
	 * 禁用
	 */
	public static final String DISABLE = "47160c2b000000ac";

	/**
	 * 审核
	 */
	public static final String AUDIT = "47162f66000000ac";

	/**
	 * 反审核
	 */
	public static final String ANTIAUDIT = "47165e8e000000ac";

	/**
	 * 反禁用
	 */
	public static final String ANTIDISABLE = "4730fc5d000000ac";

	/**
	 * 指定桌面提醒
	 */
	public static final String DESKTOP = "4730fc9d000000ac";

	/**
	 * 打印
	 */
	public static final String PRINT = "4730fc9e000000ac";
	
	/**
	 * 提交
	 */
	public static final String SUBMIT = "804f6478000000ac";

	/**
	 * 处置
	 */
	public static final String DISPOSE = "80513207000000ac";

	/**
	 * 转让
	 */
	public static final String ASSIGN = "80513208000000ac";

	/**
	 * 反转让
	 */
	public static final String ANTIASSIGN = "80513209000000ac";

	/**
	 *下载
	 */
	public static final String DOWNLOAD = "4730fc9f000007ae";
	/**
	 *销户
	 */
	public static final String CLOSEACCT = "4730fc9f000011ae";
	/**
	 *反销户
	 */
	public static final String UNCLOSEACCT = "4730fc9f000012ae";

	/**
	 * 导出
	 */
	public static final String EXPORT = "4730fc9f000004ae";
	/**
	 * 导入
	 */
	public static final String IMPORT = "4730fc9f000003ae";
		
	/**
	 * 取消关联账户
	 */
	public static final String QXACCT = "06RJI1HWPBVQ";	
	/**
	 * 冻结账户
	 */
	public static final String FREEZEACCT = "120O/SX=DNXN";	
	/**
	 * 反冻结账户
	 */
	public static final String UNFREEZEACCT = "120O55GY/BZQ";	
	/**
	 * 批量余额查询
	 */
	public static final String BATCHBALANCE = "05LJYNDW1842";
	/**
	 * 主动同步明细 
	 */
	public static final String TRANSDETAIL = "05LK1YF8RIQL";
	/**
	 * 提交BE
	 */
	public static final String COMMITBE = "05LC54T85AXM";
	/**
	 * 同步状态 
	 */
	public static final String SYNCSTATUS = "05LC8MO95/0A";
	/**
	 * 抽回
	 */
	public static final String BITBACK = "05LCA=10BJI9";
	/**
	 * 主动更新推送
	 */
	public static final String UPDATESTATPUSH = "05LBNTL1BH=N";
	/**
	 * 提前还款
	 */
	public static final String REPAY = "05LC/RHB8E=N";
	/**
	 * 实时余额查询
	 */
	public static final String BALANCEONLINEQUERY = "05LM77RNBCDI";
	/**
	 * 余额修正
	 */
	public static final String MODIFYBALANCE = "05LMA0I3DRIH";
	/**
	 * 导入账户交易明细
	 */
	public static final String IMPORTDETAIL = "05LMFL5ALKFM";
	/**
	 * 查看接口日志
	 */
	public static final String SHOWLOG = "05LMJ=LL4KLO";
	
	/**
	 * 生成现金收款单
	 */
	public static final String GENRECBILL = "06V79L92HCIC";
	/**
	 * 生成现金付款单
	 */
	public static final String GENPAYBILL = "06V7DKO=Y6M7";
	/**
	 * 转款上划
	 */
	public static final String TRANSUP = "06V7HB2CL9+9";
	/**
	 * 撤销转款上划
	 */
	public static final String CANCELTRANSUP = "06V7MH3ADHL2";
	/**
	 * 转款下拨
	 */
	public static final String TRANSDOWN = "06V7N7U/O7NT";
	/**
	 * 撤销转款下拨
	 */
	public static final String CANCELTRANSDOWN = "06V7OAIYWON9";
	/**
	 * 银行划扣
	 */
	public static final String BANKWITHHOLDING = "06V7P/NTVL1A";
	/**
	 * 撤销银行划扣
	 */
	public static final String CANCELBANKWITHHOLDING = "06V7PDAPL4WY";
	/**
	 * 单笔清偿
	 */
	public static final String RECERED = "06V7PUQWQO8X";
	/**
	 * 撤销清偿
	 */
	public static final String CANCELRECERED = "06V7QCE9=NAB";
	/**
	 * 账户余额自动变更
	 */
	public static final String AUTOUPDATEAMOUNT = "0C/17+=QLUD+";
	/**
	 * 撤销下拨取消授权
	 */
	public static final String UNTRANSDOWNQX = "04PGNGN13ZLV";
	/**
	 * 撤销上划取消授权
	 */
	public static final String UNTRANSUPQX = "04PGH52CSKRY";
	/**
	 * 执行计划
	 */
	public static final String EXECUTESCHEMA = "0G+VVL9X/YMO";
	/**
	 * 中止执行
	 */
	public static final String STOPEXECUTE = "0G+VYB7GWCQ9";
	/**
	 * 日志
	 */
	public static final String TOSHOWLOG = "0G+W/YNULDAJ";
	
	/**
	 * 背书 0BFLKW0TC2A2
	 */
	public static final String ENDORSE = "0BFLKW0TC2A2";
    /**
     * 贴现 0BFLT785P=1W
     */
	public static final String DISCOUNT = "0BFLT785P=1W";
    /**
         *  代收 0BFLVAT+RY9C
     */
	public static final String COLLECT = "0BFLVAT+RY9C";
    /**
     * 质押 0BFLX=6CXW=P
     */
	public static final String PLEDGE = "0BFLX=6CXW=P";
    /**
     * 解质押 0BFLZ3ZKU6/6
     */
	public static final String RLSEPLEDGE = "0BFLZ3ZKU6/6";
    /**
     * 托收 0BFM16LM0D+U
     */
	public static final String TRUSTEESHIP = "0BFM16LM0D+U";
    /**
     * 解托收 0BFM38YP/NFV
     */
	public static final String RLSETRUSTEESHIP = "0BFM38YP/NFV";
    /**
     * 退票 0BFM5+UMCER+
     */
	public static final String REFUND = "0BFM5+UMCER+";
    /**
     * 兑付 0BFM7==8=DV0
     */
	public static final String PAYOFF = "0BFM7==8=DV0";
    /**
     * 银行放款 1O9VFGWC+CYN
     */
	public static final String BANKLOAN = "1O9VFGWC+CYN";
    /**
     * 委托放款 1O9VX6HARP3G
     */
	public static final String ENTLOAN = "1O9VX6HARP3G";
}
