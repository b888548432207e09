package kd.tmc.fbp.common.helper.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;

/**
 * Forwards calls to the remote bondBizService of the TM app and logs each call.
 */
public class BondBizServiceHelper {

    private static final Log logger = LogFactory.getLog(BondBizServiceHelper.class);

    private final static String SERVICE = "bondBizService";

    /**
     * 获取债券行权价
     * @param bondIssueId : 债券id
     * @param referdate :  交易日期
     * @param priceRuleId : 定价规则ID
     * @param method : 行权价 属性(A-绝对值；P-价格 MR 相对债券面值的比率-优先级 顺序从多到少)
     * @param value : 合约内容中的行权价值
     * @return BigDemical 返回行权价值
     */
    public static BigDecimal getStrikeValue(Long bondIssueId, Date referdate, Long priceRuleId, String method, BigDecimal value){
        // The remote result must be a BigDecimal, or the cast throws ClassCastException.
        return (BigDecimal) invokeBizService("getStrikeValue",bondIssueId,referdate,priceRuleId,method,value);
    }

    /**
     * 返回ATM行权价
     * @param bondIssueId : 债券id
     * @param referdate :  交易日期
     * @param priceRuleId : 定价规则ID
     * @param settledate : 交割日期
     */
    public static Map<String,BigDecimal>  getATMValue(Long bondIssueId, Date referdate, Long priceRuleId, Date settledate) {
        // Unchecked cast; wrong entry types only fail when the map values are read.
        return (Map<String,BigDecimal>) invokeBizService("getATMValue",bondIssueId,referdate,priceRuleId,settledate);
    }

    /**
     * 调用业务服务
     *
     * @param method
     * @param param
     * @return
     */
    private static Object invokeBizService(String method, Object... param) {
        // Parameters and results are logged as JSON at info level around every remote call.
        logger.info(SerializationUtils.toJsonString(param));
        Object result = DispatchServiceHelper.invokeBizService(TmcAppEnum.tc.getValue(), TmcAppEnum.TM.getValue(), SERVICE,
                method, param);
        logger.info(SerializationUtils.toJsonString(result));
        return result;
    }
}
