/*
 * Builds a report DataSet from subclass business data by converting amounts into a chosen
 * statistics currency and amount unit, then arranging rows either as an organization tree with
 * level sums or as a flat list, and finally appending subtotal and grand total rows. query drives
 * a fixed pipeline: queryDataSet, addExchangeRateAndCurrencyUnit, addOrgViewTree,
 * addSubRowDataSet, addSumRowDataSet, then reDealResultDataSet. The uniqueRow field is computed at
 * the start of each query and reused by the tree, subtotal and total steps as the rowid
 * expression. Subclasses shape the output through the protected and public hook methods near the
 * end, whose defaults give a flat, converted, unsummed report.
 */
package kd.tmc.fbp.report.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.DBServiceHelper;
import kd.tmc.fbp.common.constant.PermItemEnum;
import kd.tmc.fbp.common.enums.ReportOrgQueryWayEnum;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 树形列表报表数据插件抽象类
 *
 * 按组织查询时，父组织不在查询范围内的组织直接挂在根节点下
 */
public abstract class AbstractTmcTreeReportDataPlugin extends AbstractTmcListDataPlugin {

    /**
     * Tree columns: they are selected first from the org side of the tree join, and
     * getBizSelectFields drops them from business select lists.
     */
    private static final List<String> TREELIST = Arrays.asList(new String[]{"rowid","pid","isgroupnode","orgname","level","sumlevel"});

    /**
     * Org view id passed to TmcOrgDataHelper when the query way is ORG and when subordinate orgs
     * are expanded.
     */
    private static final Long DEFAULTORGVIEWID = 8L;

    /**
     * Row key expression built by getUniqueRow; only valid after query has set it, since the tree,
     * subtotal and total steps read it.
     */
    private String uniqueRow;


    /**
     * @param queryParam the query parameter key value pair
     */
    @Override
    public DataSet query(ReportQueryParam queryParam) {
        //业务数据
        DataSet bizDataSet = this.queryDataSet(queryParam);
        // Emptiness is tested on a copy so bizDataSet itself stays unread for the later steps; an
        // empty result skips conversion, tree and totals entirely.
        if (bizDataSet.copy().isEmpty()){
            return bizDataSet;
        }
        // Must run before addOrgViewTree, addSubRowDataSet and addSumRowDataSet, which all use
        // uniqueRow as an expression.
        this.uniqueRow = getUniqueRow();
        Map<String, Object> paramMap = transQueryParam(queryParam);
        //处理汇率和金额单位
        DataSet exchangeDataSet = addExchangeRateAndCurrencyUnit(bizDataSet, paramMap);
        // filter_statcurrency must hold a DynamicObject whose primary key is a Long, or the cast
        // and getPkValue call fail.
        Long statCurrency = (Long) ((DynamicObject) paramMap.get("filter_statcurrency")).getPkValue();

        // The currency id is added as a literal expression, and sumlevel 0 marks these as detail
        // rows.
        DataSet bizDs = exchangeDataSet.addFields(new String[]{String.valueOf(statCurrency),"0"}, new String[]{"statcurrency","sumlevel"});
        bizDs = addOrgViewTree(bizDs, paramMap, queryParam);
        bizDs = addSubRowDataSet(bizDs, paramMap);
        bizDs = addSumRowDataSet(bizDs, paramMap);
        // Reassigned after the subtotal and total unions so every row, including the added ones,
        // carries the chosen currency id.
        bizDs = bizDs.updateField("statcurrency",String.valueOf(statCurrency));
        return this.reDealResultDataSet(bizDs, queryParam);
    }

