/*
 * Stores and restores report snapshots: per report form it keeps the query parameters and data
 * plug-in, plus the data sets a snapshot run produces and one log record per run.
 * getReportQueryParam rebuilds a run's parameters from its scheme. saveDataSet serialises field
 * names, type names and rows into one Base64 value. createCacheDataSet reverses that for a later
 * query and returns the rows as a cached data set that expires after the configured cache time.
 * getOrgAndOrgViewId, createScheduleLog and saveLog record each run in the schedule log.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.bean.TdaLog;
import kd.tmc.fbp.common.constant.TmcEntityConst;
import kd.tmc.fbp.common.property.TdaSysParamProp;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 报表数据快照帮助类.
 * <ul>
 * <li>查询参数 fcs_datasnap：one record per report form (formid, queryplugin = the data plug-in class,
 * queryparam = the ReportQueryParam serialized to Base64). Its id is the scheme id a snapshot schedule
 * passes (fcs_snapschedule.queryitem).</li>
 * <li>快照数据 tda_decisanlsreportsnap：one record per saved data set (formid, org, batchno, snapdate, data =
 * field names, type names and rows serialized to Base64). It is read back by form, org, snap item (the
 * batch number) and query date: the latest snapshot taken on or before that day.</li>
 * <li>调度日志 fcs_tdalog：one record per run of a schedule set (TdaLog).</li>
 * </ul>
 */
public class SnapDataHelper {

    /**
     * These are the column types a snapshot can be restored as; a stored type name that matches
     * none of them is read back as a string column.
     */
    private static final DataType[] DATA_TYPES = {DataType.StringType, DataType.LongType, DataType.IntegerType,
            DataType.BigDecimalType, DataType.DateType, DataType.BooleanType};

    /**
     * 保存报表查询参数及取数插件
     * @param formId 报表表单标识；为空时不保存
     * @param queryParam 查询参数，轻分析页面为null
     * @param pluginClass 取数插件类名
     * @param isCover true 覆盖表单已保存的参数；false 仅在表单尚无记录时保存
     */
    public static void saveQueryParam(String formId, ReportQueryParam queryParam, String pluginClass, boolean isCover) {
        // With no form id, nothing is loaded or saved.
        if (EmptyUtil.isEmpty(formId)) {
            return;
        }
        DynamicObject saved = TmcDataServiceHelper.loadSingle(TmcEntityConst.ENTITY_FCS_DATASNAP,
                "formid,queryplugin,queryparam", new QFilter[]{new QFilter("formid", "=", formId)});
        // An existing record for the form is left untouched unless isCover is true.
        if (saved != null && !isCover) {
            return;
        }
        if (saved == null) {
            saved = TmcDataServiceHelper.newDynamicObject(TmcEntityConst.ENTITY_FCS_DATASNAP);
            saved.set("formid", formId);
        }
        saved.set("queryplugin", pluginClass);
        // A null parameter clears any saved parameter; otherwise the whole ReportQueryParam is
        // stored as Base64.
        saved.set("queryparam", queryParam == null ? null : SerializationUtils.serializeToBase64(queryParam));
        SaveServiceHelper.save(new DynamicObject[]{saved});
    }

    /**
     * 查询参数转为Map：每个过滤项（字段标识 -> 值），再加上自定义参数（formid、appid、snapItem、batchno...）
     */
    public static Map<String, Object> transQueryParam(ReportQueryParam queryParam) {
        Map<String, Object> param = new HashMap<>();
        // Filter items go in first and custom parameters are added after them, so a custom
        // parameter with the same key replaces the filter value.
        for (FilterItemInfo item : queryParam.getFilter().getFilterItems()) {
            param.put(item.getPropName(), item.getValue());
        }
        param.putAll(queryParam.getCustomParam());
        return param;
    }

