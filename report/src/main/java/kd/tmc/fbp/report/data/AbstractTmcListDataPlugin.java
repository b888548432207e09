/*
 * Serves report list data either from a stored snapshot or from a live query, and also feeds the
 * snapshot store. query converts and saves the report parameters, then getQueryDataSet picks
 * snapshot or real-time data. Real-time data comes from the subclass query(ReportQueryParam) and
 * may be replaced by INormalReportSDKService extensions. The IDataSnapExecute methods data,
 * execute and getDataSet reuse that path to fetch, store and read snapshots. The remaining methods
 * are DataSet helpers for left joins, pivoting values into count columns, subtotal and total rows
 * marked by the sumlevel column, and tree roll-ups.
 */
package kd.tmc.fbp.report.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.sdk.tmc.fbp.extpoint.INormalReportSDKService;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Subclasses supply data by overriding query(ReportQueryParam) and may override the protected
 * hooks for parameter conversion, snapshot choice and filter handling.
 */
public abstract class AbstractTmcListDataPlugin extends AbstractReportListDataPlugin implements IDataSnapExecute {
    private static final Log logger = LogFactory.getLog(AbstractTmcListDataPlugin.class);
    /**
     * 汇总级别列  0:明细 1:小计 2:合计
     */
    protected String sumField = "sumlevel";

    /**
     * The converted parameter map supplies formid and an optional snapItem. A missing or empty
     * snapItem stays null, so getQueryDataSet takes the real-time path. The parameters are saved
     * through SnapDataHelper before any data is fetched.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object o) throws Throwable {
        String snapItem = null;
        Map<String, Object> filterParam = transQueryParam(queryParam);
        if (filterParam.containsKey("snapItem") && EmptyUtil.isNoEmpty(filterParam.get("snapItem"))) {
            snapItem = (String) filterParam.get("snapItem");
        }
        String formid = (String) filterParam.get("formid");
        SnapDataHelper.saveQueryParam(formid, queryParam, this.getClass().getName(), false);
        return this.getQueryDataSet(formid, queryParam, snapItem);
    }

    /**
     * 获取查询数据
     *
     * @param formid
     * @param queryParam
     * @param snapItem
     * @return
     */
    protected DataSet getQueryDataSet(String formid, ReportQueryParam queryParam, String snapItem) {
        // The source is chosen by isUseDataSnap, which subclasses may override. By default any
        // non-empty snapItem selects snapshot data, and otherwise queryRealTimeDataSet runs the
        // subclass query.
        DataSet dataSet;
        //有快照数据，取快照数据
        if (this.isUseDataSnap(snapItem)) {
            logger.info("-----------执行报表快照数据查询-----------");
            dataSet = this.querySnapDataSet(formid, queryParam, snapItem);
        } else {
            logger.info("-----------执行实时表数据查询-----------");
            dataSet = this.queryRealTimeDataSet(queryParam);
        }

        return dataSet;
    }

    /**
     * 是否启用快照数据
     *
     * @param snapItem
     * @return
     */
    protected boolean isUseDataSnap(String snapItem) {
        return EmptyUtil.isNoEmpty(snapItem);
    }

    /**
     * 查询快照数据集
     *
     * @param formid
     * @param queryParam
     * @param snapItem
     * @return
     */
    public DataSet querySnapDataSet(String formid, ReportQueryParam queryParam, String snapItem) {
        // Timing covers only the snapshot read. When the cached set is empty the method falls back
        // to the real-time query and logs no elapsed time.
        long beginTime = System.currentTimeMillis();
        logger.info("-----------formid:" + formid + "-----------");
        CachedDataSet ds = this.queryShowSnapDataSet(formid, queryParam, snapItem);
        if (EmptyUtil.isEmpty(ds)) {
            return this.queryRealTimeDataSet(queryParam);
        }
        long endTime = System.currentTimeMillis();
        logger.info("-----------formid:" + formid + "; 耗时：" + (endTime - beginTime) + "ms-----------");
        // The cached rows are turned back into a regular DataSet on a new Algo context, so callers
        // can filter and join it like real-time data.
        return ds.toDataSet(Algo.create("filterSnapDataSet"), false);
    }


