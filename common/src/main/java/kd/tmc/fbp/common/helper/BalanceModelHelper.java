/*
 * Works out the balance of one bank account in one currency, and builds the itemised breakdown of
 * a configured balance model. getAmount uses the balance type to choose between the settlement
 * book balance and the newest bank balance table record, and writes onto a BalanceModelBean the
 * source entity, the record ids and the last update time. getBalaceModelBeanList loads a model,
 * can add the current balance, then adds or subtracts each entry's amount and puts the total on a
 * leading account bean. An entry's amount comes from linked records, configured documents or a
 * configured microservice. getAmountBatch runs many lookups on a shared pool, and
 * queryBalanceModel finds the model for a business context.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tmc.fbp.common.bean.BalanceModelBean;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;
import kd.tmc.fbp.common.enums.BalanceTypeEnum;
import kd.tmc.fbp.common.enums.CalFormulaEnum;
import kd.tmc.fbp.common.enums.FinOrgTypeEnum;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Holds only static methods, and the only state they share is the logger and the cached thread
 * pool that getAmountBatch uses.
 */
public class BalanceModelHelper {

    private static final Log logger = LogFactory.getLog(BalanceModelHelper.class);
    /**
     * 线程池
     */
    private static final ExecutorService EXECUTOR_SERVICE = ThreadPools.newCachedExecutorService("fcs.batchQueryAmount",5,10);

    /**
     * 获取账簿余额
     * @param bean
     * @param bankacctId
     * @param currencyId
     * @return java.math.BigDecimal
     */
    public static BigDecimal getBankJournalBalance(BalanceModelBean bean, long bankacctId, long currencyId){
        //设置明细实体及最后更新时间（当前时间）
        bean.setDetailEntity("cas_bankjournalformrpt");
        // The bean's source fields are set before the account lookup, so the bean already names
        // the book source even when the account is missing and null comes back.
        bean.setCalBillName(BalanceTypeEnum.BOOK.getName());
        bean.setLastTimeStr(ResManager.loadKDString("最后更新时间：%s","BalanceModelHelper_2",
                "tmc-fcs-common",new Object[]{DateUtils.formatString(DateUtils.getCurrentTime(),"yyyy-MM-dd HH:mm:ss")}));
        bean.setLastTime(DateUtils.getCurrentTime());
        // 根据账号id查询账号信息表的组织
        DynamicObject account = QueryServiceHelper.queryOne("bd_accountbanks","company,acctstatus",new QFilter("id", "=", bankacctId).toArray());
        // A missing account gives null rather than zero, so callers can tell "no balance" apart
        // from a real zero balance.
        if(EmptyUtil.isEmpty(account)){
            logger.info("账号不存在返回null,账号ID：" + bankacctId);
            return null;
        }
        // The account's company is both the org passed to the settlement interface and the company
        // recorded on the bean.
        long orgId = account.getLong("company");
        bean.setAccountId(bankacctId);
        bean.setCompanyId(orgId);

        // 调用结算提供的接口获取余额（账面余额）
        return CasBusinessHelper.getBalance(orgId,bankacctId,currencyId);
    }

    /**
     * 从余额表中获取余额
     * @param bean
     * @param bankacctId
     * @param currencyId
     * @return java.math.BigDecimal
     */
    public static BigDecimal getBalanceTable(BalanceModelBean bean, long bankacctId, long currencyId){
        bean.setCalBillName(BalanceTypeEnum.BALANCE.getName());
        // A page size of 1, sorted by bizdate descending, reads only the record with the latest
        // business date, so detailIds holds at most one id.
        int pageSize = 1;
        bean.setDetailEntity("bei_bankbalance");
        QFilter qFilter = new QFilter("accountbank", "=", bankacctId);
        qFilter.and("currency", "=", currencyId);
        // Records with both valibalance and amount null are filtered out, so a newer empty record
        // cannot hide an older one. Example: day 2 with both null and day 1 with amount 500
        // returns 500.
        QFilter amountFilter = new QFilter("valibalance", "is not null", null);
        amountFilter.or("amount", "is not null", null);
        DynamicObjectCollection query = QueryServiceHelper.query("bei_bankbalance",
                "id,modifytime,valibalance,amount", qFilter .and(amountFilter) .toArray(),"bizdate desc",pageSize);
        if(query.size() > 0){
            bean.setDetailIds(query.stream().map(s->s.getLong("id")).collect(Collectors.toSet()));
            // If the record has no modifytime, the bean keeps whatever last time it already held.
            Date modifyTime = query.get(0).getDate("modifytime");
            if(EmptyUtil.isNoEmpty(modifyTime)){
                bean.setLastTimeStr(ResManager.loadKDString("最后更新时间：%s","BalanceModelHelper_2",
                        "tmc-fcs-common",new Object[]{DateUtils.formatString(modifyTime,"yyyy-MM-dd HH:mm:ss")}));
                bean.setLastTime(modifyTime);
            }
            //可用余额
            BigDecimal valiBalance = query.get(0).getBigDecimal("valibalance");
            // The available balance takes priority, and amount is used only when valibalance is
            // null.
            if(valiBalance != null){
                return valiBalance;
            }
            return query.get(0).getBigDecimal("amount");
        }
        // Null here means no record passed the filter, and getAmount's default branch then falls
        // back to the book balance.
        return null;
    }