    /**
     * 为业务数据集补充树形结构字段(rowid、pid、level)
     * 需要组织树且按级次展示时，关联组织树并逐级汇总
     * @return 带树形结构的数据集
     */
    protected DataSet addOrgViewTree(DataSet bizDs, Map<String, Object> paramMap, ReportQueryParam queryParam) {
        // Without an org tree, or in non-step mode, each row becomes its own top-level node: rowid
        // from uniqueRow, pid 0, level 1.
        if (isNeedOrgTree()) {
            String queryWay = (String) paramMap.get("filter_queryway");
            DataSet orgDataSet;
            // 按组织查询
            if (ReportOrgQueryWayEnum.ORG.getValue().equals(queryWay)) {
                // In ORG mode the tree comes from the fixed default view, filtered to the queried
                // orgs (with subordinates when requested).
                List orgIds = getQueryOrgIds(queryParam);
                // 获取组织列表数据集
                orgDataSet = TmcOrgDataHelper.getOrgDateSet(DEFAULTORGVIEWID).filter("orgid in ("+ StringUtils.join(orgIds, ",") + ")");
                // Self left join on pid = rowid: a null rowidc means the node's parent is not
                // among the queried orgs.
                DataSet tempDs = orgDataSet.copy().leftJoin(orgDataSet.copy().select(new String[]{"pid pidc", "rowid rowidc"})).on("pid", "rowidc").select(new String[]{"pid", "rowidc"}).finish();
                // pid存在但pid找不到对应rowid的节点改为0，level设为1
                List<Long> pidList = new ArrayList<>(10);
                tempDs.iterator().forEachRemaining(v -> {
                    if (v.getLong("rowidc") == null){
                        pidList.add(v.getLong("pid"));
                    }
                });
                // Example: orgs A (rowid 1, pid 100) and B (rowid 2, pid 1) with org 100 not
                // queried; pidList is [100], so A gets pid 0 and level 1 while B keeps A as its
                // parent.
                String pidStr = "case when pid in (" + StringUtils.join(pidList, ",") + ") then 0 else pid end";
                String levelStr = "case when pid in (" + StringUtils.join(pidList, ",") + ") then 1 else level end";
                orgDataSet = orgDataSet.updateFields(new String[]{"pid","level"},new String[]{pidStr,levelStr});
            }else {
                DynamicObject orgView = (DynamicObject) paramMap.get("filter_orgview");
                // 获取树形结构的字段-rowid、pid、orgname
                orgDataSet = TmcOrgDataHelper.getOrgDateSet(orgView.getLong("id"));
            }
            // Step mode shows the org hierarchy with each level summed; any other value of
            // filter_showttype leaves a flat list.
            boolean showStep = "step".equals(paramMap.get("filter_showttype"));
            if (showStep) {
                //做左外关联，获取树形数据，剩余字段汇总
                List<String> fieldNames = Arrays.stream(bizDs.getRowMeta().getFieldNames()).filter(s -> !s.equals(this.getCurrencyField()) && !orinalAmountField().contains(s) && !"tarcurrency".equals(s) && !"rate".equals(s)).collect(Collectors.toList());
                // Sums each sumAmountFields entry per business org, then joins the sums back onto
                // the other business fields of that org.
                GroupbyDataSet groupDs = bizDs.copy().groupBy(new String[]{this.getBizAndReportOrgProp().getLeft()});
                for (String sumAmountField : this.sumAmountFields()) {
                    groupDs.sum(sumAmountField);
                }
                bizDs = groupDs.finish().leftJoin(bizDs).on( this.getBizAndReportOrgProp().getLeft(), this.getBizAndReportOrgProp().getLeft()).select(fieldNames.toArray(new String[0])).finish().distinct();
                // 获取包含完整树形结构的数据集
                DataSet treeDateSet = orgDataSet.leftJoin(bizDs).on("rowid", this.getBizAndReportOrgProp().getLeft()).select(TREELIST.toArray(new String[0]), Arrays.stream(bizDs.getRowMeta().getFieldNames()).filter((e) -> !TREELIST.contains(e)).toArray(String[]::new)).finish();
                // The report-side org field shows the tree's org name, including on nodes that had
                // no business rows.
                treeDateSet = treeDateSet.updateField(this.getBizAndReportOrgProp().getRight(), "orgname");

                printDs(treeDateSet);
                // getSumDataSetByLevel receives the non-tree business fields plus orgname; its
                // rows are tagged subsort 1.
                DataSet sumDataSet = getSumDataSetByLevel(treeDateSet, sumAmountFields(), getBizSelectFields(treeDateSet)).addField("1", "subsort");
                if (isOrgNeedAddRootNode()) {
                    DataSet subDataSet = getSubDataSet(treeDateSet, sumAmountFields());
                    // The extra rows are selected in sumDataSet's own field order so the union
                    // lines up column by column.
                    sumDataSet = sumDataSet.union(subDataSet.select(StringUtils.join(sumDataSet.getRowMeta().getFieldNames(), ",")));
                }
                //除去无数据的树节点
                bizDs = removeNoDataTreeDs(sumDataSet,amountFields()).orderBy(new String[]{"subsort"});
            } else {
                // 直接设置虚拟树形结构信息
                bizDs = bizDs.addFields(new String[]{uniqueRow,"0","1"}, new String[]{"rowid","pid","level"});
            }
        } else {
            // 直接设置虚拟树形结构信息
            bizDs = bizDs.addFields(new String[]{uniqueRow,"0","1"}, new String[]{"rowid","pid","level"});
        }
        return bizDs;
    }

