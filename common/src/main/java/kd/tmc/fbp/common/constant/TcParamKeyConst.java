package kd.tmc.fbp.common.constant;

/**
 * @Description TAM支持的参数（前端入参）
 */
public class TcParamKeyConst {

    /**
     * 交易组织（组）ID
     */
    public static final String TRADE_ORG_ID = "trade_org_id";
    /**
     * 交易组织ID（集合）
     */
    public static final String TRADE_ORG_IDS = "trade_org_ids";
    /**
     * 产品类型
     */
    public static final String PRODUCT_TYPE = "productType";
}