    /**
     * 获取余额（账面余额或余额表）
     * @param bean
     * @param bankacctId
     * @param currencyId
     * @return java.math.BigDecimal
     */
    public static BigDecimal getBalanceTableOrBankJournalBalance(BalanceModelBean bean, long bankacctId, long currencyId){
        // 根据账号id查询账号信息表的组织
        DynamicObject account = QueryServiceHelper.queryOne(
                "bd_accountbanks","company,issetbankinterface,finorgtype",
                new QFilter("id", "=", bankacctId).toArray());
        // On a missing account the bean is left untouched and null is returned.
        if(EmptyUtil.isEmpty(account)){
            logger.info("账号不存在返回null,账号ID：" + bankacctId);
            return null;
        }
        // 没有接入银企互联且不是清算中心
        if(!account.getBoolean("issetbankinterface") &&
                !FinOrgTypeEnum.CLEARINGHOUSE.getValue().equals(account.getString("finorgtype"))){
            // 如果没有接入银企互联，则取结算提供的接口获取余额（账面余额）
            return BalanceModelHelper.getBankJournalBalance(bean,bankacctId,currencyId);
        }
        // 接入了银企互联或是清算中心，则取余额表余额（可用余额）
        return  BalanceModelHelper.getBalanceTable(bean,bankacctId,currencyId);
    }

    /**
     * 根据不同的类型来获取金额
     * @param bean
     * @param balanceType
     * @param bankacctId
     * @param currencyId
     * @return java.math.BigDecimal
     */
    public static BigDecimal getAmount(BalanceModelBean bean,String balanceType, long bankacctId, long currencyId){
        //如果是账簿余额
        BigDecimal returnAmount;
        // The enum value is the receiver of equals, so a null balanceType matches no branch and
        // reaches the default, which tries the table first.
        if(BalanceTypeEnum.BOOK.getValue().equals(balanceType)){
            returnAmount = getBankJournalBalance(bean, bankacctId, currencyId);
        }else if(BalanceTypeEnum.BALANCE.getValue().equals(balanceType)){
            // 如果是余额表余额
            //无论是否接入银企互联都以余额表为准
            returnAmount = BalanceModelHelper.getBalanceTable(bean, bankacctId, currencyId);
        }else if(BalanceTypeEnum.IS_BALANCE_BOOK.getValue().equals(balanceType)){
            // The choice here depends on the account's own settings, not on the caller.
            returnAmount = getBalanceTableOrBankJournalBalance(bean, bankacctId, currencyId);
        }else{
            returnAmount = BalanceModelHelper.getBalanceTable(bean, bankacctId, currencyId);
            // The table returns null only when no record passes its filter, so the book lookup
            // then overwrites the bean's entity, label and time.
            if(returnAmount == null){
                returnAmount = BalanceModelHelper.getBankJournalBalance(bean, bankacctId, currencyId);
            }
        }
        return returnAmount;
    }

    /**
     * The BalanceModelBean is scratch space used only to pick up the last time, and the amount in
     * the result may be null.
     */
    public static BizBalanceModelBean genResponseBean(String balanceType, long accountId, long currencyId) {
        BizBalanceModelBean returnBean = new BizBalanceModelBean();
        BalanceModelBean balanceModelBean = new BalanceModelBean();
        BigDecimal amount = getAmount(balanceModelBean, balanceType, accountId, currencyId);
        returnBean.setAmount(amount);
        returnBean.setLastTime(balanceModelBean.getLastTime());
        return returnBean;
    }