    /**
     * 获取包含下级组织的组织集合
     */
    public List<Long> getQueryOrgIds(ReportQueryParam queryParam){
        // Reads the org list from filter_org and the view from filter_orgview.
        return getQueryOrgIds(queryParam,"filter_org","filter_orgview");
    }

    /**
     * 获取包含下级组织的组织集合
     */
    public List<Long> getQueryOrgIds(ReportQueryParam queryParam, String orgField, String orgViewField){
        // Stays an empty list when the ORGVIEW way is chosen but no view is selected.
        List<Long> orgIds = new ArrayList<>(10);
        Long userId = RequestContext.get().getCurrUserId();
        String formId = (String) queryParam.getCustomParam().get("formid");
        String appId = (String) queryParam.getCustomParam().get("appid");
        // filter_queryway must be a filter item of the query, since its value is read without a
        // presence check.
        String queryWay = (String) queryParam.getFilter().getFilterItem("filter_queryway").getValue();
        // 组织-组织方案
        if (ReportOrgQueryWayEnum.ORGVIEW.getValue().equals(queryWay)) {
            DynamicObject orgView = (DynamicObject)queryParam.getFilter().getFilterItem(orgViewField).getValue();
            if (EmptyUtil.isNoEmpty(orgView)) {
                orgIds = TmcOrgDataHelper.getOrgIds(orgView.getLong("id"));
            }
        } else {
            orgIds = (List<Long>) queryParam.getFilter().getFilterItem(orgField).getValue();
            // 未选择组织时取授权组织
            if (EmptyUtil.isEmpty(orgIds)) {
                // An empty org selection falls back to the orgs the current user may query for
                // this app and form.
                orgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(userId, appId, formId, PermItemEnum.QUERY);
            }
            // 包含下级
            if (queryParam.getFilter().containProp("filter_isincludelower") && (Boolean) queryParam.getFilter().getFilterItem("filter_isincludelower").getValue()) {
                orgIds = TmcOrgDataHelper.getAllSubordinateOrgsForCache(DEFAULTORGVIEWID, orgIds, true);
            }
        }
        return orgIds;
    }

    /**
     * 虚拟树形组织id
     * @return  汇总字段+'_'，再逐个拼接'_'+分组字段
     */
    private String getUniqueRow() {
        // Produces an expression, not a value: with sumField a and group fields b and c the loop
        // yields a+'_'+'_'+b+'_'+c, evaluated per row as the row key.
        StringBuilder uniqueRow = new StringBuilder(sumField);
        uniqueRow.append("+'_'");
        List<String> groupFields = groupFields();
        for (String groupField : groupFields) {
            uniqueRow.append("+'_'+").append(groupField);
        }
        return uniqueRow.toString();
    }

    /**
     * 获取查询字段，去除合计金额字段和树形字段
     * @param bizDs 表
     * @return 查询字段，去除重复字段
     */
    protected String getBizSelectFields(DataSet bizDs) {
        // Used as the select list for the level sums: sum fields and tree columns are dropped and
        // duplicate names kept once.
        String[] fields = bizDs.getRowMeta().getFieldNames();
        List<String> selectFields = new ArrayList(fields.length + 1);

        for (String field : fields) {
            if (!this.sumAmountFields().contains(field) && !TREELIST.contains(field) && !selectFields.contains(field)) {
                selectFields.add(field);
            }
        }
        // orgname is removed by the TREELIST check and re-added once at the end; fields rowid,
        // pid, orgname, org, amount_report with sum field amount_report give "org,orgname".
        selectFields.add("orgname");
        return String.join(",", selectFields.toArray(new String[0]));
    }