    /**
     * 快照调度取数的查询参数：方案（fcs_datasnap 记录 id = schemeId）保存的参数，没有时为空参数；
     * 自定义参数 formid、batchno 为本次的值
     */
    public static ReportQueryParam getReportQueryParam(String formId, String schemeId, String batchNo) throws Exception {
        // Both the form id and the scheme id must match, so a scheme saved for another form yields
        // an empty parameter. schemeId must parse as a long, or a NumberFormatException is thrown.
        DynamicObject scheme = TmcDataServiceHelper.loadSingle(TmcEntityConst.ENTITY_FCS_DATASNAP, "queryparam",
                new QFilter[]{new QFilter("formid", "=", formId), new QFilter("id", "=", Long.valueOf(schemeId))});
        ReportQueryParam queryParam = new ReportQueryParam();
        if (scheme != null && EmptyUtil.isNoEmpty(scheme.getString("queryparam"))) {
            queryParam = (ReportQueryParam) SerializationUtils.deSerializeFromBase64(scheme.getString("queryparam"));
        }
        // These two values are set after the saved parameter is restored, so they replace any
        // formid or batchno stored with it.
        queryParam.getCustomParam().put("formid", formId);
        queryParam.getCustomParam().put("batchno", batchNo);
        return queryParam;
    }