    /**
     * 根据配置的实体读取对应的金额
     * @param bean
     * @param modelName
     * @param entry
     * @param bankacctId
     * @param currencyId
     * @return java.math.BigDecimal
     */
    public static BigDecimal getCalAmount(BalanceModelBean bean, String modelName,DynamicObject entry,long bankacctId, long currencyId) {
        // A linked app takes precedence over the custom flag. Without one, custom false reads
        // configured documents and custom true calls the configured microservice.
        DynamicObject linkApp = entry.getDynamicObject("linkapp");
        boolean custom = entry.getBoolean("custom");
        BigDecimal returnAmount;
        if(EmptyUtil.isNoEmpty(linkApp)){
            returnAmount = genLinkAmount(bean, modelName, entry, bankacctId, currencyId);
        }else if(!custom){
            returnAmount = genBizAmount(bean, modelName, entry, bankacctId, currencyId);
        }else{
            returnAmount = genMicroServiceAmount(modelName, entry);
        }
        return returnAmount;
    }

    /**
     * 获取关联其他业务应用的金额
     * @param bean
     * @param modelName
     * @param entry
     * @param bankacctId
     * @param currencyId
     * @return java.math.BigDecimal
     */
    private static BigDecimal genLinkAmount(BalanceModelBean bean, String modelName, DynamicObject entry,
                                            long bankacctId, long currencyId) {
        // Starts at zero, so when no linked ids are found the result is zero, unlike the balance
        // lookups, which return null.
        BigDecimal returnAmount = BigDecimal.ZERO;
        String linkEntity = entry.getDynamicObject("linkapp").getString("number");
        String linkAccountProp = entry.getString("linkaccountprop");
        // linkaccountprop names the field on the linked entity that holds the bank account, and
        // linkappprop names the field holding ids of calbill records.
        QFilter linkFilter = new QFilter(linkAccountProp,"=",bankacctId);
        //需要查询的那个字段属性
        String selectField = entry.getString("linkappprop");
        DynamicObjectCollection queryLink = QueryServiceHelper
                .query(linkEntity, selectField, linkFilter.toArray());
        if(EmptyUtil.isNoEmpty(queryLink)){
            // Values whose text is "0" are dropped and duplicates merge in the set. Example: 11,
            // 0, 11, 12 gives {11, 12}.
            Set<Object> collectIds = queryLink.stream().filter(s -> !"0".equals(s.getString(selectField)))
                    .map(s->s.get(selectField)).collect(Collectors.toSet());
            if(collectIds.size() > 0){
                String queryEntity = entry.getDynamicObject("calbill").getString("number");
                // Calbill records must meet the configured condition and also be among the
                // collected ids.
                QFilter qFilter = getApplyConditionFilter(entry, queryEntity);
                qFilter.and("id","in",collectIds);
                returnAmount = queryCommonAmount(bean, modelName, entry, qFilter, currencyId);
            }
        }
        return returnAmount;
    }

    /**
     * 查询业务单据（或基础资料）上的金额属性
     * @param bean
     * @param modelName
     * @param entry
     * @param bankacctId
     * @param currencyId
     * @return java.math.BigDecimal
     */
    private static BigDecimal genBizAmount(BalanceModelBean bean, String modelName, DynamicObject entry,
                                           long bankacctId, long currencyId) {
        String queryEntity = entry.getDynamicObject("calbill").getString("number");
        QFilter qFilter = getApplyConditionFilter(entry, queryEntity);
        //银行账号所在的那个字段属性
        String accountProp = entry.getString("accountprop");
        // Without accountprop, every record matching the condition is summed, whatever its
        // account.
        if(EmptyUtil.isNoEmpty(accountProp)){
            qFilter.and(accountProp,"=",bankacctId);
        }
        return queryCommonAmount(bean, modelName, entry, qFilter, currencyId);
    }