    /**
     * 处理汇率和金额单位
     * @param bizDataSet 业务数据集
     * @param paramMap 查询参数
     * @return DataSet
     */
    protected DataSet addExchangeRateAndCurrencyUnit(DataSet bizDataSet, Map<String, Object> paramMap) {
        // 判断是否需要处理金额单位
        String unit = null;
        // Three outcomes: rate join plus optional unit scaling, unit scaling alone, or the data
        // unchanged.
        boolean isNeedCurrencyUnit = this.isNeedCurrencyUnit();
        // 判断是否需要处理折算本位币
        boolean isNeedDimCurrency = this.isNeedDimCurrency();
        if (isNeedDimCurrency) {
            // 获取汇率数据集
            DataSet exchangeRateSet = this.getExChangeRateDs(bizDataSet, paramMap);
            if (isNeedCurrencyUnit) {
                // 获取金额单位
                unit = (String)paramMap.get("filter_currencyunit");
            }
            // 构建查询字段
            String[] selectFields = this.initSelectFields(bizDataSet, unit, isNeedCurrencyUnit, isNeedDimCurrency);
            // Left join keeps business rows whose currency has no rate; their rate is null and so
            // are their converted amounts.
            return bizDataSet.leftJoin(exchangeRateSet).on(this.getCurrencyField(), "tarcurrency").select(selectFields).finish();
        } else if (isNeedCurrencyUnit) {
            // 获取金额单位
            unit = (String)paramMap.get("filter_currencyunit");
            String[] selectFields = this.initSelectFields(bizDataSet, unit, isNeedCurrencyUnit, isNeedDimCurrency);
            return bizDataSet.select(selectFields);
        } else {
            return bizDataSet;
        }
    }

    /**
     * 获取汇率数据集
     * @param dataSet 业务数据集
     * @param paramMap 查询参数
     * @return DataSet
     */
    protected DataSet getExChangeRateDs(DataSet dataSet, Map<String, Object> paramMap) {
        // The statistics currency is the conversion target for every distinct business currency.
        Long tarCurrencyId = (Long)((DynamicObject)paramMap.get("filter_statcurrency")).getPkValue();
        // 获取业务数据集中的币种去重
        DataSet currencySet = dataSet.copy().groupBy(new String[]{this.getCurrencyField()}).finish();
        // 获取币种id
        List<Long> currencyIdList = new ArrayList(10);
        currencySet.iterator().forEachRemaining(v -> {
            currencyIdList.add(v.getLong(this.getCurrencyField()));
        });
        boolean orgQueryWay = false;
        long orgId = 0L;
        //获取组织或组织级次及查询方式（带入组织还是带入组织级次）
        String queryWay = (String)paramMap.get("filter_queryway");
        boolean isOrg = ReportOrgQueryWayEnum.ORG.getValue().equals(queryWay);
        if (isOrg) {
            // In ORG mode rates are looked up for the org of the current request with org query
            // way true; otherwise for the root org of the chosen view.
            orgId = RequestContext.get().getOrgId();
            orgQueryWay = true;
        } else {
            DynamicObject orgView = (DynamicObject)paramMap.get("filter_orgview");
            if (EmptyUtil.isNoEmpty(orgView)) {
                orgId = Long.parseLong(TmcOrgDataHelper.getOrgRootId(orgView.getLong("id")));
            }
        }
        if (orgId != 0L) {
            return TmcBusinessBaseHelper.getExChangeDataSet(currencyIdList, tarCurrencyId, orgId, this.getExChangeEffectdate(), orgQueryWay);
        } else {
            String[] fieldNames = new String[]{"tarcurrency", "rate"};
            DataType[] dataTypes = new DataType[]{DataType.LongType, DataType.BigDecimalType};
            // With no org to look up rates for, an empty set with the same two columns keeps the
            // caller's join and select valid, so every rate comes out null.
            return this.createEmptyDataSet(fieldNames, dataTypes);
        }
    }