    /**
     * @param formid
     * @param queryParam
     * @param snapItem
     * @return
     */
    protected CachedDataSet queryShowSnapDataSet(String formid, ReportQueryParam queryParam, String snapItem) {
        //查询快照数据集
        Map<String, Object> param = this.transQueryParam(queryParam);
        // Org and query date come from the converted parameters. Without an org the snapshot is
        // looked up with org id 0, and querydate may stay null. Only the right side of the
        // returned pair is used.
        DynamicObject org = null;
        Date queryDate = null;
        if (param.containsKey("org")) {
            org = (DynamicObject) param.get("org");
        }
        if (param.containsKey("querydate")) {
            queryDate = (Date) param.get("querydate");
        }
        return SnapDataHelper.createCacheDataSet(formid, (org == null ? 0 : org.getLong("id")), snapItem, queryDate).getRight();
    }


    /**
     * 初始化快照查询参数
     *
     * @param queryParam
     * @return
     */
    protected ReportQueryParam initSnapQueryParam(ReportQueryParam queryParam) {
        return queryParam;
    }

    /**
     * Overridable so subclasses can change how report parameters map to the keys org, querydate,
     * formid and snapItem that are read in this class.
     */
    protected Map<String, Object> transQueryParam(ReportQueryParam param) {
        return SnapDataHelper.transQueryParam(param);
    }

    /**
     * 拼接DataSet,ds1 left join ds2
     *
     * @param ds1
     * @param ds2
     * @param leftJoinFieldName  左表关联字段
     * @param rightJoinFieldName 右表关联字段
     * @return
     */
    protected DataSet mergeDataSet(DataSet ds1, DataSet ds2, String[] leftJoinFieldName, String[] rightJoinFieldName) {
        // Output columns are all of ds1's fields followed by those ds2 fields whose names are not
        // already present; e.g. ds1 [id, amt] and ds2 [id, rate] give [id, amt, rate].
        List<String> fieldNameList = new ArrayList<>();
        Collections.addAll(fieldNameList, ds1.getRowMeta().getFieldNames());
        for (String fieldName : ds2.getRowMeta().getFieldNames()) {
            if (!fieldNameList.contains(fieldName)) {
                fieldNameList.add(fieldName);
            }
        }
        // ds1 is copied before the join, while ds2 is used directly. Conditions pair the two
        // arrays by index up to rightJoinFieldName.length, so leftJoinFieldName needs at least as
        // many entries. Names are trimmed, so ' id' matches 'id'.
        JoinDataSet ds = ds1.copy().join(ds2, JoinType.LEFT);
        for (int index = 0; index < rightJoinFieldName.length; index++) {
            ds.on(leftJoinFieldName[index].trim(), rightJoinFieldName[index].trim());
        }
        return ds.select(fieldNameList.toArray(new String[fieldNameList.size()])).finish();
    }

