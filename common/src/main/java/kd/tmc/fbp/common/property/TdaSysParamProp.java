/*
 * Names the Tda system parameters, which cover snapshot, cache, thread-pool, settlement,
 * transaction-detail threshold and logging settings. It also gathers every one of these keys into
 * PROP_LIST, so code can handle them as one set.
 */
package kd.tmc.fbp.common.property;

import java.util.Arrays;
import java.util.List;

/**
 * PROP_LIST refers to constants declared below it. Writing them as qualified names makes that
 * forward reference legal, and each is a compile-time constant, so no entry is null. Arrays.asList
 * returns a fixed-size list: add or remove throws UnsupportedOperationException, but set can still
 * replace an entry despite final.
 */
public class TdaSysParamProp {

    /**
     * 动态属性
     */
    public static final List<String> PROP_LIST = Arrays.asList(TdaSysParamProp.IS_USE_SNAP, TdaSysParamProp.CACHE_TIME, TdaSysParamProp.SNAP_LEVEL, TdaSysParamProp.ORG_BATCH_COUNT, TdaSysParamProp.CORE_THREAD_COUNT, TdaSysParamProp.MAX_THREAD_COUNT, TdaSysParamProp.IS_QUERY_DATA_CACHE, TdaSysParamProp.CACHE_MAX_DATA_SIZE, TdaSysParamProp.QUERY_DATA_CACHE_TIME, TdaSysParamProp.IS_OPEN_SETTLE, TdaSysParamProp.TRANS_DETAIL_THRESHOLD, TdaSysParamProp.IS_TDA_LOG_ENABLE);

    /**
     * 是否使用快照
     */
    public static final String IS_USE_SNAP = "isusesnap";

    /**
     * 缓存时间
     */
    public static final String CACHE_TIME = "cachetime";

    /**
     * 快照级别
     */
    public static final String SNAP_LEVEL = "snaplevel";

    /**
     * 每线程直联账户检查个数
     */
    public static final String ORG_BATCH_COUNT = "orgbatchcount";

    /**
     * 初始核心线程池
     */
    public static final String CORE_THREAD_COUNT = "corethreadcount";
    /**
     * 最大线程池
     */
    public static final String MAX_THREAD_COUNT = "maxthreadcount";
    /**
     * 是否开启查询数据缓存
     */
    public static final String IS_QUERY_DATA_CACHE = "isquerydatacache";
    /**
     * 缓存数据大小最大值
     */
    public static final String CACHE_MAX_DATA_SIZE = "cachemaxdatasize";
    /**
     * 查询数据缓存时间
     */
    public static final String QUERY_DATA_CACHE_TIME = "querydatacachetime";

    /**
     * 是否开启收款服务费，抵扣结算中心直联账户余额不足提现部分
     */
    public static final String IS_OPEN_SETTLE  = "isopensettle";

    /**
     * 交易明细同步大小阈值
     */
    public static final String TRANS_DETAIL_THRESHOLD = "transdetailthreshold";

    /**
     * Last of the twelve keys, all of which appear in PROP_LIST. A key added later is left out of
     * the list unless it is also appended there.
     */
    public static final String IS_TDA_LOG_ENABLE = "istdalogenable";
}