    /**
     * 查询金额
     * @param bean
     * @param modelName
     * @param entry
     * @param qFilter
     * @param currencyId
     * @return
     */
    private static BigDecimal queryCommonAmount(BalanceModelBean bean, String modelName, DynamicObject entry, QFilter qFilter, long currencyId) {
        // Zero is returned when nothing matches, and the bean's detail entity and ids are then
        // left unchanged.
        BigDecimal returnAmount = BigDecimal.ZERO;
        String queryEntity = entry.getDynamicObject("calbill").getString("number");
        String queryName = entry.getDynamicObject("calbill").getString("name");
        //单据上其他影响本次计算的字段
        String currencyProp = entry.getString("currencyprop");
        // The caller's filter is changed in place to add the currency match, but only when
        // currencyprop is configured.
        if(EmptyUtil.isNoEmpty(currencyProp)){
            qFilter.and(currencyProp,"=",currencyId);
        }
        String amountProp = entry.getString("amountprop");
        // Only the id and the configured amount field are read; the ids become the bean's detail
        // records.
        List<String> selectField = new ArrayList<>(10);
        selectField.add("id");
        selectField.add(amountProp);
        DynamicObjectCollection query = QueryServiceHelper
                .query(queryEntity, String.join(",",selectField), qFilter.toArray());
        if(EmptyUtil.isNoEmpty(query)){
            bean.setDetailEntity(queryEntity);
            bean.setDetailIds(query.stream().map(s->s.getLong("id")).collect(Collectors.toSet()));
            try {
                // Each value is turned into a BigDecimal through its text and summed from zero.
                // Example: 100.50 and 20 give 120.50. A null or non-numeric value throws and is
                // reported as a configuration error.
                returnAmount = query.stream()
                        .map(s-> new BigDecimal(s.get(amountProp).toString()))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
            } catch (Exception e) {
                logger.error("genBizAmount发生错误：" + e.getMessage());
                // After localisation, String.format fills %1$s with the model name and %2$s with
                // the calbill name.
                throw new KDBizException(String.format(ResManager.loadKDString("余额模型【%1$s】,参与计算单据（或基础资料）【%2$s】,金额字段配置有误，请检查配置。","BalanceModelHelper_1",
                        "tmc-fcs-common",new Object[]{}),modelName,queryName));
            }
        }
        return returnAmount;
    }

    /**
     * 调用配置的微服务获取金额
     * @param modelName
     * @param entry
     * @return
     */
    private static BigDecimal genMicroServiceAmount(String modelName, DynamicObject entry) {
        //获取开放接口参数
        String mserviceConfig = entry.getString("mserviceconfig_tag");
        // mserviceconfig_tag holds JSON with cloud, appid, servicename, methodname and a params
        // list, and the cloud id is lower-cased before dispatch.
        Map<String,Object> cfg = SerializationUtils.fromJsonString(mserviceConfig, Map.class);
        String cloudId = ((String) cfg.get("cloud")).toLowerCase();
        String appId = (String) cfg.get("appid");
        String serviceName = (String) cfg.get("servicename");
        String methodName = (String) cfg.get("methodname");
        //执行
        List<Map<String,Object>> params = (ArrayList) cfg.get("params");
        // Each param's val becomes a positional argument in list order. Example: [{val:a},{val:b}]
        // gives [a, b].
        Object[] vals = params.stream().map(s -> s.get("val")).toArray();
        try {
            // A failed call or a result that is not a BigDecimal throws inside the try and gets
            // the same error naming the service. A null result passes the cast as null.
            return (BigDecimal) DispatchServiceHelper.invokeBizService(cloudId, appId,serviceName,methodName,vals);
        }catch (Exception e){
            logger.error("执行服务发生错误："+e.getMessage());
            throw new KDBizException(String.format(ResManager.loadKDString("余额模型【%1$s】,微服务【%2$s】,调用异常，请检查微服务配置。","BalanceModelHelper_0",
                    "tmc-fcs-common",new Object[]{}),modelName,serviceName));
        }
    }

    /**
     * 获取过滤条件
     * @param entry
     * @param queryEntity
     * @return kd.bos.orm.query.QFilter
     */
    private static QFilter getApplyConditionFilter(DynamicObject entry, String queryEntity) {
        // applycondition_tag holds a serialized CRCondition, which is turned into a QFilter
        // against the calbill entity's metadata.
        String applyCondition = entry.getString("applycondition_tag");
        if(EmptyUtil.isNoEmpty(applyCondition)){
            // 不为空则有适用条件，需要过滤数据
            CRCondition filter = SerializationUtils.fromJsonString(applyCondition, CRCondition.class);
            FilterCondition filterCondition = filter.getFilterCondition();
            MainEntityType dataType = EntityMetadataCache.getDataEntityType(queryEntity);
            FilterBuilder fb = new FilterBuilder(dataType,filterCondition);
            fb.buildFilter();
            return fb.getQFilter();
        }else{
            // "1 = 1" matches every row, so callers can always chain further and() conditions onto
            // the returned filter.
            return QFilter.of("1 = 1");
        }
    }

