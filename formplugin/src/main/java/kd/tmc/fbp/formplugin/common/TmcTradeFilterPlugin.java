/*
 * Drives the common filter panel of treasury bill lists. It picks a starting company and builds
 * the account, bank category, financial institution type and currency drop-downs from the bank
 * accounts of the selected companies, and it narrows F7 lookups to match. filterContainerInit
 * saves its args and, on the first opening, builds the drop-downs. filterContainerSearchClick
 * copies the chosen values into fields and the page cache, reruns init, clears dependent values
 * and rebuilds. The page cache keys company.id, selectFinancialTypeId, selectedOrgIdList and
 * isPageOpen carry selections between these events, and setFilter rewrites the final query
 * conditions.
 */
package kd.tmc.fbp.formplugin.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.events.SetFilterContainerFlatEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.PermItemEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

/**
 * 交易类单据过滤插件（公司、账户银行、银行类别、币别联动取值）
 *
 */
public class TmcTradeFilterPlugin extends AbstractTmcBillBaseList {

    /**
     * Company ids chosen in the filter. cacheCommonFilter may point this field at the filter's own
     * Value list, and buildFilterContainer fills it with every id from getAllOrgIdList when it is
     * empty.
     */
    protected List<Object> selectedOrgIdList = new ArrayList<>();//选中的公司
    /**
     * Account ids chosen in the filter; emptied at the start of each cached search and again when
     * the company selection changes.
     */
    protected List<Object> selectedAcctIdList = new ArrayList<>();//选中的账户
    /**
     * Ids from the bank filter field, which may be bank category ids or bank ids; initAccountBanks
     * probes which kind they are. cacheCommonFilter does not empty it, so it keeps its last value
     * until a bank field with a value arrives.
     */
    protected List<Object> selectedBankIdList = new ArrayList<>();//选中的银行类别
    /**
     * cacheCommonFilter replaces its content with one parsed id; the queries read the type number
     * from the first type row they find.
     */
    protected List<Object> selectFinancialTypeIdList = new ArrayList<>(10);//选中的金融机构类型
    /**
     * Type options kept by initFinorgType after dropping types with no matching accounts; reused
     * as the type drop-down and as the allowed ids in the type F7 lookup.
     */
    protected List<ComboItem> existFinancialTypeList = new ArrayList<>(10);//存在的金融机构类型


    /**
     * Accounts loaded by initAccountBanks for the current company, bank and type selection. The
     * account, bank category and currency builders all read this array, so it must be loaded
     * before they run.
     */
    protected DynamicObject[] accountBanks;//账户银行列表

    /**
     * Args of the latest filterContainerInit; the search handler reruns init and rebuild with
     * them, and the F7 handler and initBankItemsList read the entity type from them.
     */
    private FilterContainerInitArgs initArgs;

    /**
     * Starts true and is set false only by cacheFirstSelectedOrg on the first opening of the page,
     * which makes filterContainerInit build the drop-downs itself.
     */
    private boolean isClickSearch = true;

    private static final Log LOGGER = LogFactory.getLog(TmcTradeFilterPlugin.class);

    @Override
    public void filterContainerSetFlat(SetFilterContainerFlatEvent args) {
        super.filterContainerSetFlat(args);
        //不使用新版筛选布局
        args.setNewFilter(false);
    }