    /**
     * 获取查询字段，含折算本位字段(带_report)
     * @param bizDataSet 数据集
     * @param unit 金额单位
     * @param isNeedCurrencyUnit 是否需要处理金额单位
     * @param isNeedDimCurrency 是否需要折算本位币
     * @return 查询字段
     */
    private String[] initSelectFields(DataSet bizDataSet, String unit, boolean isNeedCurrencyUnit, boolean isNeedDimCurrency) {
        // Non-amount fields are copied first and once each, then every original amount field is
        // emitted followed by its converted field.
        List<String> amountFields = this.orinalAmountField();
        String[] oralfields = bizDataSet.getRowMeta().getFieldNames();
        List<String> fieldList = new ArrayList(oralfields.length);

        for (String field : oralfields) {
            if (!fieldList.contains(field) && !amountFields.contains(field)) {
                fieldList.add(field);
            }
        }

        for (String field : amountFields) {
            if (isNeedCurrencyUnit) {
                // Example with field amount and unit 10000: gives "amount / 10000 amount", then
                // below "amount * rate / 10000 amount_report".
                fieldList.add(String.format(field + " / %s " + field, unit));
            } else {
                fieldList.add(field);
            }

            if (isNeedDimCurrency) {
                if (isNeedCurrencyUnit) {
                    fieldList.add(String.format(field + " * rate / %s " + this.getReportField(field), unit));
                } else {
                    fieldList.add(field + " * rate " + this.getReportField(field));
                }
            }
        }

        // tarcurrency and rate exist only after the rate join, so they are selected only when
        // conversion is on.
        if (isNeedDimCurrency) {
            fieldList.add("tarcurrency");
            fieldList.add("rate");
        }

        return fieldList.toArray(new String[0]);
    }