    /**
     * 打开公式明细
     * @param view
     * @param billid
     * @param accountId
     * @param currencyId
     */
    public static void drawModelFormula(IFormView view, long billid, long accountId,long currencyId){
        // The model id, account and currency are passed to the modal form fcs_dynamic_showmodel as
        // string custom parameters.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("fcs_dynamic_showmodel");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("balanceModelId",String.valueOf(billid));
        showParameter.setCustomParam("accountId",String.valueOf(accountId));
        showParameter.setCustomParam("currencyId",String.valueOf(currencyId));
        view.showForm(showParameter);
    }

    /**
     * 获取余额模型的计算明细
     * @param billid
     * @param accountId
     * @param currencyId
     * @return java.util.List<kd.tmc.fbp.common.bean.BalanceModelBean>
     */
    public static List<BalanceModelBean> getBalaceModelBeanList(long billid, long accountId, long currencyId) {
        // When the model has entries, the first element is the account header bean. With no
        // entries the list comes back empty.
        List<BalanceModelBean> beanLists = new ArrayList<>(10);
        DynamicObject balanceModel = TmcDataServiceHelper.loadSingle(billid, "fcs_balancemodel");
        String modelName = balanceModel.getString("name");
        DynamicObjectCollection entrys = balanceModel.getDynamicObjectCollection("entry");
        // Running total that goes on the header bean once every entry is processed.
        BigDecimal totalAmount = BigDecimal.ZERO;
        if(EmptyUtil.isNoEmpty(entrys)){
            QFilter qFilter = new QFilter("id", "=", accountId);
            DynamicObject queryAccount = QueryServiceHelper.queryOne("bd_accountbanks",
                    "bankaccountnumber,bank.name as bank,bank.bank_cate.name as banktype,bank.logo as banklogo",
                    qFilter.toArray());
            BalanceModelBean bankBean = new BalanceModelBean();
            // The header bean carries account and bank facts only, and it takes no part in the
            // addition or subtraction.
            bankBean.setCalCard(false);
            DynamicObject modelType = balanceModel.getDynamicObject("modeltype");
            if(EmptyUtil.isNoEmpty(modelType)){
                bankBean.setBalanceType(modelType.getString("name"));
            }
            bankBean.setCurrency(currencyId);
            if(EmptyUtil.isNoEmpty(queryAccount)){
                bankBean.setAccount(queryAccount.getString("bankaccountnumber"));
                bankBean.setBank(queryAccount.getString("bank"));
                bankBean.setBankType(queryAccount.getString("banktype"));
                bankBean.setBankLogo(queryAccount.getString("banklogo"));
            }
            beanLists.add(bankBean);
            // With partcal, the live balance of the model's balancetype is counted first, always
            // as an addition. Example: current 1000, then ADD 200 and SUBTRACT 300, gives a total
            // of 900.
            boolean partCal = balanceModel.getBoolean("partcal");
            //是否分项计算，true则先按balancetype计算当前余额，再与明细一起计算出总额
            if(partCal){
                //计算当前余额
                BalanceModelBean bean = new BalanceModelBean();
                bean.setCalFormula(CalFormulaEnum.ADD.getValue());
                bean.setExplain(ResManager.loadKDString("当前余额","BalanceModelEdit_3","tmc-fcs-formplugin",new Object[]{}));
                String balanceType = balanceModel.getString("balancetype");
                BigDecimal amount = getAmount(bean, balanceType, accountId, currencyId);
                if(amount != null){
                    bean.setAmount(amount);
                    bean.setCurrency(currencyId);
                    totalAmount = totalAmount.add(amount);
                }
                // A null or zero current balance hides its detail, but the row is still listed.
                setShowDetailInfo(bean,amount);
                beanLists.add(bean);
            }
            for (DynamicObject entry : entrys) {
                BalanceModelBean bean = new BalanceModelBean();
                String calFormula = entry.getString("calformula");
                bean.setCalFormula(calFormula);
                DynamicObject calBill = entry.getDynamicObject("calbill");
                if(EmptyUtil.isNoEmpty(calBill)){
                    bean.setCalBillName(calBill.getString("name"));
                }
                bean.setExplain(entry.getString("explain"));
                BigDecimal amount = getCalAmount(bean, modelName, entry, accountId, currencyId);
                bean.setAmount(amount);
                bean.setCurrency(currencyId);
                boolean custom = entry.getBoolean("custom");
                // Microservice entries never set a detail entity or ids on the bean, so their
                // detail is always hidden.
                if(custom){
                    bean.setShowDetail(false);
                }else {
                    setShowDetailInfo(bean,amount);
                }
                beanLists.add(bean);
                // An entry without an amount, such as a service that gives none, adds nothing.
                if(amount == null){
                    continue;
                }
                // Any formula other than the ADD value, including null, subtracts.
                if(CalFormulaEnum.ADD.getValue().equals(calFormula)){
                    totalAmount = totalAmount.add(amount);
                }else {
                    totalAmount = totalAmount.subtract(amount);
                }
            }
            // Set after the loop so the header shows the final total.
            bankBean.setAmount(totalAmount);
        }
        return beanLists;
    }

