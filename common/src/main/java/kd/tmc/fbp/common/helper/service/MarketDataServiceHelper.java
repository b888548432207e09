/*
 * Wraps calls to the remote marketDataService for price rules, forex spot and forward quotes,
 * volatilities, yield curves, indexes and reference rates. Every public method passes its
 * arguments to invokeBizService, which logs the arguments and the result as JSON and dispatches by
 * method name through DispatchServiceHelper; the caller then casts the returned Object to the type
 * it expects. The forex quote methods receive a JSON string and parse it into ForexQuoteInfo; like
 * getPriceRule, they turn a non-empty error message into a KDBizException. The single-date index
 * and referRate overloads wrap the date in a one-element set, call the set version and read that
 * date back out of the returned map.
 */
package kd.tmc.fbp.common.helper.service;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.common.bean.tc.BondCalVolInfo;
import kd.tmc.fbp.common.bean.tc.ForexVolInfo;
import kd.tmc.fbp.common.bean.tc.PriceRuleInfo;
import kd.tmc.fbp.common.bean.tc.RateVolInfo;
import kd.tmc.fbp.common.bean.tc.YieldCurveInfo;
import kd.tmc.fbp.common.enums.MarkPriceEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.enums.YieldTypeEnum;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.model.ForexQuoteInfo;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

public class MarketDataServiceHelper {


    private static final Log logger = LogFactory.getLog(MarketDataServiceHelper.class);

    /**
     * Remote service name sent with every call; the method argument selects the operation within
     * it.
     */
    private final static String SERVICE = "marketDataService";

    public static PriceRuleInfo getPriceRule(Long priceRuleId, PriceRuleInfo param) {
        // Delegates with a null view.
        return getPriceRule( null,  priceRuleId,  param);
    }
    /**
     * 返回定价规则信息
     * @param view
     * @param priceRuleId
     * @return
     */
    public static PriceRuleInfo getPriceRule(IFormView view, Long priceRuleId, PriceRuleInfo param) {
         PriceRuleInfo priceRule = (PriceRuleInfo)invokeBizService("priceRule",priceRuleId, param);
        // A non-empty error text from the service becomes a KDBizException with the COMMON code,
        // so callers never receive a rule that carries an error.
        if(EmptyUtil.isNoEmpty(priceRule.getErr())){
           throw new KDBizException(TmcErrorCode.COMMON, priceRule.getErr());
        }
        return priceRule;
    }

    /**
     * 查询即期外汇报价
     * @param view
     * @param forexQuoteId
     * @param forexQuoteParam
     * @return
     */
    public static ForexQuoteInfo querySpotForexQuote(IFormView view, Long forexQuoteId, ForexQuoteInfo forexQuoteParam) {
        try{
            // Only the currency pair from forexQuoteParam is sent, with a null issue time and
            // date, to the same remote method that getForexQuoteInfo uses.
            String result = (String) invokeBizService("getForexQuoteInfo", forexQuoteId, forexQuoteParam.getFxquote(), null, null);
            ForexQuoteInfo info = SerializationUtils.fromJsonString(result, ForexQuoteInfo.class);
            if (EmptyUtil.isNoEmpty(info.getErrMsg())) {
                throw new KDBizException(TmcErrorCode.COMMON, info.getErrMsg());
            }
            return info;
        }catch (Exception e){
            // Any failure, including the KDBizException built from the error message, is shown on
            // the view, and the passed-in forexQuoteParam is returned unchanged. Without a view,
            // the exception propagates to the caller.
            if(view !=null){
                view.showErrorNotification(e.getMessage());
                return forexQuoteParam;
            }else {
                throw e;
            }
        }
    }

    /**
     * 查询即期外汇报价
     * @param forexQuoteId
     * @param forexQuoteParam
     * @return
     */
    public static ForexQuoteInfo querySpotForexQuote(Long forexQuoteId, ForexQuoteInfo forexQuoteParam) {
        return querySpotForexQuote(null, forexQuoteId, forexQuoteParam);
    }

    public static ForexVolInfo callForexVol(IFormView view, Long priceRuleId, ForexVolInfo param){
         // The view is not sent; only the rule id and the volatility parameters reach the service.
         return (ForexVolInfo)invokeBizService("callForexVol",priceRuleId, param);
    }

    /**
     * 获取收益率曲线信息
     * @param yieldCurve
     * @return
     */
    public static YieldCurveInfo yieldCurve(YieldCurveInfo yieldCurve) {
        // Sends the whole YieldCurveInfo as the single argument and expects the same type back.
        return (YieldCurveInfo) invokeBizService("yieldCurve",yieldCurve);
    }
    public static Long yieldCurve(IFormView view, Long priceRuleId, Long marketId, YieldTypeEnum markettype){
        // Uses the same remote method name as yieldCurve(YieldCurveInfo) but sends a rule id, a
        // market id and a yield type, and casts the result to Long.
        return (Long)invokeBizService("yieldCurve",priceRuleId, marketId ,markettype);

    }


    /**
     * 从市场管理查询远期汇率信息
     * @param priceRuleId：定价规则ID
     * @param bCurrency
     * @param tmcurrency
     * @param forwardDate：远期日期
     * @param refDate：参考日期
     * @return Map<String, Object>
     */
    public static Map<String, Object> queryForexForwardQuote(Long priceRuleId, String bCurrency, String tmcurrency,  Date forwardDate, Date refDate) {
        // Forwards all five arguments in order. The returned map is cast without checking its
        // entry types.
        return (Map<String, Object>) invokeBizService("queryForexForwardQuote",priceRuleId, bCurrency,tmcurrency, forwardDate,refDate);
    }


