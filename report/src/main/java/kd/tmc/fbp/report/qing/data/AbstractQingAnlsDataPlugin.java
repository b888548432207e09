/*
 * Serves Qing analysis pages and also acts as a data source for report snapshots. getData reads
 * the filter JSON cached under "qFilter" (written by setFilterParameter), lets subclasses adjust
 * it, and reads either snapshot data or live data. Live results are cached under the page id, so a
 * later page is cut from that cache instead of querying again. The column list comes from
 * getColumnItems, possibly replaced through the extension point, and fixes the order of the meta
 * fields, the data index and every row. The snapshot entry points data and execute build query
 * parameters from a scheme and pass through the same getDataSetResult path.
 */
package kd.tmc.fbp.report.qing.data;

import com.alibaba.fastjson.JSON;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoException;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.qing.EntryEntity;
import kd.bos.entity.qing.Field;
import kd.bos.entity.qing.IQingDataProvider;
import kd.bos.entity.qing.QingData;
import kd.bos.entity.qing.QingFieldType;
import kd.bos.entity.qing.QingMeta;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.sdk.tmc.fbp.extpoint.IQingReportSDKService;
import kd.tmc.fbp.common.enums.RptDateRangeEnum;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.fbp.common.helper.SysParamHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public abstract class AbstractQingAnlsDataPlugin extends AbstractFormPlugin implements IQingDataProvider, IDataSnapExecute {

    private static final Log logger = LogFactory.getLog(AbstractQingAnlsDataPlugin.class);

    /**
     * Column key that receives a running row counter instead of a value from the dataset.
     */
    protected static final String QING_SORT = "qingsort";

    @Override
    public QingData getData(String qingPageId, int start, int limit) {
        IFormView view = SessionManager.getCurrent().getViewNoPlugin(qingPageId);
        SnapDataHelper.saveQueryParam(view.getFormShowParameter().getFormId(), null, this.getClass().getName(), false);
        QingData qingData = new QingData();
        // The data index maps each column key to its position, which matches the slot order used
        // for the row arrays below.
        qingData.setDataindex(createDataIndex());
        String filterstr = this.getPageCache().get("qFilter");

        List<Object[]> data = new LinkedList<>();
        // With no cached filter, the result is an empty row list and no query runs.
        if (!EmptyUtil.isEmpty(filterstr)) {
            // The cached string is the JSON form of the filter map. initSnapParam may replace or
            // adjust it before it is used.
            Map<String,Object> filterParam = JSON.parseObject(filterstr, Map.class); // 获得查询过滤条件
            filterParam = initSnapParam(filterParam);
            // 获取快照项状态
            String snapItem = null;
            if (filterParam.containsKey("snapItem")) {
                snapItem = (String) filterParam.get("snapItem");
            }
            // The start passed in is reduced by one before use. So a start of 1 becomes 0, which
            // queryDataSet treats as the first page and uses to rebuild the cache.
            DataSet ds = getQueryDataSet(qingPageId, filterParam, snapItem, start - 1, limit);
            if (!EmptyUtil.isEmpty(ds) && ds.hasNext()) {
                Iterator<Row> it = ds.iterator();
                // The counter restarts at 0 on each call, so it numbers rows within this page
                // only.
                int sort = 0;
                // Each column entry holds key, display name, Qing field type number and hide flag,
                // in the order createField reads them.
                List<Object[]> columns = this.getAllColumnItems(); // 钩子获取列信息
                while (it.hasNext()) {
                    Row rs = it.next();
                    Object[] row = new Object[columns.size()];
                    for (int index = 0; index < columns.size(); index++) {
                        Object[] column = columns.get(index); // 确认每一列对应的值
                        String filed = (String) column[0];
                        if (QING_SORT.equals(filed)) {
                            row[index] = sort++;
                        } else {
                            Object value = rs.get(filed);
                            // Non-null values in Date-typed columns are sent as epoch
                            // milliseconds; null dates stay null.
                            if (value != null && QingFieldType.Date.toNumber() == (Integer) column[2]) {
                                Date date = (Date) rs.get(filed);
                                value = date.getTime();
                            }
                            // The hook runs after the date conversion, so an override sees
                            // milliseconds for date columns.
                            value = translateCellDisplay(filed, value, rs);
                            row[index] = value;
                        }
                    }
                    // This hook gets the columns and the source row, but not the built array, so
                    // it cannot change the slots just filled.
                    dealRowOtherValue(columns, rs); // 行上其他值处理
                    data.add(row);
                }
            }
        }
        qingData.setRows(data);
        return qingData;
    }
    protected DataSet getQueryDataSet(String qingPageId, Map<String, Object> filterParam, String snapItem, int start, int limit) {
        // The snapshot path is used only when a snapshot item is given and the "isusesnap" system
        // parameter is true; otherwise the live query runs.
        boolean isUseSnap = SysParamHelper.getSysParamValue("isusesnap", Boolean.class);
        if(!EmptyUtil.isEmpty(snapItem) && isUseSnap) { // 查询快照数据集
            logger.info("-----------执行报表快照数据查询-----------");
            String formid = this.getView().getFormShowParameter().getFormId();
            // querySnapDataSet itself falls back to the live query when no snapshot data is found.
            return  querySnapDataSet(formid, qingPageId, filterParam, snapItem, start, limit);
        }
        logger.info("-----------执行实时表数据查询-----------");
        return  queryDataSet(qingPageId, filterParam, start, limit);
    }
    /**
     * 查询报表数据集
     * @param filterParam 查询过滤条件
     * @param start 开始条
     * @param limit 每页大小
     * @return
     */
    protected DataSet queryDataSet(String qingPageId, Map<String, Object> filterParam, int start, int limit) {
        CachedDataSet ds;
        // A start of 0 always rebuilds the cache. Later pages reuse the cache held under
        // qingPageId, and rebuild it only when the lookup throws AlgoException.
        if(start == 0) {
            ds = createCachedDataSet(qingPageId, filterParam);
        } else {
            try {
                ds = Algo.getCacheDataSet(qingPageId);
            } catch (AlgoException e) {
                ds = createCachedDataSet(qingPageId, filterParam);
            }
        }

        // A start and limit of 0 together return the whole cached result as one DataSet.
        if(start == 0 && limit == 0) {
            return ds.toDataSet(Algo.create("tmcQingAnlsDataSet"), false);
        }

        DataSetBuilder dataSetBuilder = Algo.create("tmcQingAnlsDataSet")
                .createDataSetBuilder(ds.getRowMeta());
        // Otherwise, only the requested window of cached rows is copied into a new DataSet with
        // the same row meta.
        List<Row> dsList = ds.getList(start, limit);
        // An empty window is taken as the end of the data, so the cache is closed. The returned
        // set still has the row meta but no rows.
        if(EmptyUtil.isEmpty(dsList)) {
            ds.close();
        }
        for(Row row : dsList) {
            dataSetBuilder.append(row);
        }

        return dataSetBuilder.build();
    }


    /**
     * 创建缓存数据集
     * @param qingPageId
     * @param filterParam
     * @return
     */
    private CachedDataSet createCachedDataSet(String qingPageId, Map<String, Object> filterParam) {
        // The raw result passes through the extension point before it is cached.
        DataSet dataSet = this.getDataSetResult(filterParam); // 获取查询结果数据集
        // 数据集缓存设置
        CacheHint hint = new CacheHint();
        hint.setTimeout(SnapDataHelper.getSnapCacheTime());
        hint.setCacheId(qingPageId);
        // Any earlier cache under this id is closed first. If there is none, the lookup throws and
        // the exception is only logged.
        try {
            CachedDataSet cacheDataSet = Algo.getCacheDataSet(qingPageId);
            cacheDataSet.close();
        } catch (Exception e) {
            logger.info("cacheDataSet is close");
        }
        return dataSet.cache(hint);
    }

    /**
     * @return 创建列资源索引
     */
    protected Map<String, Integer> createDataIndex() {
        // If two columns share a key, the later position overwrites the earlier one in the index.
        List<Object[]> columnItems = this.getAllColumnItems(); // 获取列信息
        int presize = columnItems.size();
        Map<String, Integer> index = new HashMap<>(presize);
        for (int k = 0; k < presize; k++) {
            Object[] column = columnItems.get(k);
            index.put((String) column[0], k);
        }
        return index;
    }

    @Override
    public QingMeta getMeta(String qingPageId) {
        // The meta holds one entity, named after the model's entity with getFieldPK as its key
        // field, plus one field per column in column order.
        return createColumnItems();
    }

    /**
     * @return 创建列信息
     */
    private QingMeta createColumnItems() {
        QingMeta qingMeta = new QingMeta();
        qingMeta.addEntryEntity(createEntityMetas());
        for (Object[] column : this.getAllColumnItems()) {
            qingMeta.addColumn(createField((String) column[0], (String) column[1], (Integer) column[2], (Boolean) column[3]));
        }
        return qingMeta;
    }

    protected EntryEntity createEntityMetas() {
        EntryEntity entity = new EntryEntity();
        entity.setKey(this.getEntityName());
        entity.setName(new LocaleString(this.getEntityName()));
        entity.setPkFieldName(this.getFieldPK());
        return entity;
    }

    private Field createField(String key, String name, int fieldType, boolean hide) {
        Field field = new Field();
        field.setEntity(this.getEntityName());
        field.setKey(key);
        field.setName(new LocaleString(name));
        field.setFieldType(fieldType);
        field.setHide(hide);
        return field;
    }

    /**
     * Non-custom ranges end tomorrow (today plus one day), and the start is tomorrow shifted back.
     * For example, the six-month range starts six months before tomorrow, then passes through
     * DateUtils.getDataFormat with true. A range value that matches no case leaves the start equal
     * to the end before formatting.
     */
    protected Map getQueryDate() {
        Map<String,Object> paramMap = new HashMap<>();
        String dateRange = (String)this.getModel().getValue("dateranges");
        if (!RptDateRangeEnum.CUSTOM.getValue().equals(dateRange)) {
            Date endDate = DateUtils.getNextDay(DateUtils.getCurrentDate(),1);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            if (RptDateRangeEnum.THISMONTH.getValue().equals(dateRange)) {
                calendar.add(Calendar.MONTH, -1);
            } else if (RptDateRangeEnum.THISQUARTER.getValue().equals(dateRange)) {
                calendar.add(Calendar.MONTH, -3);
            } else if (RptDateRangeEnum.SIXMONTH.getValue().equals(dateRange)) {
                calendar.add(Calendar.MONTH, -6);
            } else if (RptDateRangeEnum.ONEYEAR.getValue().equals(dateRange)) {
                calendar.add(Calendar.YEAR, -1);
            } else if (RptDateRangeEnum.TWOYEAR.getValue().equals(dateRange)) {
                calendar.add(Calendar.YEAR, -2);
            } else if (RptDateRangeEnum.THREEYEAR.getValue().equals(dateRange)) {
                calendar.add(Calendar.YEAR, -3);
            }
            Date beginDate = DateUtils.getDataFormat(calendar.getTime(),true);
            paramMap.put("startdate",beginDate);
            paramMap.put("enddate",endDate);
        } else {
            // For CUSTOM, start and end are the dates chosen in the picker.
            Date beginDate = (Date)this.getModel().getValue("dateranges_startdate");
            Date endDate = (Date)this.getModel().getValue("dateranges_enddate");
            paramMap.put("startdate",beginDate);
            paramMap.put("enddate",endDate);
        }
        return paramMap;
    }



    /**
     * @return 获取列信息
     */
    protected List<Object[]> getAllColumnItems() {
        // An extension may replace the columns, and only a non-empty first result is taken. This
        // method is called separately by the data index, the meta and the row loop, so a
        // replacement must return the same list each time or indexes and rows disagree.
        PluginProxy<IQingReportSDKService> pluginProxy = PluginProxy.create(IQingReportSDKService.class,
                "kd.sdk.tmc.fbp.extpoint.IQingReportSDKService");
        List<List<Object[]>> lists = pluginProxy.callReplace(
                (service) -> service.reBuildQingColumnItems(this.getClass().getName(), getColumnItems()));
        if (EmptyUtil.isNoEmpty(lists) && lists.size() > 0 && EmptyUtil.isNoEmpty(lists.get(0))) {
            return lists.get(0);
        }
        return getColumnItems();
    }

    /**
     * @return 获取查询结果数据集
     */
    protected DataSet getDataSetResult(Map<String,Object> paramMap) {
        DataSet dataSet = getDataSet(paramMap);
        PluginProxy<IQingReportSDKService> pluginProxy = PluginProxy.create(IQingReportSDKService.class,
                "kd.sdk.tmc.fbp.extpoint.IQingReportSDKService");
        // A final copy is needed because the lambda can only capture an effectively final
        // variable. The subclass result and the filter map are offered to the extension, and a
        // non-empty first result replaces the set.
        DataSet finalDataSet = dataSet;
        List<DataSet> dataSetList = pluginProxy.callReplace(
                (service) -> service.reBuildQingDataSet(this.getClass().getName(), finalDataSet, paramMap));
        if (EmptyUtil.isNoEmpty(dataSetList) && dataSetList.size() > 0 && EmptyUtil.isNoEmpty(dataSetList.get(0))) {
            dataSet = dataSetList.get(0);
        }
        return dataSet;
    }

    /**
     * @return 获取子类定义表头列信息
     */
    protected abstract List<Object[]> getColumnItems();

    /**
     * 获取字数据集查询结果 子类实现
     */
    protected abstract DataSet getDataSet(Map<String,Object> paramMap);

    /**
     * 初始化快照参数 默认不做任何处理 子类覆盖处理
     * @param paramMap
     * @return
     */
    protected Map initSnapParam(Map<String, Object> paramMap) {
        // The default returns the map unchanged; getData uses whatever map is returned.
        return paramMap;
    }

    /**
     * 单元格内容转换
     *
     * @param field 查询字段
     * @param value 单元格原值
     * @param rs
     */
    protected Object translateCellDisplay(String field, Object value, Row rs) {
        return value;
    }

    /**
     * 封装插入到每行数据后面的其他的值
     *
     * @param columns
     * @param rs
     */
    protected void dealRowOtherValue(List<Object[]> columns, Row rs) {
        // do nothing
    }

    /**
     * @return 获取实体名称
     */
    protected String getEntityName() {
        // The model's entity type name serves as the Qing entity key, as its display name and as
        // the entity of every field.
        return this.getModel().getDataEntityType().getName();
    }

    /**
     * @return 获取实体主键字段名称
     */
    protected String getFieldPK() {
        return "id";
    }

    /**
     * 获取查询过滤条件
     *
     * @return
     */
    public String getFilterParameter() {
        // Reads the same page-cache key that getData parses.
        return this.getPageCache().get("qFilter");
    }

    /**
     * 设置查询过滤条件
     */
    public void setFilterParameter(String filterParameter) {
        this.getPageCache().put("qFilter", filterParameter);
    }


    @Override
    public DataSet data(String formid, String schemeid, QFilter[] filters) throws Exception {
        // Builds the query parameters from the form and scheme with the batch value "query" and
        // applies the snapshot filters through setFilter. It then runs the extended dataset path
        // and returns the result without saving it.
        logger.info("-----------数据快照取数接口 formid="+formid+"; schemeid="+schemeid);
        ReportQueryParam param = getQueryParam(formid, schemeid, "query");

        param = setFilter(param, filters);

        DataSet ds = this.getDataSetResult(SnapDataHelper.transQueryParam(param));
        logger.info("-----------数据快照取数接口结束 formid="+formid+"; schemeid="+schemeid);
        return ds;
    }

    @Override
    public void execute(String formid, String schemeid, QFilter[] filters, String batchno) throws Exception {
        logger.info("-----------数据快照取数接口 formid="+formid+"; schemeid="+schemeid+"; batchno=" + batchno);
        ReportQueryParam param = getQueryParam(formid, schemeid, batchno);

        param = setFilter(param, filters);

        DataSet ds = this.getDataSetResult(SnapDataHelper.transQueryParam(param));

        // The "org" filter item must hold a DynamicObject; its id is the org under which the
        // snapshot is saved with this batch number.
        Long orgId = ((DynamicObject)param.getFilter().getFilterItem("org").getValue()).getLong("id");
        // 保存快照数据
        SnapDataHelper.saveDataSet(formid, orgId, batchno, ds, null);
        logger.info("-----------数据快照取数接口结束 formid="+formid+"; schemeid="+schemeid+"; batchno=" + batchno);
    }

    /**
     * 获取查询参数
     */
    protected ReportQueryParam getQueryParam(String formid, String schemeid, String batchno) throws Exception{
        return SnapDataHelper.getReportQueryParam(formid, schemeid, batchno);
    }

    /**
     * 快照参数设定
     * @param param 正常取数组建的表单过滤条件参数
     * @param filters 快照取数组建的表单过滤条件参数
     * @return
     */
    protected ReportQueryParam setFilter(ReportQueryParam param, QFilter[] filters) {
        // 子类覆盖
        return param;
    }


    /**
     * 报表快照数据查询
     * @param qingPageId
     * @param filterParam
     * @param snapItem
     * @param start
     * @param limit
     * @return
     */
    public DataSet querySnapDataSet(String formid, String qingPageId, Map<String, Object> filterParam, String snapItem, int start, int limit) {
        long beginTime = System.currentTimeMillis();
        logger.info("-----------formid:" + formid + ";  start:" + start + ";  limit-----------");
        // 获取快照数据集
        DynamicObject org1 = null;
        Date queryDate = null;
        // Both org and query date are optional. A missing org is passed to the snapshot lookup as
        // id 0.
        if (filterParam.containsKey("org")) {
            org1 = (DynamicObject) filterParam.get("org");
        }
        if (filterParam.containsKey("querydate")) {
            queryDate = (Date) filterParam.get("querydate");
        }
        Pair<String, CachedDataSet> cacheData = SnapDataHelper.createCacheDataSet(formid, org1 != null ? org1.getLong("id") : 0L, snapItem, queryDate);
        CachedDataSet ds = cacheData.getRight(); // 快照数据集
        // The left side of the pair is a description for addTdaLogDesc, which does nothing unless
        // a subclass overrides it.
        addTdaLogDesc(cacheData.getLeft());
        // With no snapshot data, the same paging goes through the live query and its cache.
        if(EmptyUtil.isEmpty(ds)) { // 快照数据为空，实时表查询
            return queryDataSet(qingPageId, filterParam, start, limit);
        }

        DataSet snapDs = filterSnapDataSet(qingPageId, ds, start, limit);
        long endTime = System.currentTimeMillis();
        logger.info("-----------formid:"+ formid +"; start:" + start + "; limit" + limit +"; 耗时："+(endTime-beginTime)+"ms-----------");
        return snapDs;
    }

    protected void addTdaLogDesc(String desc) {
        // 补充tda取数日志描述
    }

    protected DataSet filterSnapDataSet(String qingPageId, CachedDataSet snapDs, int start, int limit) {
        // The whole snapshot is converted and then cut to the window from start of at most limit
        // rows; the snapshot cache is not closed here.
        DataSet ds =  snapDs.toDataSet(Algo.create("filterSnapDataSet"), false);
        return ds.limit(start, limit);
    }
}