    /**
     * Narrows the F7 lookup of one filter field using the other current filter values: accounts by
     * company, bank or category and type; categories or banks by the chosen type; types by
     * existFinancialTypeList. Conditions are appended to the lookup's QFilter list, not put in
     * place of what is there.
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        ListView view = (ListView) this.getView();
        ControlFilters controlFilters = view.getControlFilters();
        List<Object> companyIds = controlFilters.getFilter("company.id");

        // Empty strings stand for no selection and are dropped before parsing, e.g. ["", "1001"]
        // gives [1001].
        List<Long> newCompanyIds = companyIds.stream().filter(id -> !"".equals(id)).map(o -> Long.parseLong(o.toString())).collect(Collectors.toList());
        List<Object> bankCateIds = controlFilters.getFilter("bank.bank_cate.id");
        List<Long> newBankCateIds = bankCateIds.stream().filter(id -> !"".equals(id)).map(o -> Long.parseLong(o.toString())).collect(Collectors.toList());

        if ("accountbank.id".equals(fieldName)) {
            if (newCompanyIds.size() > 0) {
                QFilter companyFilter = new QFilter("company.id", "in", newCompanyIds);
                args.getQfilters().add(companyFilter);
            }
            if (newBankCateIds.size() > 0) {
                /**
                 * 判断按bank.id还是bank.bank_cate.id过滤
                 */
                DynamicObject acountBankTempDO = TmcDataServiceHelper.loadSingle("bd_accountbanks", "id", new QFilter[]{
                        new QFilter("bank.id", "in", newBankCateIds)});
                // The bank field may hold category ids or bank ids, so one account whose bank.id
                // is among the values makes them bank ids; otherwise they are used as category
                // ids. E.g. [501] matching some account's bank gives bank.id in [501].
                if (EmptyUtil.isNoEmpty(acountBankTempDO)) {
                    args.getQfilters().add(new QFilter("bank.id", "in", newBankCateIds));
                } else {
                    args.getQfilters().add(new QFilter("bank.bank_cate.id", "in", newBankCateIds));
                }
            }
            // The cached type id is turned into its number, because accounts are filtered through
            // bank.finorgtype.number.
            String selectFinancialTypeId = getPageCache().get("selectFinancialTypeId");
            if (selectFinancialTypeId != null) {
                QFilter typeQfilter = new QFilter("id", "=", Long.valueOf(selectFinancialTypeId));
                DynamicObjectCollection finorgTypes = QueryServiceHelper.query("bd_finorgtype", "id,number", new QFilter[]{typeQfilter});
                if (finorgTypes != null && finorgTypes.size() > 0) {
                    String finorgTypeNumber = finorgTypes.get(0).getString("number");
                    args.getQfilters().add(new QFilter("bank.finorgtype.number", "=", finorgTypeNumber));
                }
            }
            //排除虚拟户
            args.getQfilters().add(VisibleVirtualAcctHelper.notVirtualAcctQf());
        } else if ("bank.id".equals(fieldName)) {
            //排除虚拟行
            args.getQfilters().add(VisibleVirtualAcctHelper.notVirtualBankQf());
        } else if ("bank.bank_cate.id".equals(fieldName)) {
            // The entity type comes from the args saved by filterContainerInit, so that event must
            // have run before this lookup.
            FilterContainer filterContainer = (FilterContainer) initArgs.getFilterContainerInitEvent().getSource();
            String entityTypeName = filterContainer.getEntityType().getName();
            // Only these four entities get the type-aware category lookup; for other entities this
            // field gets no extra condition.
            if ("bei_bankbalance".equals(entityTypeName)
                    || "bei_transdetail".equals(entityTypeName)
                    || "bei_elecreceipt".equals(entityTypeName)
                    || "bei_transdetail_error".equals(entityTypeName)) {
                // Company cached by cacheCommonFilter or cacheFirstSelectedOrg; null means no
                // single company, so the ids from getAllOrgIdList are used instead.
                String orgId = getPageCache().get("company.id");
                String selectFinancialTypeId = getPageCache().get("selectFinancialTypeId");
                if (selectFinancialTypeId != null) {
                    DynamicObject finorgtype = QueryServiceHelper.queryOne("bd_finorgtype",
                            "id,number",
                            new QFilter("id", "=", Long.valueOf(selectFinancialTypeId)).toArray()
                    );
                    if (finorgtype != null) {
                        String finorgTypeNumber = finorgtype.getString("number");
                        // 银行类型：带出账户银行对应的银行类别
                        if (finorgTypeNumber.equals(FinOrgTypeEnum.BANK.getNumber())) {
                            List<QFilter> bankFilters;
                            if (orgId != null) {
                                bankFilters = this.getAccountBankFilterByOrgId(Collections.singletonList(Long.valueOf(orgId)));
                            }else{
                                List<Long> allOrgIdList = this.getAllOrgIdList(this.initArgs);
                                // Ids are boxed to Object only to fit the helper's parameter type.
                                List<Object> queryList = allOrgIdList.stream().map(e->(Object)e).collect(Collectors.toList());
                                bankFilters = this.getAccountBankFilterByOrgId(queryList);
                            }

                            // Accounts without a bank are excluded in the query and again in the
                            // stream, since they have no category to read.
                            bankFilters.add(QFilter.isNotNull("bank"));
                            // loadFromCache returns a map whose values are the accounts; each
                            // gives its bank's category id, so one id can appear several times in
                            // the in list.
                            List<Long> cateIds = BusinessDataServiceHelper
                                    .loadFromCache("bd_accountbanks", "bank",
                                            bankFilters.toArray(new QFilter[0]))
                                    .values().stream()
                                    .filter(t -> EmptyUtil.isNoEmpty(t.getDynamicObject("bank")))
                                    .map(t -> t.getDynamicObject("bank.bank_cate"))
                                    .filter(EmptyUtil::isNoEmpty)
                                    .map(t -> t.getLong("id"))
                                    .collect(Collectors.toList());
                            args.getQfilters().add(new QFilter("id", "in", cateIds));
                        // 其他金融机构类型：带出该类型金融机构信息下银行账户对应的银行
                        } else if (finorgTypeNumber.equals(FinOrgTypeEnum.TRDPARTPAY.getNumber())
                                || finorgTypeNumber.equals(FinOrgTypeEnum.FINCOMP.getNumber())
                                || finorgTypeNumber.equals(FinOrgTypeEnum.CLEARINGHOUSE.getNumber() )){
                            // For non-bank types the lookup switches to financial institution
                            // records. The ids collected below are therefore bank ids.
                            args.setRefEntityId("bd_finorginfo");
                            // Financial institution records of the chosen type are the banks of
                            // such accounts; only those linked to a non-virtual account, of the
                            // cached company when one is set, end up in the list.
                            List<QFilter> qfiltersAccount=new ArrayList<>(10);
                            qfiltersAccount.add(new QFilter("finorgtype","=",Long.valueOf(selectFinancialTypeId)));
                            DynamicObjectCollection finorgInfos = QueryServiceHelper.query("bd_finorginfo", "name,id", qfiltersAccount.toArray(new QFilter[0]));
                            List<Long> finorgInfoIds = finorgInfos.stream().map(e -> e.getLong("id")).collect(Collectors.toList());

                            List<QFilter> accBankQfilter = new ArrayList<>(10);
                            // Unlike the bank-type branch, an empty cached company is treated here
                            // the same as no company.
                            if (orgId != null && !"".equals(orgId)) {
                                accBankQfilter.add(new QFilter("company.id", "in", Collections.singletonList(Long.valueOf(orgId))));
                            }
                            accBankQfilter.add(new QFilter("bank", "in", finorgInfoIds));
                            accBankQfilter.add(VisibleVirtualAcctHelper.notVirtualAcctQf());
                            DynamicObjectCollection accBanks = QueryServiceHelper.query("bd_accountbanks", "id,bank.id", accBankQfilter.toArray(new QFilter[0]));
                            List<Long> bankIds = accBanks.stream().map(e -> e.getLong("bank.id")).collect(Collectors.toList());
                            args.getQfilters().add(new QFilter("id", "in", bankIds));
                        }
                    }
                } else {
                    // When no type is chosen, this uses the bank-type logic with the cached company,
                    // or with the authorized organisations when none is cached.
                    List<QFilter> bankFilters = this.getAccountBankFilterByOrgId(orgId != null
                            ? Collections.singletonList(Long.valueOf(orgId))
                            : this.getAllOrgIdList(this.initArgs).stream().map(e -> (Object) e).collect(Collectors.toList()));
                    bankFilters.add(QFilter.isNotNull("bank"));
                    // Same category collection as the bank-type branch above, so a change to one
                    // should be made in the other too.
                    List<Long> cateIds = BusinessDataServiceHelper
                            .loadFromCache("bd_accountbanks", "bank",
                                    bankFilters.toArray(new QFilter[0]))
                            .values().stream()
                            .filter(t -> EmptyUtil.isNoEmpty(t.getDynamicObject("bank")))
                            .map(t -> t.getDynamicObject("bank.bank_cate"))
                            .filter(EmptyUtil::isNoEmpty)
                            .map(t -> t.getLong("id"))
                            .collect(Collectors.toList());
                    args.getQfilters().add(new QFilter("id", "in", cateIds));
                }
            }
        } else if ("financialtype.id".equals(fieldName)) {
            // Option values are numeric ids, so the type lookup offers only the types
            // initFinorgType kept; before initFinorgType runs the list is empty.
            List<Long> typeId = this.existFinancialTypeList.stream().map(v -> Long.valueOf(v.getValue())).collect(Collectors.toList());
            args.getQfilters().add(new QFilter("id", "in", typeId));
        }
    }

    /**
     * Returns a new mutable list of account conditions for the category lookups: the given
     * companies when any, no clearing-house institutions and no virtual accounts. Callers append
     * further conditions to it.
     */
    private List<QFilter> getAccountBankFilterByOrgId(List<Object> orgIds){
        List<QFilter> qfilters = new ArrayList<>(10);
        if (!EmptyUtil.isEmpty(orgIds)) {
            qfilters.add(new QFilter("company.id", "in", orgIds));
        }
        qfilters.add(new QFilter("bank.finorgtype.number", "!=", FinOrgTypeEnum.CLEARINGHOUSE.getNumber()));
        qfilters.add(VisibleVirtualAcctHelper.notVirtualAcctQf());
        return qfilters;
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // The conditions are logged before and after the rewrite so the effect on a query can be
        // compared.
        LOGGER.info("TmcTradeFilterPlugin变更前: " + e.getQFilters().toString());
        // 所选类型不是银行时，银行类别条件改为按银行过滤
        for (QFilter qFilter : e.getQFilters()) {
            if ("bank.bank_cate.id".equals(qFilter.getProperty())) {
                if (!checkFinancialTypeIsBank(qFilter)) {
                    qFilter.__setProperty("bank.id");
                }
            }
            // Nested conditions get the same rewrite, each checked on its own condition.
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            nests.forEach(n -> {
                if ("bank.bank_cate.id".equals(n.getFilter().getProperty())) {
                    if (!checkFinancialTypeIsBank(n.getFilter())) {
                        n.getFilter().__setProperty("bank.id");
                    }
                }
            });
        }
        // The source is cast to BillList to read the entity id; these four entities reach bank
        // data through their accountbank field, hence the path rewrite.
        String entityTypeId = ((BillList) e.getSource()).getEntityId();
        if ("bei_bankbalance".equals(entityTypeId)
                || "bei_transdetail".equals(entityTypeId)
                || "bei_elecreceipt".equals(entityTypeId)
                || "bei_transdetail_error".equals(entityTypeId)) {
            e.getQFilters().forEach(v -> {
                this.updateProperty(v);
                List<QFilter.QFilterNest> nests1 = v.getNests(true);
                nests1.forEach(n -> {
                    this.updateProperty(n.getFilter());
                });
            });
        }
        // Added after the rewrite, so updateProperty never renames this condition; virtual-account
        // bills are left out of every list using this plugin.
        e.getQFilters().add(VisibleVirtualAcctHelper.notVirtualAcctToBillQf());
        LOGGER.info("TmcTradeFilterPlugin变更后: " + e.getQFilters().toString());
    }

    /**
     * Runs when the user searches. customfilter values are cached first so the rerun of
     * filterContainerInit and the rebuild see the new company, bank and type; dependent values are
     * cleared between the two.
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args){
        super.filterContainerSearchClick(args);
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        if(filterValues.containsKey("customfilter")){
            cacheCommonFilter(getPageCache(), args.getSearchClickEvent());
        }

        // The search event carries no init args, so the ones saved by the last init are reused.
        filterContainerInit(initArgs);

        updateValueByCurrentCommon(args);

        buildFilterContainer(initArgs);
    }

    /**
     * If the common field just changed is the type, the category and account values are cleared;
     * if it is the category, only the account value is. The search then does not keep an account
     * chosen under the previous type or category. The Value lists are emptied in place.
     */
    private void updateValueByCurrentCommon(FilterContainerSearchClickArgs args) {
        // Without a current common filter nothing is cleared.
        if (null == args.getCurrentCommonFilter() || args.getCurrentCommonFilter().isEmpty()) {
            return;
        }
        // FieldName holds a one-element list with the name of the changed field.
        String currentFieldName = (String) ((List<?>) args.getCurrentCommonFilter().get("FieldName")).get(0);
        List<Map<String, List<Object>>> customfilter = args.getFilterValues().get("customfilter");
        Iterator<Map<String, List<Object>>> iterator = customfilter.iterator();
        if (
                StringUtils.equalsIgnoreCase("financialtype.id", currentFieldName)
                        ||
                        StringUtils.equalsIgnoreCase("bank.bank_cate.id", currentFieldName)
        ) {
            while (iterator.hasNext()) {
                Map<String, List<Object>> next = iterator.next();
                List<Object> fieldNameList = next.get("FieldName");
                List<Object> valueList = next.get("Value");
                // Entries missing a name list or a value list are skipped.
                if (EmptyUtil.isNoEmpty(fieldNameList) && EmptyUtil.isNoEmpty(valueList)) {
                    String fieldName = String.valueOf(fieldNameList.get(0));
                    if (StringUtils.equalsIgnoreCase("financialtype.id", currentFieldName)) {
                        if (fieldName.equals("bank.bank_cate.id")
                                ||
                                fieldName.equals("accountbank.id")) {
                            valueList.clear();
                        }
                    } else if (StringUtils.equalsIgnoreCase("bank.bank_cate.id", currentFieldName)) {
                        if (fieldName.equals("accountbank.id")) {
                            valueList.clear();
                        }
                    }
                }
            }
        }
    }

    //查询时缓存selectedOrgIdList
    private void cacheCommonFilter(IPageCache pageCache, SearchClickEvent searchClickEvent) {
        // Copies the search's customfilter entries into the selection fields and page cache,
        // choosing by field name prefix: company, accountbank or accountcash, bank except
        // bankpaystate, and financialtype. An entry whose first value is "" counts as no
        // selection. The company and account lists start empty on each call and the old company.id
        // entry is dropped, so a search without a company leaves both unset.
        if (pageCache == null || searchClickEvent.getFilterValues() == null)
            return;

        this.selectedOrgIdList.clear();
        this.selectedAcctIdList.clear();
        // 移除过期cache
        pageCache.remove("company.id");
        Map<String, List<Object>> orgFilter = null;
        Map<String, List<Object>> acctFilter = null;
        Map<String, List<Object>> bankFilter = null;
        List<Map<String, List<Object>>> customfilter = searchClickEvent.getFilterValues().get("customfilter");
        if(customfilter != null){
            for (Map<String, List<Object>> filteritem : customfilter) {
                // The first FieldName decides which selection an entry feeds; each entry is
                // expected to carry FieldName and Value lists.
                String fieldName = filteritem.get("FieldName").get(0).toString();
                List<Object> item = filteritem.get("Value");
                //公司
                if (fieldName.startsWith("company")) {
                    orgFilter = filteritem;
                    if (!item.isEmpty() && !"".equals(item.get(0))) {
                        String fieldValue = item.get(0).toString();
                        // Cached under the field's own name, which for company.id is the key the
                        // F7 handler reads; only the first selected company is cached.
                        pageCache.put(fieldName, fieldValue);
                        // The Value list itself is kept, so later changes to that list show
                        // through this field.
                        this.selectedOrgIdList = item;
                    }
                }
                else if(fieldName.startsWith("accountbank") || fieldName.startsWith("accountcash")){
                    acctFilter = filteritem;
                    /**
                     * 非空且不为""
                     **/
                    if (!item.isEmpty() && !"".equals(item.get(0))) {
                        this.selectedAcctIdList = item;
                    }
                }
                else if(fieldName.startsWith("bank") && !"bankpaystate".equals(fieldName)){
                    bankFilter = filteritem;
                    if (!item.isEmpty() && !"".equals(item.get(0))) {
                        this.selectedBankIdList = item;
                    }
                }else if(fieldName.startsWith("financialtype") && !item.isEmpty() && !"".equals(item.get(0))){
                    this.selectFinancialTypeIdList.clear();
                    // Only the first type value is kept, parsed from its String form.
                    this.selectFinancialTypeIdList.add(Long.valueOf((String) item.get(0)));
                    pageCache.put("selectFinancialTypeId",(String) item.get(0));
                }
            }

            // No company field in this search: the account value is reset if a company list had
            // been cached, and the cache is then set to null.
            if (orgFilter == null) {
                if (this.getCachedOrgList() != null) {
                    this.orgCommonFilterChange(acctFilter);
                }
                this.cacheSelectedOrgIdList(null);
            } else {
                List<Object> cacheOrgList = this.getCachedOrgList();
                // A changed or first company list resets the account filter through
                // orgCommonFilterChange; e.g. cached ["100"] and new ["200"] clears the account
                // choice, while an unchanged ["100"] keeps it.
                if (cacheOrgList == null || !cacheOrgList.equals(orgFilter.get("Value"))) {
                    this.orgCommonFilterChange(acctFilter);
                }

                this.cacheSelectedOrgIdList(orgFilter.get("Value"));
            }

        }
    }

    /**
     * Runs for each filter container init, including the explicit rerun from
     * filterContainerSearchClick. The args are saved for later events, the first opening picks the
     * starting company, and for the four bei_ entities the type options are rebuilt before any
     * drop-down build.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args){
        super.filterContainerInit(args);
        initArgs = args;
        // 缓存首选组织
        this.cacheFirstSelectedOrg(args);
        FilterContainer filterContainer = (FilterContainer) args.getFilterContainerInitEvent().getSource();
        String entityTypeName = filterContainer.getEntityType().getName();
        if ("bei_bankbalance".equals(entityTypeName)
                || "bei_transdetail".equals(entityTypeName)
                || "bei_elecreceipt".equals(entityTypeName)
                || "bei_transdetail_error".equals(entityTypeName)){
            initFinorgType(args);
        }
        // When isClickSearch is still true, filterContainerSearchClick calls buildFilterContainer
        // itself after clearing dependent values.
        if(!isClickSearch){
            buildFilterContainer(args);
        }
    }

    /**
     * Narrows the financialtype.name options to bank, clearing house, third-party payment and
     * finance company, in that order. It then drops each of the last three when no non-virtual
     * account of that type exists for the selected companies, or for any company when none is
     * selected; bank is kept without a check. The first remaining option becomes the default and,
     * if no type is cached yet, the cached selection.
     */
    private void initFinorgType(FilterContainerInitArgs args) {
        List<Long> queryOrgIdList = this.selectedOrgIdList.stream().map(e -> Long.valueOf(String.valueOf(e))).collect(Collectors.toList());
        for(FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()){
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            if(fieldName.startsWith("financialtype.name")){
                List<ComboItem> items = commonFilterColumn.getComboItems();
                // 银行，资金结算中心，三方支付，金融机构
                Optional<ComboItem> bankItem = items.stream().filter(e -> e.getValue().equals(FinOrgTypeEnum.BANK.getValue())).findFirst();
                Optional<ComboItem> settlementItem = items.stream().filter(e -> e.getValue().equals(FinOrgTypeEnum.CLEARINGHOUSE.getValue())).findFirst();
                Optional<ComboItem> threeItem = items.stream().filter(e -> e.getValue().equals(FinOrgTypeEnum.TRDPARTPAY.getValue())).findFirst();
                Optional<ComboItem> fiItem = items.stream().filter(e -> e.getValue().equals(FinOrgTypeEnum.FINCOMP.getValue())).findFirst();
                List<ComboItem> filterItems = new ArrayList<>();
                if(bankItem.isPresent()){
                    filterItems.add(bankItem.get());
                }
                if(settlementItem.isPresent()){
                    filterItems.add(settlementItem.get());
                }
                if(threeItem.isPresent()){
                    filterItems.add(threeItem.get());
                }
                if(fiItem.isPresent()){
                    filterItems.add(fiItem.get());
                }
                // 去掉没有对应账户的类型
                ArrayList<QFilter> accountBankFilter = new ArrayList<>();
                accountBankFilter.add(new QFilter("bank.finorgtype.number", "=", FinOrgTypeEnum.TRDPARTPAY.getNumber()));
                if (queryOrgIdList.size() > 0) {
                    accountBankFilter.add(new QFilter("company.id", "in", queryOrgIdList));
                }
                accountBankFilter.add(VisibleVirtualAcctHelper.notVirtualAcctQf());
                DynamicObjectCollection trdpartpayBanks = QueryServiceHelper.query("bd_accountbanks", "id", accountBankFilter.toArray(new QFilter[0]));
                if(trdpartpayBanks == null || trdpartpayBanks.size() == 0){
                    filterItems = filterItems.stream().filter(e->!e.getValue().equals(FinOrgTypeEnum.TRDPARTPAY.getValue())).collect(Collectors.toList());
                }

                // The type condition is kept last from here on: remove(0) drops the third-party
                // condition and the finance company type is appended, then the next step removes
                // that last entry and appends clearing house. E.g. [trdpartpay, company,
                // notVirtual] becomes [company, notVirtual, fincomp] and then [company,
                // notVirtual, clearinghouse].
                accountBankFilter.remove(0);
                accountBankFilter.add(new QFilter("bank.finorgtype.number", "=", FinOrgTypeEnum.FINCOMP.getNumber()));
                DynamicObjectCollection fincompBanks = QueryServiceHelper.query("bd_accountbanks", "id", accountBankFilter.toArray(new QFilter[0]));
                if(fincompBanks == null || fincompBanks.size() == 0){
                    filterItems = filterItems.stream().filter(e->!e.getValue().equals(FinOrgTypeEnum.FINCOMP.getValue())).collect(Collectors.toList());
                }

                accountBankFilter.remove(accountBankFilter.size()-1);
                accountBankFilter.add(new QFilter("bank.finorgtype.number", "=", FinOrgTypeEnum.CLEARINGHOUSE.getNumber()));
                DynamicObjectCollection settlementBanks = QueryServiceHelper.query("bd_accountbanks", "id", accountBankFilter.toArray(new QFilter[0]));
                if(settlementBanks == null || settlementBanks.size() == 0){
                    filterItems = filterItems.stream().filter(e->!e.getValue().equals(FinOrgTypeEnum.CLEARINGHOUSE.getValue())).collect(Collectors.toList());
                }

                // filterItems must hold at least one option here, since get(0) is read; when the
                // column offers bank, that option is always kept.
                if(getPageCache().get("selectFinancialTypeId") == null){
                    this.selectFinancialTypeIdList.add(Long.valueOf(filterItems.get(0).getValue()));
                    getPageCache().put("selectFinancialTypeId",filterItems.get(0).getValue());
                }

                List<ComboItem> comboItems = commonFilterColumn.getComboItems();
                comboItems.clear();
                commonFilterColumn.setComboItems(filterItems);
                commonFilterColumn.setDefaultValue(filterItems.get(0).getValue());
                // Saved for buildFilterContainer and the type F7 lookup.
                this.existFinancialTypeList = filterItems;
            }
        }

    }

    //账户默认值改变了，查询账户银行并构造列表再赋值
    protected void buildFilterContainer(FilterContainerInitArgs args) {
        // 未选择公司时，将所有公司作为查询条件
        if (this.selectedOrgIdList.size() < 1) {
            // Filled ids stay in the field, so later calls also run with them.
            // buildFilterContainer reloads the account array before reading any column, because
            // the account, category and currency options are built from it.
            this.selectedOrgIdList.addAll(this.getAllOrgIdList(args));
        }
        // 构造账户银行列表
        this.initAccountBanks(this.selectedOrgIdList);
        List<ComboItem> acctItems = this.initAcctItemsList();
        //修改原生公共过滤条件的默认值
        for(FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()){
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            // The company default is the first selected id, e.g. ["100","200"] shows 100.
            if (fieldName.startsWith("company.") && this.selectedOrgIdList.size() != 0 && this.selectedOrgIdList.get(0) != null) {
                commonFilterColumn.setDefaultValue(this.selectedOrgIdList.get(0).toString());
            }
            if(fieldName.equals("financialtype.name")){
                commonFilterColumn.setComboItems(this.existFinancialTypeList);
                if (this.selectFinancialTypeIdList.size() > 0) {
                    commonFilterColumn.setDefaultValue(String.valueOf(this.selectFinancialTypeIdList.get(0)));
                }
            }
            // Options depend on the entity type through initBankItemsList; an empty list gets the
            // default "".
            if(StringUtils.equals("bank.bank_cate.name",fieldName)){
                List<ComboItem> bankItems = this.initBankItemsList();
                List<ComboItem> listcomitem = commonFilterColumn.getComboItems();
                listcomitem.clear();
                commonFilterColumn.setComboItems(bankItems);
                commonFilterColumn.setDefValue(bankItems.size()>0?bankItems.get(0).getValue():"");
            }
            if (fieldName.startsWith("accountbank.bankaccountnumber") || fieldName.startsWith("accountcash.")){
                List<ComboItem> listcomitem = commonFilterColumn.getComboItems();
                listcomitem.clear();
                commonFilterColumn.setComboItems(acctItems);
                // acctItems always has at least one entry, the 不限 option with value "" when no
                // account was loaded, so get(0) finds an element.
                commonFilterColumn.setDefValue(acctItems.get(0).getValue());
            }

            if(fieldName.startsWith("currency.")){
                // Currencies come from the same loaded accounts; an empty list gets the default
                // "".
                List<ComboItem> currencyItems = this.initCurrencyItemsList();
                List<ComboItem> listcomitem = commonFilterColumn.getComboItems();
                listcomitem.clear();
                commonFilterColumn.setComboItems(currencyItems);
                commonFilterColumn.setDefValue(currencyItems.size()>0?currencyItems.get(0).getValue():"");
            }
        }
    }

    /**
     * The body runs once per page, because the isPageOpen cache marker blocks later calls. On a
     * default opening the company is the login organisation when the company column offers it,
     * else the column's first default value, else its first option; e.g. login org 300 with
     * options 100 and 200 and no default gives 100. Otherwise a company.id custom parameter from
     * the opener is used.
     */
    protected void cacheFirstSelectedOrg(FilterContainerInitArgs args) {
        if (getPageCache().get("isPageOpen") == null) {
            isClickSearch = false;
            getPageCache().put("isPageOpen", "true");
            String firstOrgId = null;
            if (this.isDefaultOpen()) {
                for(FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()){
                    CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
                    String fieldName = commonFilterColumn.getFieldName();
                    if(fieldName.startsWith("company.")){
                        List<ComboItem> orgItems = commonFilterColumn.getComboItems();
                        if (orgItems != null && orgItems.size() > 0) {
                            String loginOrg = String.valueOf(RequestContext.get().getOrgId());
                            //如果当前登录组织有权限，查询条件默认选择该组织
                            firstOrgId = orgItems.stream()
                                    .map(ComboItem::getValue).filter(value -> value.equals(loginOrg))
                                    .findFirst().orElse(null);
                            //当前登录组织没有权限时，取公共字段中该主键默认值
                            if(firstOrgId == null){
                                List<Object> defaultVals = commonFilterColumn.getDefaultValues();
                                if (defaultVals != null && defaultVals.size() > 0) {
                                    //取默认值
                                    firstOrgId = (String) defaultVals.get(0);
                                } else {
                                    //默认没值，取下拉第一个
                                    firstOrgId = orgItems.get(0).getValue();
                                }
                            }
                        }
                    }
                }
            } else if (this.getView().getFormShowParameter().getCustomParam("company.id") != null) {
                firstOrgId = this.getView().getFormShowParameter().getCustomParam("company.id").toString();
            }

            // A null or empty choice is not added to the list, but the list is still cached and
            // company.id is written as is, possibly null.
            if (!StringUtils.isEmpty(firstOrgId)) {
                this.selectedOrgIdList.add(firstOrgId);
            }

            this.cacheSelectedOrgIdList(this.selectedOrgIdList);
            getPageCache().put("company.id", firstOrgId);
        }
    }

    /**
     * Collects ids from company columns. When the column's cached page filter value starts with
     * "", the no-limit choice, the user's authorized bank organisations for this app and entity
     * with query permission are used; otherwise every option value except "" is parsed. Returns an
     * empty list if there is no company column.
     */
    private List<Long> getAllOrgIdList(FilterContainerInitArgs args) {
        List<Long> orgIdList = new ArrayList<>();
        for(FilterColumn filterColumn : args.getFilterContainerInitEvent().getCommonFilterColumns()) {
            CommonFilterColumn commonFilterColumn = (CommonFilterColumn) filterColumn;
            String fieldName = commonFilterColumn.getFieldName();
            //公司
            if (fieldName.startsWith("company.")) {
                boolean isLimit = false;
                List<Object> objects = getPageFilterColumnCache(fieldName);
                if (EmptyUtil.isNoEmpty(objects)) {
                    if ("".equals(objects.get(0))) {
                        isLimit = true;
                    }
                }
                //组织不限
                if (isLimit) {
                    String appId = this.getView().getFormShowParameter().getAppId();
                    List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, this.getDataEntityName(), PermItemEnum.QUERY);
                    orgIdList.addAll(comIdList);
                } else {
                    List<ComboItem> orgItems = commonFilterColumn.getComboItems();
                    for (ComboItem item : orgItems) {
                        if (!"".equals(item.getValue())) {
                            orgIdList.add(Long.valueOf(item.getValue()));
                        }
                    }
                }
            }
        }
        return orgIdList;
    }

    //账户银行依赖公司，构造账户银行列表
    protected List<ComboItem> initAcctItemsList() {
        // One option per loaded account, with the account number as caption and its id as value;
        // with no accounts a single 不限 option with value "" is returned, so the list is never
        // empty.
        List<ComboItem> acctItems = new ArrayList<>();
        if (accountBanks != null && accountBanks.length > 0) {
            for (DynamicObject cashAcct : accountBanks) {
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(cashAcct.getString("bankaccountnumber")));
                item.setValue(cashAcct.getString("id"));
                acctItems.add(item);
            }
        } else {
            acctItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("不限", "TmcTradeFilterPlugin_0", "tmc-fbp-formplugin", new Object[0])), ""));
        }
        return acctItems;
    }

    /**
     * 根据单据类型构建银行类别
     * @return
     */
    protected List<ComboItem> initBankItemsList() {
        // Without saved init args the account-based list is used; the four bei_ entities get the
        // type-dependent list from changeBankItemsListNew.
        if(initArgs == null) {
            return changeBankItemsListOriginal();
        }
        FilterContainer filterContainer = (FilterContainer) initArgs.getFilterContainerInitEvent().getSource();
        String entityTypeName = filterContainer.getEntityType().getName();
        List<ComboItem> bankItems = new ArrayList<>(10);
        if ("bei_bankbalance".equals(entityTypeName)
                || "bei_transdetail".equals(entityTypeName)
                || "bei_elecreceipt".equals(entityTypeName)
                || "bei_transdetail_error".equals(entityTypeName)) {
            bankItems = changeBankItemsListNew();
        }else{
            bankItems = changeBankItemsListOriginal();
        }
        return bankItems;
    }

    /**
     * 获取类别
     * @return
     */
    protected List<ComboItem> changeBankItemsListOriginal(){
        // An account with a bank category adds that category and one without adds its bank, so the
        // list may mix category ids and bank ids. Entries with empty names are skipped, and an
        // item is added only if contains does not find it already. Falls back to a single 不限
        // option when no accounts are loaded.
        List<ComboItem> bankItems = new ArrayList<>();
        if (accountBanks != null && accountBanks.length > 0) {
            for (int i = 0; i < accountBanks.length; i++) {
                DynamicObject cashAcct = accountBanks[i];
                if (!EmptyUtil.isEmpty(cashAcct.get("bank.bank_cate"))) {
                    ComboItem item = new ComboItem();
                    String cateName = cashAcct.getString("bank.bank_cate.name");
                    if (EmptyUtil.isNoEmpty(cateName)) {
                        item.setCaption(new LocaleString(cateName));
                        item.setValue(cashAcct.getString("bank.bank_cate.id"));
                        if (!bankItems.contains(item)) {
                            bankItems.add(item);
                        }
                    }

                } else {
                    ComboItem item = new ComboItem();
                    String bankName = cashAcct.getString("bank.name");
                    if (EmptyUtil.isNoEmpty(bankName)) {
                        item.setCaption(new LocaleString(bankName));
                        item.setValue(cashAcct.getString("bank.id"));
                        if (!bankItems.contains(item)) {
                            bankItems.add(item);
                        }
                    }
                }
            }
        } else {
            bankItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("不限", "TmcTradeFilterPlugin_0", "tmc-fbp-formplugin", new Object[0])), ""));
        }
        return bankItems;
    }

    /**
     * 根据选中的金融机构类型构建银行类别或银行
     * @return
     */
    protected List<ComboItem> changeBankItemsListNew(){
        // Uses the first enabled type found among the selected ids. For the bank type it lists the
        // categories of non-virtual bank-type accounts; for third-party payment, finance company
        // or clearing house it lists the banks of non-virtual accounts linked to institution
        // records of the selected types. Both are limited to the selected companies when any are
        // set. It returns an empty list when nothing matches, and buildFilterContainer then sets
        // the default "".
        List<ComboItem> bankItems = new ArrayList<>();
        List<QFilter> qfiltersAccount = new ArrayList<>();
        List<QFilter> qfilters=new ArrayList<>();
        DynamicObjectCollection finorgTypes=null;
        if (selectFinancialTypeIdList!=null && selectFinancialTypeIdList.size()>0) {
            qfiltersAccount.add(new QFilter("finorgtype", "in", this.selectFinancialTypeIdList));
            QFilter typeQfilter = new QFilter("id", "in", this.selectFinancialTypeIdList);
            typeQfilter.and(new QFilter("enable", "=", "1"));
            finorgTypes = QueryServiceHelper.query("bd_finorgtype", "id,name,number", typeQfilter.toArray());
        }
        if(finorgTypes!=null && finorgTypes.size()>0){
            String finorgTypeNumber = finorgTypes.get(0).getString("number");
            // Selected ids may be Strings or Longs; both are parsed through String.valueOf.
            List<Long> queryOrgIdList = this.selectedOrgIdList.stream().map(e -> Long.valueOf(String.valueOf(e))).collect(Collectors.toList());
            // 带出当前组织下银行账户所对应的银行类别
            if (finorgTypeNumber.equals(FinOrgTypeEnum.BANK.getNumber())){
                if (queryOrgIdList!=null && queryOrgIdList.size() > 0) {
                    qfilters.add(new QFilter("company.id", "in", queryOrgIdList));
                }
                qfilters.add(new QFilter("bank.finorgtype.number","=",FinOrgTypeEnum.BANK.getNumber()));
                qfilters.add(VisibleVirtualAcctHelper.notVirtualAcctQf());
                // 只含有银行的
                DynamicObjectCollection accountBanks = QueryServiceHelper.query("bd_accountbanks", "bank.bank_cate.id,bank.bank_cate.name",qfilters.toArray(new QFilter[0]));
                // Rows without a category id or name are skipped; the query returns one row per
                // account, so repeated categories are filtered by contains.
                List<DynamicObject> filterAccounts = accountBanks.stream().filter(e -> EmptyUtil.isNoEmpty(e.getString("bank.bank_cate.id")) && EmptyUtil.isNoEmpty(e.getString("bank.bank_cate.name"))).collect(Collectors.toList());
                if (filterAccounts.size() > 0) {
                    for(int i=0;i<filterAccounts.size();i++){
                        ComboItem item = new ComboItem();
                        item.setCaption(new LocaleString(filterAccounts.get(i).getString("bank.bank_cate.name")));
                        item.setValue(filterAccounts.get(i).getString("bank.bank_cate.id"));
                        if (!bankItems.contains(item)) {
                            bankItems.add(item);
                        }
                    }
                }
                // 带出该类型金融机构信息下银行账户对应的银行
            } else if(finorgTypeNumber.equals(FinOrgTypeEnum.TRDPARTPAY.getNumber())
                    || finorgTypeNumber.equals(FinOrgTypeEnum.FINCOMP.getNumber())
                    || finorgTypeNumber.equals(FinOrgTypeEnum.CLEARINGHOUSE.getNumber())
            ) {
                DynamicObjectCollection finorgInfos = QueryServiceHelper.query("bd_finorginfo", "name,id", qfiltersAccount.toArray(new QFilter[0]));
                List<Long> finorgInfoIds = finorgInfos.stream().map(e -> e.getLong("id")).collect(Collectors.toList());

                List<QFilter> accBankQfilter = new ArrayList<>();
                if (queryOrgIdList!=null && queryOrgIdList.size() > 0) {
                    accBankQfilter.add(new QFilter("company.id", "in", queryOrgIdList));
                }
                accBankQfilter.add(new QFilter("bank", "in", finorgInfoIds));
                accBankQfilter.add(VisibleVirtualAcctHelper.notVirtualAcctQf());
                DynamicObjectCollection accBanks = QueryServiceHelper.query("bd_accountbanks", "id,bank.id,bank.name", accBankQfilter.toArray(new QFilter[0]));

                // 用于过滤
                List<DynamicObject> filterAccBanks = accBanks.stream().filter(e -> EmptyUtil.isNoEmpty(e.getString("bank.id")) && EmptyUtil.isNoEmpty(e.getString("bank.name"))).collect(Collectors.toList());
                if(filterAccBanks.size()>0) {
                    for(DynamicObject bank:filterAccBanks) {
                        ComboItem item = new ComboItem();
                        item.setCaption(new LocaleString(bank.getString("bank.name")));
                        // The value is the bank id as text; setFilter turns the category condition
                        // into bank.id for non-bank types, so these ids match that property.
                        item.setValue(String.valueOf(bank.getLong("bank.id")));
                        if (!bankItems.contains(item)) {
                            bankItems.add(item);
                        }
                    }
                }
            }

        }
        return bankItems;
    }

    /**
     * Collects currencies from each account's multi-valued currency entries, taking name and id
     * from each entry's fbasedataid; entries without one are skipped. Falls back to 不限 when no
     * accounts are loaded.
     */
    protected List<ComboItem> initCurrencyItemsList() {
        List<ComboItem> currencyItems = new ArrayList<>();
        if (accountBanks != null && accountBanks.length > 0) {
            for (DynamicObject cashAcct : accountBanks) {
                DynamicObjectCollection currencyList = cashAcct.getDynamicObjectCollection("currency");
                if (currencyList.size() > 0) {
                    for (DynamicObject currency : currencyList) {
                        ComboItem item = new ComboItem();
                        DynamicObject fbasedataidDy = currency.getDynamicObject("fbasedataid");
                        if (!EmptyUtil.isEmpty(fbasedataidDy)) {
                            item.setCaption(new LocaleString(fbasedataidDy.getString("name")));
                            item.setValue(fbasedataidDy.getString("id"));
                            if (!currencyItems.contains(item)) {
                                currencyItems.add(item);
                            }
                        }
                    }
                }
            }
        } else {
            currencyItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("不限", "TmcTradeFilterPlugin_0", "tmc-fbp-formplugin", new Object[0])), ""));
        }
        return currencyItems;
    }

    protected void orgCommonFilterChange(Map<String, List<Object>> acctFilter) {
        // Resets the account filter entry to the single value "", the no-limit choice, and clears
        // the selected accounts; a null entry means the search had no account field, and nothing
        // changes.
        if (acctFilter != null) {
            List<Object> acctList = new ArrayList<>();
            acctList.add("");
            acctFilter.put("Value", acctList);
            this.selectedAcctIdList.clear();
        }
    }

    //构造账户银行列表
    protected void initAccountBanks(List<Object> selectedOrgIdList) {
        // Loads the accounts behind the drop-downs, limited by company, bank and type selection
        // and excluding virtual accounts.
        String selectProperties = "id,name,number,defaultcurrency.id,bankaccountnumber,defaultcurrency.name,currency.fbasedataid.*,bank,bank.bank_cate";
        List<QFilter> qfilters = new ArrayList<>();
        //公司过滤
        if (selectedOrgIdList != null && selectedOrgIdList.size() > 0) {
            // Null ids are dropped and the rest parsed from their text, so String and Long ids
            // both work.
            List<Long> orgIds = selectedOrgIdList.stream().filter(Objects::nonNull).map(v -> {
                return Long.valueOf(v.toString());
            }).collect(Collectors.toList());
            qfilters.add(new QFilter("company.id", "in", orgIds));
        }
        //银行筛选根据 银行账户的 bankId
        if (selectedBankIdList != null && selectedBankIdList.size() > 0) {
            List<Object> bankIdList = new ArrayList<>();
            for (Object id : selectedBankIdList) {
                // Non-blank Strings are parsed to Long; blank strings and non-String values pass
                // unchanged.
                bankIdList.add((id instanceof String) && !StringUtils.isBlank(id) ? Long.valueOf((String) id) : id);
            }
            // As in the F7 handler, one matching non-virtual account decides whether the ids are
            // bank ids or category ids.
            DynamicObject acountBankTempDO = QueryServiceHelper.queryOne("bd_accountbanks", selectProperties, new QFilter[]{
                    new QFilter("bank.id", "in", bankIdList),
                    VisibleVirtualAcctHelper.notVirtualAcctQf()});
            if (EmptyUtil.isNoEmpty(acountBankTempDO)) {
                qfilters.add(new QFilter("bank.id", "in", bankIdList));
            } else {
                //银行筛选根据 银行账户的 bankcateId
                qfilters.add(new QFilter("bank.bank_cate.id", "in", bankIdList));
            }
        }
        qfilters.add(VisibleVirtualAcctHelper.notVirtualAcctQf());

        if(selectFinancialTypeIdList!=null && selectFinancialTypeIdList.size()>0){
            List<Long> queryFinancialTypeIdList = this.selectFinancialTypeIdList.stream().map(e -> Long.valueOf(String.valueOf(e))).collect(Collectors.toList());
            QFilter typeQfilter = new QFilter("id", "in", queryFinancialTypeIdList);
            DynamicObjectCollection finorgTypes = QueryServiceHelper.query("bd_finorgtype", "id,number", new QFilter[]{typeQfilter});
            if (finorgTypes != null && finorgTypes.size() > 0) {
                // Only the first type row found is applied, through its number.
                String finorgTypeNumber = finorgTypes.get(0).getString("number");
                qfilters.add(new QFilter("bank.finorgtype.number", "=", finorgTypeNumber));
            }
        }

        // The result takes the place of any array loaded by an earlier call.
        this.accountBanks = BusinessDataServiceHelper.load("bd_accountbanks", selectProperties, qfilters.toArray(new QFilter[0]));
    }

    //按账户ID过滤
    protected QFilter[] getAcctFilter(Collection<Object> acctIds) {
        // Wraps the given ids in a single id in condition.
        return new QFilter[]{new QFilter("id", "in", acctIds)};
    }

    private void cacheSelectedOrgIdList(List<Object> selectedOrgIdList) {
        // Stored as JSON so a later search can compare company selections; null marks that the
        // last search had no company field.
        if (selectedOrgIdList !=null) {
            this.getPageCache().put("selectedOrgIdList", SerializationUtils.toJsonString(selectedOrgIdList));
        } else {
            this.getPageCache().put("selectedOrgIdList", null);
        }
    }

    protected List<Object> getCachedOrgList() {
        // Returns the cached list parsed back from JSON as a raw List, or null when nothing is
        // stored.
        if (this.getPageCache().get("selectedOrgIdList") != null) {
            return SerializationUtils.fromJsonString(this.getPageCache().get("selectedOrgIdList"), List.class);
        }
        return null;
    }

    protected boolean isDefaultOpen() {
        FormShowParameter parameters = this.getView().getFormShowParameter();
        // A default opening is one where the opener passed no setDefaultFilters custom parameter;
        // cacheFirstSelectedOrg then picks the company from the column itself.
        return parameters.getCustomParam("setDefaultFilters") == null;
    }

    /**
     * With a cached type, this is true only for the bank type, which initFinorgType puts first.
     * Without one, it is true when any account matches the filter's own condition on bank_cate.
     */
    private boolean checkFinancialTypeIsBank(QFilter qFilter) {
        String selectFinancialTypeId = this.getPageCache().get("selectFinancialTypeId");
        if (EmptyUtil.isNoEmpty(selectFinancialTypeId)) {
            return FinOrgTypeEnum.BANK.getValue().equals(selectFinancialTypeId);
        }
        // The probe copies the property, compare type and value into a new condition, so the
        // list's own condition is untouched; e.g. bank.bank_cate.id in [7] is true when some
        // account's bank has category 7.
        QFilter filter = new QFilter(qFilter.getProperty(), qFilter.getCP(), qFilter.getValue());
        return QueryServiceHelper.exists("bd_accountbanks", new QFilter[]{filter});
    }


    /**
     * Maps the three filter properties to their paths through the accountbank field, e.g.
     * financialtype.id becomes accountbank.bank.finorgtype.id; other properties are left as they
     * are.
     */
    private void updateProperty(QFilter qFilter) {
        switch (qFilter.getProperty()) {
            case "bank.bank_cate.id":
                qFilter.__setProperty("accountbank.bank.bank_cate.id");
                break;
            case "bank.id":
                qFilter.__setProperty("accountbank.bank.id");
                break;
            case "financialtype.id":
                qFilter.__setProperty("accountbank.bank.finorgtype.id");
                break;
            default:
                break;
        }
    }

}