    /**
     * 查询债券波动率
     * @param volId
     * @param bondCalVolInfos
     * @return
     */
    public static BigDecimal[] calVolBondIssue(Long volId, BondCalVolInfo[] bondCalVolInfos){
        // The result is cast to a BigDecimal array; a null result stays null.
        return  (BigDecimal[]) invokeBizService("calVolBondIssue", volId, bondCalVolInfos);
    }

    /**
     * @param view
     * @param rateVolInfo
     * @return
     */
    public static Map<Date, BigDecimal> callRateVol(IFormView view, RateVolInfo rateVolInfo){
        // The view is not sent; only rateVolInfo reaches the service, and the result is read as a
        // date-to-value map.
        return (Map<Date, BigDecimal>) invokeBizService("callRateVol", rateVolInfo);
    }

    public static BigDecimal index(String index, Date quoteDate, MarkPriceEnum markprice) {
        Set<Date> date = new HashSet<>();
        date.add(quoteDate);
        // This overload does not truncate quoteDate, unlike referRate, so a date carrying 10:30 is
        // looked up with exactly that time.
        Map<Date, BigDecimal> referIndex = MarketDataServiceHelper.index(index, date, markprice);
        // Returns null when the service gives no map or the map has no entry for quoteDate.
        if (EmptyUtil.isNoEmpty(referIndex) && !referIndex.isEmpty() && referIndex.containsKey(quoteDate)) {
            return referIndex.get(quoteDate);
        }
        return null;
    }

    /**
     * 获取指数
     */
    public static Map<Date,BigDecimal> index(String index, Set<Date> quoteDate, MarkPriceEnum markprice) {
        // A fixed false is sent as the fourth argument after the index, dates and price type.
        return (Map<Date, BigDecimal>) invokeBizService("index",index, quoteDate,markprice,false);
    }

    public static BigDecimal referRate(String index, Date quoteDate) {
        // Truncating to the start of the day makes the key sent and the key read back the same
        // midnight date.
        quoteDate = DateUtils.truncateDate(quoteDate);
        Set<Date> date = new HashSet<>();
        date.add(quoteDate);
        // Passes false for isReturnEmpty; the overload below lets the caller choose the flag.
        Map<Date, BigDecimal> rate = MarketDataServiceHelper.referRate(index,date,false);
        if (rate != null && rate.containsKey(quoteDate)) {
            return rate.get(quoteDate);
        }else{
            return null;
        }
    }

    public static BigDecimal referRate(String index, Date quoteDate,boolean isReturnEmpty) {
        quoteDate = DateUtils.truncateDate(quoteDate);
        Set<Date> date = new HashSet<>();
        date.add(quoteDate);
        Map<Date, BigDecimal> rate = MarketDataServiceHelper.referRate(index,date,isReturnEmpty);
        if (rate != null && rate.containsKey(quoteDate)) {
            return rate.get(quoteDate);
        }else{
            return null;
        }
    }

    /**
     * 获取参考利率Map
     */
    public static Map<Date,BigDecimal> referRate(String index, Set<Date> quoteDate, boolean isReturnEmpty) {
        // Forwards the index, the date set and the flag unchanged; the result maps each quoted
        // date to its rate.
        return (Map<Date, BigDecimal>) invokeBizService("referRate", index, quoteDate, isReturnEmpty);
    }

    /**
     * 外汇报价
     *
     * @param forexQuoteId
     * @param currencyPair
     * @param issueTime
     * @param dm
     * @return
     */
    public static ForexQuoteInfo getForexQuoteInfo(Long forexQuoteId, String currencyPair, Date issueTime, Date dm) {
        // The service returns a JSON string, which is parsed into ForexQuoteInfo before the error
        // check.
        String result = (String) invokeBizService("getForexQuoteInfo", forexQuoteId, currencyPair, issueTime, dm);
        ForexQuoteInfo info = SerializationUtils.fromJsonString(result, ForexQuoteInfo.class);
        if (EmptyUtil.isNoEmpty(info.getErrMsg())) {
            throw new KDBizException(TmcErrorCode.COMMON, info.getErrMsg());
        }
        return info;
    }

    /**
     * 外汇报价(按发布时间)
     *
     * @param forexQuoteId
     * @param currencyPair
     * @param issueTime
     * @param dm
     * @return
     */
    public static ForexQuoteInfo getForexQuoteInfoWithIssueTime(Long forexQuoteId, String currencyPair, Date issueTime, Date dm) {
        // Uses the same parsing and error handling as getForexQuoteInfo, but calls
        // getForexQuoteInfoWithIssueTime.
        String result = (String) invokeBizService("getForexQuoteInfoWithIssueTime", forexQuoteId, currencyPair, issueTime, dm);
        ForexQuoteInfo info = SerializationUtils.fromJsonString(result, ForexQuoteInfo.class);
        if (EmptyUtil.isNoEmpty(info.getErrMsg())) {
            throw new KDBizException(TmcErrorCode.COMMON, info.getErrMsg());
        }
        return info;
    }

    /**
     * 调用业务服务
     *
     * @param method
     * @param param
     * @return
     */
    private static Object invokeBizService(String method, Object... param) {
        // Logging before and after the call brackets it, so a failure inside dispatch leaves only
        // the argument log line.
        logger.info(JSON.toJSONString(param));
        // The first two arguments pick the target from TmcAppEnum constants; the third and fourth
        // name the service and the method.
        Object result = DispatchServiceHelper.invokeBizService(TmcAppEnum.tc.getValue(), TmcAppEnum.MD.getValue(), SERVICE,
                method, param);
        logger.info(JSON.toJSONString(result));
        return result;
    }


}