    /**
     * ds转字符串
     *
     * @param dataSet
     * @return
     */
    public String printDs(DataSet dataSet) {
        // Builds a debug string: the field names, a localized total row count, then one line per
        // row. Both reads use copies of dataSet, not the set itself.
        StringBuilder sb = new StringBuilder();
        sb.append(Arrays.toString(dataSet.copy().getRowMeta().getFieldNames()));
        DynamicObjectCollection dcs = ORM.create().toPlainDynamicObjectCollection(dataSet.copy());
        sb.append(ResManager.loadKDString("总行数: ", "AbstractTmcListDataPlugin_1", "tmc-fbp-report", new Object[0])).append(dcs.size());
        sb.append("\n");
        for (DynamicObject dc : dcs) {
            sb.append(dc.toString());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * 将dataset字段值转换为列
     *
     * @param ds               数据集
     * @param changeField      需转换的列
     * @param groupFieldName   需分组的字段
     * @param beginChangeField 转列的前缀名称
     * @return
     */
    protected DataSet ChangeRowToColDataSet(DataSet ds, String changeField, String groupFieldName, String beginChangeField) {
        // Pivots changeField values into count columns. Each distinct non-null value gets a
        // dataset of groupFieldName plus the ds column named count, filtered to that value and
        // renamed to beginChangeField plus a suffix. The scan runs on a copy, so ds can still be
        // copied again for each filter.
        DataSet tempDs = ds.copy();
        Set<DataSet> dsSet = new HashSet<>(32);
        Map<String, String> dsFieldName = new HashMap<>(32);
        Set<Integer> hashCodes = new HashSet<>(32);
        while (tempDs.hasNext()) {
            Row row = tempDs.next();
            DataType dataType = tempDs.getRowMeta().getField(changeField).getDataType();
            String fieldValue = row.getString(changeField);
            // A null value gets no column: no filter on the value can count its rows.
            if (fieldValue == null) {
                continue;
            }

            String fieldName;
            String filter;
            // String values are named by a non-negative hash made unique by getHashCode and
            // matched with a quoted literal. Other types use the value itself: with prefix 'q',
            // value 3 gives column q3 and filter type = 3, while the string 'A' (hash 65) gives
            // q65 and type = 'A'.
            if (dataType.equals(DataType.StringType)) {
                //取字符串的hashCode
                fieldName = beginChangeField + getHashCode(hashCodes, fieldValue);
                filter = changeField + " = '" + fieldValue + "'";
            } else {
                fieldName = beginChangeField + fieldValue;
                filter = changeField + " = " + fieldValue;
            }
            // dsFieldName only records which values already have a dataset, so each distinct value
            // yields exactly one filtered dataset. Its map values are unused placeholders.
            if (dsFieldName.get(fieldValue) == null) {
                DataSet ds1 = ds.copy().filter(filter).select(groupFieldName + ", count as " + fieldName);
                dsSet.add(ds1);
                dsFieldName.put(fieldValue, "");
            }
        }

        // The base result holds one row per distinct combination of the comma-separated group
        // fields. Every pivot dataset is left-joined onto it, so a group with no rows for a value
        // gets no match in that column.
        DataSet result = ds.copy().select(groupFieldName).groupBy(groupFieldName.split(",")).finish();
        // dsSet is a HashSet, so the pivot columns are joined in its iteration order, not in the
        // order the values first appeared.
        for (DataSet dsTemp : dsSet) {
            if (result == null) {
                result = dsTemp;
                continue;
            }
            // The select list puts the pivot dataset's fields first and then adds the result's
            // remaining fields, so the shared group fields appear only once.
            List<String> fieldNameList = new ArrayList<>();
            Collections.addAll(fieldNameList, dsTemp.getRowMeta().getFieldNames());
            for (String fieldName : result.getRowMeta().getFieldNames()) {
                if (!fieldNameList.contains(fieldName)) {
                    fieldNameList.add(fieldName);
                }
            }
            JoinDataSet temp = result.join(dsTemp, JoinType.LEFT);
            // Each group field is trimmed before joining, because groupFieldName is split on
            // commas and may carry spaces, as in 'org, currency'.
            for (String groupField : groupFieldName.split(",")) {
                temp = temp.on(groupField.trim(), groupField.trim());
            }
            result = temp.select(fieldNameList.toArray(new String[fieldNameList.size()])).finish();
        }
        return result;
    }


    /**
     * 获取hashCode
     *
     * @param hashCodes 已存在的hashCode
     * @param s         目标字符串
     * @return 目标字符串的hashCode
     */
    protected int getHashCode(Set<Integer> hashCodes, String s) {
        // Negative hashes are negated, so a hash of -42 becomes 42. When a set is given and 65 is
        // already taken, the result becomes 66.
        int i = s.hashCode();
        if (i < 0) {
            i = -1 * i;
        }
        if (hashCodes == null) {
            return i;
        }
        // The value is incremented until it is not in hashCodes, then kept there. With a null set,
        // the plain non-negated-sign hash is returned.
        while (hashCodes.contains(i)) {
            i++;
        }
        hashCodes.add(i);
        return i;
    }

    /**
     * 本方法用来给list添加小计行序<br/>
     * 输入：rowSet：记录集(含明细)<br/>
     * gruopFields：需要添加小计行依赖的字段<br/>
     * sumFields：需要汇总的字段<br/>
     * sumNameField：需要汇总的显示名称字段<br/>
     * 输出：只包含小计行的DS
     *
     * @return
     */
    protected DataSet addSubTotalDataSet(DataSet rowSet, List<String> gruopFields, List<String> sumFields, String sumNameField) {
        // Works on a copy, grouping by gruopFields and summing each sumFields column. Inside the
        // loop the name sumField means the amount column, not the sumlevel field, which is reached
        // through this.sumField below.
        DataSet dsTemp = rowSet.copy();
        GroupbyDataSet gdsTemp = dsTemp.groupBy(gruopFields.toArray(new String[gruopFields.size()]));
        for (String sumField : sumFields) {
            gdsTemp.sum(sumField);
        }
        DataSet ds = gdsTemp.finish();
        List<String> selectField = new LinkedList<>();
        //补齐字段，补齐小计
        Field[] fields = rowSet.getRowMeta().getFields();
        // The select list follows rowSet's field order, so subtotal rows carry the same columns as
        // detail rows. Group and sum fields keep their values, sumNameField gets the localized
        // subtotal label, sumlevel is set to 1, and every other column is NULL.
        for (Field field : fields) {
            if (gruopFields.contains(field.getName()) || sumFields.contains(field.getName())) {
                selectField.add(field.getName());
            } else {
                if (field.getName().equals(sumNameField)) {
                    selectField.add(String.format(
                            ResManager.loadKDString("'小计' as %s", "AbstractTmcListDataPlugin_2", "tmc-fbp-report", new Object[0]),
                            field.getName()));
                } else if (field.getName().equals(this.sumField)) {
                    selectField.add("1 as " + this.sumField);
                } else {
                    selectField.add("NULL as " + field.getName());
                }
            }
        }
        return ds.select(String.join(",", selectField));
    }

    /**
     * 本方法用来给list添加合计行序<br/>
     * 输入：bizDs：记录集(含明细)<br/>
     * sumFields：需要汇总的字段<br/>
     * sumNameField：需要汇总的显示名称字段<br/>
     * 输出：只包含合计行的DS
     *
     * @return
     */
    protected DataSet addAllTotalDataSet(DataSet bizDs, List<String> sumFields, String sumNameField) {
        // Delegates with no group fields.
        return addAllTotalDataSet(bizDs, sumFields, null, sumNameField);
    }

    /**
     * 本方法用来给list添加合计行序<br/>
     * 输入：bizDs：记录集(含明细)<br/>
     * sumFields：需要汇总的字段<br/>
     * sumNameField：需要汇总的显示名称字段<br/>
     * 输出：只包含合计行的DS
     *
     * @return
     */
    protected DataSet addAllTotalDataSet(DataSet bizDs, List<String> sumFields, List<String> gruopFields, String sumNameField) {
        DataSet dsTemp = bizDs.copy();
        String[] groupField = null;
        // A null or empty gruopFields leaves groupField null, and that null is passed to groupBy
        // as is.
        if (EmptyUtil.isNoEmpty(gruopFields)) {
            groupField = gruopFields.toArray(new String[]{});
        }
        // Only rows with sumlevel 0 are summed, so any subtotal (1) or total (2) rows already in
        // bizDs are not counted twice.
        GroupbyDataSet gdsTemp = dsTemp.filter(this.sumField + " = 0").groupBy(groupField);
        for (String sumField : sumFields) {
            gdsTemp.sum(sumField);
        }

        DataSet ds = gdsTemp.finish();
        List<String> selectField = new LinkedList<>();
        //补齐字段，补齐合计
        Field[] fields = bizDs.getRowMeta().getFields();
        // Columns follow bizDs's order. Sum fields keep their totals, sumNameField gets the
        // localized total label, and sumlevel is 2. Group fields, compared after trimming, keep
        // their values, and the rest are NULL.
        for (Field field : fields) {
            if (sumFields.contains(field.getName())) {
                selectField.add(field.getName());
            } else {
                if (field.getName().equals(sumNameField)) {
                    selectField.add(String.format(
                            ResManager.loadKDString("'合计' as %s", "AbstractTmcListDataPlugin_3", "tmc-fbp-report", new Object[0]),
                            field.getName()));
                } else if (field.getName().equals(this.sumField)) {
                    selectField.add("2 as " + this.sumField);
                } else {
                    if (gruopFields != null && gruopFields.contains(field.getName().trim())) {
                        selectField.add(field.getName());
                    } else {
                        selectField.add("NULL as " + field.getName());
                    }
                }
            }
        }
        return ds.select(String.join(",", selectField));
    }


    /**
     * 按树形结构方式汇总金额
     *
     * @param treeData     树形数据
     * @param sumFields    汇总字段
     * @param customFields 自定义字段
     * @return
     */
    public DataSet getSumDataSetByLevel(DataSet treeData, List<String> sumFields, String customFields) {
        // 1、获取层级并按从下往上排序
        Set<Integer> levels = getLevels(treeData.copy());

        // Levels are processed deepest first, so each parent already carries its descendants'
        // amounts before it is summed into its own parent. With levels {1,2,3}, level 3 feeds
        // level 2, then level 2 feeds level 1. Level 1 rows have no parent to feed and are
        // skipped.
        List<Integer> levelList = levels.stream()
                .sorted(Comparator.reverseOrder())
                .collect(Collectors.toList());

        // 2、按层级进行累加
        for (Integer level : levelList) {
            if (level == 1) {
                continue;
            }

            String filter = "level=" + level;
            // 2.1 筛选同一层级的数据，汇总后统计到下一级别
            //select pid, sum(p1)as p1,sum(p2)as p2....   group by pid
            String sumFieldSts = getSumFields(sumFields, false, customFields);
            // Rows of this level are projected to pid plus each amount renamed with a p prefix,
            // then grouped by pid. For amount x, two children of pid 10 with x = 5 and 7 give one
            // row with pid 10 and px 12.
            GroupbyDataSet groupbyDataSet = treeData.copy().filter(filter).select(sumFieldSts.split(",")).groupBy(new String[]{"pid"});
            sumFields.forEach(field -> groupbyDataSet.sum("p" + field));
            DataSet deltailSm = groupbyDataSet.finish();
            // 2.2 将汇总数据与主数据集关联上
            //select rowid, pid, isgroupnode, level, sumlevel, f1 + pf1 as f1, f2 + pf2 as f2... ,custom fields
            String joinFieldSts = getSumFields(sumFields, true, customFields);
            // The sums are left-joined on rowid = pid and added into the parent's amounts. The
            // projection keeps only rowid, pid, isgroupnode, level, sumlevel, the summed fields
            // and customFields, so any other column is dropped. Each pass replaces treeData.
            treeData = treeData.leftJoin(deltailSm).on("rowid", "pid").select(joinFieldSts.split(",")).finish();
        }
        return treeData;
    }


    /**
     * 获取汇总字段的具体拼写逻辑
     *
     * @param sumFields
     * @param isJoin      是否组合的形式
     * @param customField 自定义字段
     */

    private String getSumFields(List<String> sumFields, boolean isJoin, String customField) {
        // For sum fields [a, b], the non-join form is 'pid,a as pa,b as pb,'; String.split drops
        // the empty piece after the trailing comma. The join form is 'rowid, pid, isgroupnode,
        // level, sumlevel,a+ pa as a,b+ pb as b,' followed by customField.
        StringBuilder fieldStrs = new StringBuilder();

        String str = "pid,";
        if (isJoin) {
            str = "rowid, pid, isgroupnode, level, sumlevel,";
        }
        fieldStrs.append(str);
        for (String field : sumFields) {
            String expStr = field + " as p" + field;
            if (isJoin) {
                //需要 累加 额外的字段
                expStr = field + "+ p" + field + " as " + field;
            }
            fieldStrs.append(expStr).append(",");
        }
        if (isJoin) {
            return fieldStrs.append(customField).toString();
        }
        return fieldStrs.substring(0, fieldStrs.length());
    }


    private Set<Integer> getLevels(DataSet treeData) {
        Set<Integer> levels = new HashSet<>();
        // Grouping by level yields one row per distinct level. Null levels are not added, so rows
        // with a null level are never rolled up.
        DataSet levelDs = treeData.groupBy(new String[]{"level"}).finish();
        levelDs.forEach(o -> {
            if (o.getInteger("level") != null) {
                levels.add(o.getInteger("level"));
            }
        });
        return levels;
    }


    public DataSet getSubDataSet(DataSet treeData, List<String> sumFields) {
        // Keeps the rows where at least one sum field is non-zero and non-null, then gathers every
        // non-blank pid among them from a copy.
        String filterStr = getFilterStr(sumFields);
        treeData = treeData.filter(filterStr);
        //获取所有的父节点id
        Set<Long> parentIds = new HashSet<>();
        treeData.copy().forEach(t -> {
            if (EmptyUtil.isNotBlank(t.getLong("pid"))) {
                parentIds.add(t.getLong("pid"));
            }
        });
        // Rows whose rowid is one of those parent ids are taken. With no parents, an empty set
        // with the same columns is used, so the updates below still find their fields.
        DataSet subDs = EmptyUtil.isNoEmpty(parentIds) ? treeData.filter("rowid in (" + StringUtils.join(parentIds, ",") + ")") : createEmptyDataSet(treeData);
        // Each selected parent becomes a leaf under itself. pid takes the old rowid before rowid
        // is shifted, so parent rowid 100 yields a row with pid 100, rowid 101, isgroupnode '0'
        // and subsort 0.
        return subDs.updateField("pid", "rowid")
                .updateField("isgroupnode", "'0'")
                .updateField("rowid", "rowid+1")//加一，防止id和原始的数据相同
                .addField("0", "subsort");//给子节点添加排序子字段
    }

    /**
     * 移除金额都为空的节点，关联isgroupnode为1但是pid没数据的节点
     *
     * @param treeData
     * @param amountFields 金额字段
     * @return
     */
    public DataSet removeNoDataTreeDs(DataSet treeData, List<String> amountFields) {
        // Drops the rows whose amount fields are all zero or null. It then marks as group nodes
        // exactly the rows that some remaining row still names as its pid.
        String[] fieldNames = treeData.getRowMeta().getFieldNames();
        treeData = treeData.copy().filter(getFilterStr(amountFields)).select(fieldNames);
        //处理不存在叶子节点的父节点，需要统一设置为叶子节点
        DataSet pidGroupDs = treeData.copy().groupBy(new String[]{"pid"}).finish().select("pid parentid");
        // rowid is left-joined on the distinct remaining pids. A row referenced as a parent gets a
        // non-null parentid and isgroupnode '1', and any other row gets '0'. The parentid column
        // stays in the output.
        treeData = treeData.leftJoin(pidGroupDs).on("rowid", "parentid").select(fieldNames,new String[]{"parentid"}).finish();
        return treeData.updateField("isgroupnode", "case when parentid=null then '0' else '1' end ");
    }


    private String getFilterStr(List<String> amountFields) {
        // For fields [a, b] this builds '( a !=0 and a!=null ) or ( b !=0 and b!=null )' after
        // cutting the trailing ' or ' (4 characters). An empty list makes the substring end -4,
        // which throws, so at least one field is required.
        StringBuilder filter = new StringBuilder();
        amountFields.forEach(o -> {
            filter.append("( ");
            filter.append(o);
            filter.append(" !=0 and ");
            filter.append(o);
            filter.append( "!=null ) or ");
        });
        return filter.substring(0, filter.length() - 4);
    }

    /**
     * Keeps dataSet's field names and types but no rows.
     */
    public DataSet createEmptyDataSet(DataSet dataSet) {
        return createEmptyDataSet(dataSet.getRowMeta().getFieldNames(), dataSet.getRowMeta().getDataTypes());
    }

    /**
     * 创建空的DS
     * @param fieldNames
     * @param dataTypes
     * @return
     */
    public static DataSet createEmptyDataSet(String[] fieldNames, DataType[] dataTypes){
        // Builds a zero-row DataSet from the given metadata on a fresh Algo context. fieldNames
        // and dataTypes are paired by index.
        RowMeta rowMeta = new RowMeta(fieldNames, dataTypes);

        return Algo.create("EmptyDataSet").createDataSetBuilder(rowMeta).build();
    }

    protected DataSet queryRealTimeDataSet(ReportQueryParam queryParam) {

        // Runs the subclass query, then offers the result, together with this class name and the
        // parameters, to INormalReportSDKService extensions; callReplace collects their results.
        DataSet dataSet = this.query(queryParam);

        PluginProxy<INormalReportSDKService> pluginProxy = PluginProxy.create(INormalReportSDKService.class, "kd.sdk.tmc.fbp.extpoint.INormalReportSDKService");

        // Copied into an effectively final local because the lambda captures it, while dataSet may
        // be reassigned below.
        DataSet finalDataSet = dataSet;
        List<DataSet> dataSetList = pluginProxy.callReplace(p -> p.reBuildDataSet(this.getClass().getName(), finalDataSet, queryParam));

        // Only a non-empty list whose first element is non-empty replaces the data. Otherwise the
        // subclass result is returned unchanged.
        if (EmptyUtil.isNoEmpty(dataSetList) && dataSetList.size() > 0 && EmptyUtil.isNoEmpty(dataSetList.get(0))) {
            //获取扩展的数据
            dataSet = dataSetList.get(0);
        }
        return dataSet;
    }

    /**
     * Hook for subclasses to build the real-time data. The base version returns null, which
     * queryRealTimeDataSet still passes to the extensions.
     */
    protected DataSet query(ReportQueryParam queryParam) {
        return null;
    }

    @Override
    public DataSet data(String formid, String schemeid, QFilter[] filters) throws Exception {
        logger.info("-----------数据快照取数接口 formid="+formid+"; schemeid="+schemeid);
        // Loads the saved report parameters for the scheme with batch number 'query' and lets
        // setQueryParam apply the filters. It then always reads real-time data, never a snapshot.
        ReportQueryParam param = this.getQueryParam(formid, schemeid, "query");
        param = this.setQueryParam(param, filters);
        DataSet ds =this.queryRealTimeDataSet(param);
        logger.info("-----------数据快照取数接口结束 formid="+formid+"; schemeid="+schemeid);
        return ds;
    }

    @Override
    public void execute(String formid, String schemeid, QFilter[] filter, String batchno) throws Exception {
        // Order matters: build the parameters for this batch, apply the filters, query real-time
        // data, then store the result under the org id taken from the filters (left side of the
        // pair) and the batch number.
        ReportQueryParam param = this.getQueryParam(formid, schemeid, batchno);
        param = this.setQueryParam(param, filter);
        DataSet ds =this.queryRealTimeDataSet(param);
        Pair<Long,Long> orgAndOrgView = SnapDataHelper.getOrgAndOrgViewId(filter);
        SnapDataHelper.saveDataSet(formid, orgAndOrgView.getLeft(), batchno, ds, null);
    }

    /**
     * Overridable wrapper that passes the batch number through to SnapDataHelper.
     */
    protected ReportQueryParam getQueryParam(String formid, String schemeid, String batchno) throws Exception {
        return SnapDataHelper.getReportQueryParam(formid, schemeid, batchno);
    }

    /**
     * The default ignores the filters and returns param unchanged. Subclasses override it to apply
     * the filters before the real-time query.
     */
    protected ReportQueryParam setQueryParam(ReportQueryParam param, QFilter[] filter) {
        return param;
    }

    @Override
    public DataSet getDataSet(String formid, ReportQueryParam queryParam, String snapItem) {
        // Uses the same lookup as queryShowSnapDataSet, with org id 0 when no org is given. When
        // no cached data exists it re-enters query, so the parameters are saved again and their
        // own snapItem decides the path.
        long beginTime = System.currentTimeMillis();
        logger.info("-----------formid:" + formid + "; snapItem="+snapItem+"-----------");
        //查询快照数据集
        DynamicObject org = null;
        Date queryDate = null;
        Map<String, Object> param = this.transQueryParam(queryParam);
        if(param.containsKey("org")){
            org = (DynamicObject) param.get("org");
        }
        if(param.containsKey("querydate")){
            queryDate = (Date) param.get("querydate");
        }
        CachedDataSet ds = SnapDataHelper.createCacheDataSet(formid, (org==null?0:org.getLong("id")) , snapItem, queryDate).getRight();
        if(EmptyUtil.isEmpty(ds)){
            try {
                // Any Throwable from query is rethrown as KDBizException carrying only its
                // message, since getDataSet declares no checked exceptions.
                return this.query(queryParam, 88);
            } catch (Throwable e) {
                throw new KDBizException(e.getMessage());
            }
        }
        // As in querySnapDataSet, the cached rows are converted on their own Algo context.
        DataSet snapDs = ds.toDataSet(Algo.create("newDataSet2"), false);
        long endTime = System.currentTimeMillis();
        logger.info("-----------formid:"+formid+"; 耗时："+(endTime-beginTime)+"ms-----------");
        return snapDs;
    }

}