    /**
     * 获取小合计数据集
     * @param bizDs 数据集
     * @param paramMap 查询参数
     * @return DataSet
     */
    protected DataSet addSubRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        boolean showStep = "step".equals(paramMap.get("filter_showttype"));
        Boolean isShowSubTotal = (Boolean)paramMap.get("filter_isshowsubtotal");
        // filter_isshowsubtotal must be a non-null Boolean; subtotals apply only to the flat list,
        // not step mode.
        if (isShowSubTotal && !showStep) {
            String subNameField = this.subNameField();
            List<String> groupFields = this.groupFields();
            DataSet subDs = this.addSubTotalDataSet(bizDs, groupFields, this.sumAmountFields(), subNameField);
            // After the union all rows, subtotal rows included, get the uniqueRow key, pid 0 and
            // isgroupnode '0', so the result stays a flat list ordered by orderByFields.
            bizDs = bizDs.union(subDs).orderBy(this.orderByFields().toArray(new String[0]))
                    .updateFields(new String[]{"rowid","pid","isgroupnode"},new String[]{uniqueRow,"0","'0'"});
            if (groupFields.contains(subNameField)) {
                // Only when the label field is a grouping field, rows with sumlevel 1 show the
                // localized subtotal text instead of their group value.
                bizDs = bizDs.updateField(subNameField,"case when sumlevel = 1 then '" + this.getSubMsg() + "' else " + subNameField + " end");
            }
        }
        return bizDs;
    }

    /**
     * 获取总合计数据集
     * @param bizDs  数据集
     * @param paramMap 查询参数
     * @return DataSet
     */
    protected DataSet addSumRowDataSet(DataSet bizDs, Map<String, Object> paramMap) {
        Boolean isShowTotal = (Boolean)paramMap.get("filter_isshowtotal");
        // filter_isshowtotal must be a non-null Boolean.
        if (isShowTotal) {
            String sumNameField = this.sumNameField();
            boolean needOrgTree = isNeedOrgTree();
            boolean showStep = "step".equals(paramMap.get("filter_showttype"));
            // Only level 1 rows are totalled; with a root node in step mode, subsort=1 further
            // limits the source to the level sum rows.
            DataSet totalDs = this.addAllTotalDataSet(bizDs.copy().filter(needOrgTree&&isOrgNeedAddRootNode()&&showStep?"level=1 and subsort=1":"level=1"), this.sumAmountFields(), sumNameField)
                    .updateFields(new String[]{"rowid","pid","isgroupnode"},new String[]{needOrgTree&&showStep?String.valueOf(DBServiceHelper.genGlobalLongId()):uniqueRow+"+"+sumNameField,"0","'0'"});
            bizDs = bizDs.union(totalDs);
        }
        return bizDs;
    }

    private String getSubMsg() {
        // Localized subtotal label, inserted between single quotes in the expression built by
        // addSubRowDataSet.
        return ResManager.loadKDString("小计", "AbstractTmcTreeReportDataPlugin_0", "tmc-fbp-report", new Object[0]);
    }

    /**
     * 查询数据
     * @param queryParam the query parameter key value pair
     * @return DataSet
     */
    public abstract DataSet queryDataSet(ReportQueryParam queryParam);

    /**
     * 获取币种字段，默认为currency，子类可根据情况覆写
     * @return String
     */
    protected String getCurrencyField() {
        // Used as the join key to the rate set, for the distinct currency list and is excluded
        // from step-mode summing.
        return "currency";
    }

    /**
     * 返回金额字段列表
     * @return List<String>
     */
    protected List<String> orinalAmountField() {
        // Fields scaled by the unit and converted into their getReportField counterparts.
        return Collections.singletonList("amount");
    }

    /**
     * 获取折算本位币字段
     * @param field 字段名
     * @return String
     */
    protected String getReportField(String field) {
        // Example: amount becomes amount_report.
        return field + "_report";
    }

    /**
     * 汇率表的生效日期，默认生效日期是当前日期，子类根据自身业务逻辑可重写
     * @return Date
     */
    protected Date getExChangeEffectdate() {
        // Rates are looked up as of the moment of the query.
        return new Date();
    }

    /**
     * 返回true时，tree插件将会生成树结构数据，否则仅处理折算本位币及金额单位
     * @return boolean
     */
    protected boolean isNeedOrgTree() {
        // False keeps every row as its own top-level node and skips the org view handling.
        return false;
    }

    /**
     * 在多级缩进基础上，管理组织汇总节点上端是否可以加总合计,子类需要在isNeedOrgTree()成立的时候覆写这个方法。
     * @return boolean
     */
    protected boolean isOrgNeedAddRootNode() {
        // True adds getSubDataSet rows to step-mode sums and narrows the grand total source to
        // subsort 1.
        return false;
    }

    /**
     * 查询结果集是否需要进行折算本位币转换处理
     * @return boolean
     */
    protected boolean isNeedDimCurrency() {
        // With the default true, filter_statcurrency and filter_orgview or the request org feed
        // the rate lookup.
        return true;
    }

    /**
     * 查询结果集是否需要进行金额单位换算
     * @return boolean
     */
    protected boolean isNeedCurrencyUnit() {
        // With the default true, filter_currencyunit is written into the amount expressions as the
        // divisor.
        return true;
    }


    /**
     * @return 分组字段
     */
    public List<String> groupFields() {
        // A new list on each call, which orderByFields relies on when it appends sumField.
        return new ArrayList();
    }

    /**
     * @return 排序字段及默认顺序
     */
    public List<String> orderByFields() {
        // Group fields first, then sumField; it appends to whatever list groupFields returns.
        List<String> orderByField = this.groupFields();
        orderByField.add(sumField);
        return orderByField;
    }


    /**
     * @return 需要进行合计的金额字段
     */
    public List<String> sumAmountFields() {
        // Empty by default, so no amounts are summed in step mode, subtotals or totals until a
        // subclass lists them.
        return new ArrayList(10);
    }

    /**
     * @return 需要进行换算汇总的字段
     */
    public List<String> amountFields() {
        // Used only to decide which tree nodes count as having data.
        return this.sumAmountFields();
    }

    /**
     * @return 汇总结果显示字段
     */
    public String sumNameField() {
        // Label field for the grand total row and, by default, the subtotal label field.
        return null;
    }

    /**
     * @return 小计结果显示字段，默认和汇总数据显示字段一致
     */
    public String subNameField() {
        return this.sumNameField();
    }

    /**
     * @return 左业务表关联组织，右报表关联组织
     */
    public Pair<String, String> getBizAndReportOrgProp() {
        // The left field is the business org used for grouping and the tree join, the right one
        // receives the org name.
        return Pair.of("org", "orgtext");
    }


    /**
     * 用于二次处理数据，具体重写的时候需要结合
     * addSubRowDataSet
     * addSumRowDataSet
     * 方法进行使用，否则容易生成错误的数据结构
     * @return dateset
     */
    public DataSet reDealResultDataSet(DataSet dataSet, ReportQueryParam queryParam){
        // Final step of query, applied after subtotals and totals are in place; the default
        // returns the set unchanged.
        return dataSet;
    }
}