    private static void setShowDetailInfo(BalanceModelBean bean,BigDecimal amount){
        // compareTo treats 0.00 and 0 as equal, whereas equals would compare their scales too.
        if(amount == null || BigDecimal.ZERO.compareTo(amount) == 0){
            bean.setShowDetail(false);
        }
    }

    /**
     * 批量获取金额
     * @param requestBean
     * @return kd.tmc.fbp.common.bean.ModelRequestBean
     */
    public static ModelRequestBean getAmountBatch(ModelRequestBean requestBean) {
        // Each request bean is given to a task that writes its amount and last time into that same
        // bean, so the returned list holds the caller's own objects.
        List<BizBalanceModelBean> bizBeans = requestBean.getBizBeans();
        ModelRequestBean returnBean = new ModelRequestBean();
        List<BizBalanceModelBean> bizReturnList = new ArrayList<>(10);
        List<Future<BizBalanceModelBean>> futureList = new ArrayList<>(10);
        for(BizBalanceModelBean bean : bizBeans){
            Future<BizBalanceModelBean> future = EXECUTOR_SERVICE.submit(() -> {
                BizBalanceModelBean bizBean = BalanceModelHelper.genResponseBean(bean.getBalanceType(),
                        bean.getAccountId(), bean.getCurrencyId());
                bean.setAmount(bizBean.getAmount());
                bean.setLastTime(bizBean.getLastTime());
                return bean;
            });
            futureList.add(future);
        }
        try {
            // get() blocks in submission order, so results keep the input order. The first failed
            // task ends the loop and surfaces as a KDBizException with its message.
            for (Future<BizBalanceModelBean> future : futureList) {
                BizBalanceModelBean bean = future.get();
                bizReturnList.add(bean);
                // With an empty request list this line is never reached, so the returned bean's
                // list stays unset.
                returnBean.setBizBeans(bizReturnList);
            }
        }catch (Exception e){
            logger.error(e.getMessage(), e);
            throw new KDBizException(e.getMessage());
        }
        return returnBean;
    }

    /**
     * 根据具体的业务上下文获取余额模型
     * @param modelType 业务场景
     * @param bizBill 业务单据
     * @param accountBankProp 银行账号字段属性
     * @param balanceType 余额类型：余额、账簿、余额或账簿
     * @return DynamicObject 余额模型，未找到时抛出异常
     */
    public static DynamicObject queryBalanceModel(String modelType, String bizBill, String accountBankProp, String balanceType) {
        // Only enabled models whose type, business bill and bank account field all match are
        // considered.
        QFilter qFilter = new QFilter("enable", "=", true);
        qFilter.and("modeltype.number", "=", modelType);
        qFilter.and("bizbillset.bizbill.number", "=", bizBill);
        qFilter.and("bizbillset.accountbankprop", "=", accountBankProp);
        // balancetype不为空，则查找分项计算且余额类型一致的余额模型，否则查找不分项计算的余额模型
        if (EmptyUtil.isNoEmpty(balanceType)) {
            // A non-empty balance type asks for a split-calculation model of that type. Example:
            // balanceType BOOK needs partcal true and balancetype BOOK.
            qFilter.and("partcal", "=", true);
            qFilter.and("balancetype", "=", balanceType);
        } else {
            qFilter.and("partcal", "=", false);
        }
        // If no model is found, the lookup ends in an exception rather than returning null.
        DynamicObject balanceModel = TmcDataServiceHelper.loadSingleFromCache("fcs_balancemodel", qFilter.toArray());
        if (EmptyUtil.isEmpty(balanceModel)) {
            throw new KDBizException(ResManager.loadKDString("未查找到对应的余额模型，请检查余额模型配置。","BalanceModelService_0","tmc-fcs-mservice",new Object[]{}));
        }
        return balanceModel;
    }

}