    /**
     * 保存快照数据（读完数据集）
     * @param snapDate 快照时间，null 为当前时间
     */
    public static void saveDataSet(String formId, Long orgId, String batchNo, DataSet dataSet, Date snapDate) {
        // Types are kept by their toString names so that createCacheDataSet can map them back
        // through DATA_TYPES.
        String[] names = dataSet.getRowMeta().getFieldNames();
        String[] types = new String[names.length];
        DataType[] dataTypes = dataSet.getRowMeta().getDataTypes();
        for (int i = 0; i < names.length; i++) {
            types[i] = dataTypes[i].toString();
        }
        List<Object[]> rows = new ArrayList<>();
        // Iterating reads the data set through, and every row is held in memory until the single
        // save call.
        for (Row row : dataSet) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(names[i]);
            }
            rows.add(values);
        }
        DynamicObject snap = TmcDataServiceHelper.newDynamicObject(TmcEntityConst.ENTITY_TDA_DECISANLSREPORTSNAP);
        snap.set("formid", formId);
        snap.set("org", orgId);
        snap.set("batchno", batchNo);
        snap.set("snapdate", snapDate == null ? DateUtils.getCurrentTime() : snapDate);
        // The parts are stored as one Object array in the order names, type names, row list, which
        // is the order createCacheDataSet reads them back.
        snap.set("data", SerializationUtils.serializeToBase64(new Object[]{names, types, rows}));
        SaveServiceHelper.save(new DynamicObject[]{snap});
    }

    /**
     * 读取快照数据：表单、组织、快照项（批次号）相同，快照时间不晚于查询日期当天（查询日期为空时不限）的最新一份
     * @return 左：取数描述；右：快照数据集，无快照时为null
     */
    public static Pair<String, CachedDataSet> createCacheDataSet(String formId, long orgId, String snapItem, Date queryDate) {
        QFilter filter = new QFilter("formid", "=", formId).and("org", "=", orgId).and("batchno", "=", snapItem);
        if (queryDate != null) {
            filter.and("snapdate", "<=", DateUtils.getDataFormat(queryDate, false));
        }
        DynamicObject[] snaps = TmcDataServiceHelper.load(TmcEntityConst.ENTITY_TDA_DECISANLSREPORTSNAP,
                "snapdate,data", filter.toArray(), "snapdate desc");
        // With no snapshot, the right side is null and the left text names the form, org, snap
        // item and query date, so callers must check for null before using the data set.
        if (snaps.length == 0) {
            return Pair.of(ResManager.loadKDString("无快照数据：表单 %s，组织 %s，快照项 %s，查询日期 %s", "SnapDataHelper_0",
                    "tmc-fbp-common", formId, orgId, snapItem, queryDate), null);
        }
        Object[] content = (Object[]) SerializationUtils.deSerializeFromBase64(snaps[0].getString("data"));
        String[] names = (String[]) content[0];
        String[] types = (String[]) content[1];
        DataType[] dataTypes = new DataType[types.length];
        for (int i = 0; i < types.length; i++) {
            // Each column starts as a string type and is replaced by the DATA_TYPES entry whose
            // name matches the stored type name.
            dataTypes[i] = DataType.StringType;
            for (DataType type : DATA_TYPES) {
                if (type.toString().equals(types[i])) {
                    dataTypes[i] = type;
                }
            }
        }
        DataSetBuilder builder = Algo.create("snapDataSet").createDataSetBuilder(new RowMeta(names, dataTypes));
        // Rows are appended in their stored order; the cast relies on saveDataSet having stored a
        // List of Object arrays in the third slot.
        for (Object[] row : (List<Object[]>) content[2]) {
            builder.append(row);
        }
        // The cached data set times out after getSnapCacheTime milliseconds.
        CacheHint hint = new CacheHint();
        hint.setTimeout(getSnapCacheTime());
        Date snapDate = snaps[0].getDate("snapdate");
        return Pair.of(ResManager.loadKDString("快照数据：表单 %s，组织 %s，快照项 %s，快照时间 %s", "SnapDataHelper_1",
                "tmc-fbp-common", formId, orgId, snapItem, DateUtils.formatString(snapDate, "yyyy-MM-dd HH:mm:ss")),
                builder.build().cache(hint));
    }

    /**
     * 过滤条件中的组织和组织视图id（属性 "org" / "orgview"，各一个QFilter），没有时为0
     */
    public static Pair<Long, Long> getOrgAndOrgViewId(QFilter[] filters) {
        long orgId = 0L;
        long orgViewId = 0L;
        for (QFilter filter : filters) {
            // Only filters whose property is exactly org or orgview are read, and their values
            // must be Numbers. A later filter on the same property overwrites an earlier one.
            if ("org".equals(filter.getProperty())) {
                orgId = ((Number) filter.getValue()).longValue();
            } else if ("orgview".equals(filter.getProperty())) {
                orgViewId = ((Number) filter.getValue()).longValue();
            }
        }
        return Pair.of(orgId, orgViewId);
    }

    /**
     * 快照数据集缓存时间（毫秒）：决策分析参数 cachetime，单位分钟
     */
    public static long getSnapCacheTime() {
        Long minutes = SysParamHelper.getSysParamValue(TdaSysParamProp.CACHE_TIME, Long.class);
        // Converts minutes to milliseconds; for example, 30 gives 30 * 60 * 1000 = 1,800,000.
        return minutes * 60L * 1000L;
    }

    /**
     * 快照调度日志：表单、批次、组织及组织视图
     */
    public static TdaLog createScheduleLog(String formId, DynamicObject scheduleSet, String batchNo, Pair<Long, Long> orgAndOrgView) {
        // Only the form, batch, org and org view are filled here; the exception, cost time and
        // description stay unset unless the caller sets them before saveLog.
        TdaLog log = new TdaLog();
        log.setFormId(formId);
        log.setBatchNo(batchNo);
        log.setOrgId(orgAndOrgView.getLeft());
        log.setOrgViewId(orgAndOrgView.getRight());
        return log;
    }

    /**
     * 保存调度日志（fcs_tdalog）
     */
    public static void saveLog(TdaLog log) {
        DynamicObject record = TmcDataServiceHelper.newDynamicObject(TmcEntityConst.FCS_TDALOG);
        record.set("formid", log.getFormId());
        record.set("batchno", log.getBatchNo());
        record.set("org", log.getOrgId());
        record.set("orgview", log.getOrgViewId());
        record.set("exception", log.getException());
        record.set("costtime", log.getCosttime());
        record.set("description", log.getDesc());
        // The creation time is the moment of saving, not the start of the run.
        record.set("createtime", DateUtils.getCurrentTime());
        SaveServiceHelper.save(new DynamicObject[]{record});
    }
}
