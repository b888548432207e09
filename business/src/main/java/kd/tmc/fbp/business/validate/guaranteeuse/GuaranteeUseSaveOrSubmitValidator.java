/*
 * Checks the guarantee information of business bills on save or submit: the guarantee way a bill
 * declares, the guarantee-use rows linked to it, and the guarantee contracts those rows point to.
 * The batch validate entry point decides whether to read the rows from the bill itself or from
 * stored gm_guaranteeuse records. It then runs the per-bill validate, which chains the
 * way-versus-rows checks, the letter-of-guarantee application check, and row checks for required
 * values, ratio, contract status and duplicates. Errors are registered through addErrorMsg when an
 * ExtendedDataEntity is given, and are also returned as text so the array overload can collect
 * them per bill id.
 */
package kd.tmc.fbp.business.validate.guaranteeuse;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.GuaUseStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: 担保使用保存提交的校验器
 */
public class GuaranteeUseSaveOrSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Field names on the guarantee contract's variety object, used by isContainsNonCreditGuarantee
     * to find rows whose variety is not a credit guarantee.
     */
    public static final String  GUARANTEE_VARIETIES     = "guaranteevarieties",//担保品种
            CREDIT_GUARANTEE        = "creditguarantee";//是否授信担保

    /**
     * Fields loaded from gm_guaranteeuse records; they carry the same names as the bill's
     * entry_gcontract rows, so a stored record can be checked in place of an entry row.
     */
    private static String[] GUSE_PROPS = new String[]{"gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency", "gratio", "gsrcbillid", "gsrcbilltype", "gexchrate", "gstatus"};

    /**
     * Entity names whose guarantee way is stored as numeric codes ("2", "4", "5" and so on) in a
     * guarantee or guaranteeway column.
     */
    private static List<String> validGuaranteeEntityList = new ArrayList(12);

    //担保方式取自借款合同的借款单据
    private static List<String> loanBillEntityList;

    static {
        validGuaranteeEntityList.add("ifm_bizdealbill");
        validGuaranteeEntityList.add("lc_lettercredit");
        validGuaranteeEntityList.add("cfm_loanbill_bond");
        validGuaranteeEntityList.add("cdm_payablebill_ap_manual");
        validGuaranteeEntityList.add("cdm_payablebill");
        validGuaranteeEntityList.add("cfm_loanbill");
        validGuaranteeEntityList.add("cim_invest_loanbill");
        validGuaranteeEntityList.add("ifm_loanbill");

        // Loan bill types whose guarantee way is read from the linked loancontractbill rather than
        // from the bill itself; canSkipMustInputEntry also limits itself to these.
        loanBillEntityList = new ArrayList<>(2);
        loanBillEntityList.add("cfm_loanbill");
        loanBillEntityList.add("cim_invest_loanbill");
        loanBillEntityList.add("ifm_loanbill");
    }

    private static Map<String, String> guaranteeWayMap;

    static {
        // Pairs each numeric guarantee-way code with its word form, so isMatch can compare a bill
        // that uses codes with a contract that uses words.
        guaranteeWayMap = new HashMap<>(8);
        guaranteeWayMap.put("2", "ensure");
        guaranteeWayMap.put("3", "ensuamt");
        guaranteeWayMap.put("4", "mortgage");
        guaranteeWayMap.put("5", "pledge");
    }

    /**
     * 获取单据对象的属性 - 金额、汇率、担保类型属性名
     */
    protected String getBizProp(String entity, String prop) {
        // Resolves the entity-specific property name for a logical property such as "bizamount";
        // subclasses can override it.
        return GuaranteeUseHelper.getBizPropName(entity, prop);
    }

    @Override
    public List<String> getSelector() {
        // Adds the bill fields this validator reads on top of the parent's selector list.
        List<String> selector = super.getSelector();
        selector.add("guaranteeway");
        selector.add("biztype");
        selector.add("entry_gcontract");
        return selector;
    }



    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {

        //带有忽略担保校验标识时不需要校验
        String operateKey = getOperateKey();
        // The _ignore_validate_gc option variable turns off every check for the whole batch,
        // including the submit-time check on guarantee ways.
        if ((getOption().getVariables()).containsKey("_ignore_validate_gc")) {
            return;
        }

        // Stays empty when the operation comes from the edit form or an import; the per-bill
        // validate then falls back to the bill's own entry_gcontract rows.
        Map<Long, List<DynamicObject>> entryFromDbMap =  Collections.emptyMap();

        //是否是导入来的数据
        boolean isImport = getOption().getVariables().containsKey("importtag_of_datasource");

        //是否是从编辑界面触发的保存
        boolean fromEdit = isImport || getOption().getVariables().containsKey("op_from_edit_form");

        //如果保存提交是从其他界面触发的，则要查询校验数据在数据库中的担保信息
        if(!fromEdit){
            // Stored guarantee-use records are looked up by source bill id once for the whole
            // batch and grouped per bill.
            entryFromDbMap = getGuaranteeUseFromDb(Arrays.stream(extendedDataEntities).map(o->o.getDataEntity()).toArray(DynamicObject[]::new));
        }

        for (ExtendedDataEntity dataEntity : extendedDataEntities) {

            DynamicObject bizBill = dataEntity.getDataEntity();

            // Outside the edit form a bill that already exists is reloaded in full from the
            // database; a bill not yet stored keeps its in-memory form.
            if(!fromEdit && QueryServiceHelper.exists(bizBill.getDataEntityType().getName(), bizBill.getPkValue())){
                bizBill = BusinessDataServiceHelper.loadSingle(bizBill.getPkValue(),bizBill.getDataEntityType().getName());
            }
            validate(dataEntity,bizBill, entryFromDbMap);
            // Extra rule on submit only; errors here are added alongside any reported by the
            // per-bill checks above.
            if ("submit".equals(operateKey)) {
                IDataEntityType dataEntityType = dataEntity.getDataEntity().getDataEntityType();
                DataEntityPropertyCollection properties = dataEntityType.getProperties();
                String prop = "";
                // Later checks overwrite earlier ones, so guaranteeway wins over guarantee, which
                // wins over guartype, when an entity has several.
                if (properties.containsKey("guartype")) {
                    prop = "guartype";
                }
                if (properties.containsKey("guarantee")) {
                    prop = "guarantee";
                }
                if (properties.containsKey("guaranteeway")) {
                    prop = "guaranteeway";
                }
                String guartype;
                if (EmptyUtil.isEmpty(prop)) {
                    // With none of the three properties, the way is read from the linked loan
                    // contract's guarantee field; entities without that link skip this rule.
                    if (properties.containsKey("loancontractbill")) {
                        DynamicObject loancontractbill = (DynamicObject)dataEntity.getValue("loancontractbill");
                        guartype = loancontractbill.getString("guarantee");
                    } else {
                        continue;
                    }
                } else {
                    guartype = (String) dataEntity.getValue(prop);
                }
                // 担保方式包含无担保时，不能再有其他担保方式
                if (EmptyUtil.isNoEmpty(guartype)) {
                    // A value starting with a comma is treated as wrapped on both sides, so its
                    // first and last characters are dropped, e.g. ",none,2," becomes "none,2".
                    int i = guartype.indexOf(",");
                    if (i == 0) {
                        guartype = guartype.substring(1, guartype.length() - 1);
                    }
                    // A value containing "none" or "7" is rejected when splitting on commas yields
                    // more than one part, e.g. "none,2" gives two parts.
                    if (guartype.contains("none") || guartype.contains("7")) {
                        String[] split = guartype.split(",");
                        if (split.length > 1) {
                            addErrorMsg(dataEntity, ResManager.loadKDString("无担保及其他担保方式不能同时存在。", "GuaranteeUseSaveOrSubmitValidator_13", "tmc-fbp-business"));
                        }
                    }
                }
            }
        }
    }




    /**
     * 校验业务单据担保信息
     * @param bizBills
     * @return billId - errorMsg 单据id关联错误消息
     */
    public Map<Long,String> validate(DynamicObject[] bizBills, boolean fromEdit){

        // Same flow as the batch validate but without an ExtendedDataEntity: messages are not
        // registered on the operation and are returned keyed by bill id; bills without errors are
        // absent from the map.
        Map<Long, List<DynamicObject>> entryFromDbMap =  Collections.emptyMap();

        //如果保存提交是从其他界面触发的，则要查询校验数据在数据库中的担保信息
        if(!fromEdit){
            entryFromDbMap = getGuaranteeUseFromDb(bizBills);
        }

        Map<Long,String> errorMsgMap = new HashMap<>();
        for (DynamicObject bizBill : bizBills) {
            if(!fromEdit){
                // Unlike the batch entry point, bills are reloaded here whenever the call is not
                // from edit, without first checking that they exist.
                bizBill = BusinessDataServiceHelper.loadSingle(bizBill.getPkValue(),bizBill.getDataEntityType().getName());
            }

            String errorMsg = validate(null,bizBill, entryFromDbMap);
            if(errorMsg != null && errorMsg.length() > 0){
                errorMsgMap.put(bizBill.getLong("id"), errorMsg);
            }
        }
        return errorMsgMap;
    }

    public String validate(ExtendedDataEntity dataEntity,DynamicObject bizBill,Map<Long, List<DynamicObject>> entryFromDbMap){
        Long billId = bizBill.getLong("id");
        // Stored guarantee-use records, when any exist for this bill id, take precedence over the
        // bill's own entry rows. Rows whose gratio is zero are dropped first, so row numbers in
        // messages count positions in this filtered list.
        List<DynamicObject> gcUseEntrys = (EmptyUtil.isNoEmpty(entryFromDbMap.get(billId))? entryFromDbMap.get(billId) : bizBill.getDynamicObjectCollection("entry_gcontract"))
                .stream().filter(o->BigDecimal.ZERO.compareTo(o.getBigDecimal("gratio")) != 0).collect(Collectors.toList());

        // The guarantee-way checks run first, and any error from them ends validation of this bill
        // before the row checks.
        StringBuilder errorMsg = validate_guaranteeWayAndEntryCount(dataEntity, bizBill, gcUseEntrys);
        if(errorMsg.length()>0){
            return errorMsg.toString();
        }

        //担保函 担保方式与担保信息保持一致性校验
        errorMsg = validate_gm_letterofguaapply(dataEntity, bizBill, gcUseEntrys);
        if(errorMsg.length()>0){
            return errorMsg.toString();
        }
        // With no remaining rows there is nothing to check per row, and an empty string means no
        // error.
        if (EmptyUtil.isEmpty(gcUseEntrys)) {
            return "";
        }
        String entityName = bizBill.getDataEntityType().getName();
        String amountProp = getBizProp(entityName, "bizamount");
        BigDecimal bizAmount = bizBill.getBigDecimal(amountProp);
        //entryGcIds 分录的担保合同ID缓存, duplicateNos 存在的担保合同 用于提示
        Set<Long> entryGcIds = new HashSet<>(16);
        Set<String> duplicateNos = new HashSet<>(16);

        for (int i = 0; i < gcUseEntrys.size(); i++) {
            DynamicObject gc = gcUseEntrys.get(i);
            // 是否解除
            boolean isRelieve = gc.containsProperty("gstatus") && GuaUseStatusEnum.RELIEVED.getValue().equals(gc.getString("gstatus"));
            DynamicObject gContract = gc.getDynamicObject("gcontract");
            boolean passEmptyCheck = true;
            // ====================== NOT NULL ======================
            if (EmptyUtil.isEmpty(gContract)) {
                errorMsg.append(addErrorMsg(dataEntity, ResManager.loadResFormat("第%s行，担保单据编号不能为空。", "GuaranteeUseSaveOrSubmitValidator_01", "tmc-fbp-business", i + 1)));
                passEmptyCheck = false;
            }
            BigDecimal gamount = gc.getBigDecimal("gamount");
            BigDecimal gratio = gc.getBigDecimal("gratio");
            if (EmptyUtil.isEmpty(gamount) && !isRelieve) {
                errorMsg.append(addErrorMsg(dataEntity, ResManager.loadResFormat("第%s行，担保金额不能为空。", "GuaranteeUseSaveOrSubmitValidator_02", "tmc-fbp-business", i + 1)));
                passEmptyCheck = false;
            }
            if (EmptyUtil.isEmpty(gratio) && !isRelieve) {
                errorMsg.append(addErrorMsg(dataEntity, ResManager.loadResFormat("第%s行，担保比例不能为空。", "GuaranteeUseSaveOrSubmitValidator_03", "tmc-fbp-business", i + 1)));
                passEmptyCheck = false;
            }
            BigDecimal gexchrate = gc.getBigDecimal("gexchrate");
            // A missing exchange rate is reported but leaves passEmptyCheck unchanged, so the
            // ratio and status checks still run.
            if (EmptyUtil.isEmpty(gexchrate)) {
                errorMsg.append(addErrorMsg(dataEntity, ResManager.loadResFormat("第%s行，折算汇率不能为空。", "GuaranteeUseSaveOrSubmitValidator_14", "tmc-fbp-business", i + 1)));
            }
            // ====================== NOT NULL ======================
            if (passEmptyCheck) {
                // 担保比例是否匹配（ifm_bizdealbill 除外）
                if (!"ifm_bizdealbill".equals(entityName)) {
                    // The ratio is recomputed as amount divided by business amount, at the
                    // amount's scale, times 100, rounded to a whole percent. Example: 500.00 /
                    // 2000.00 = 0.25, times 100 is 25.00, scale 0 gives 25, which matches a gratio
                    // of 25 or 25.4 but not 26.
                    BigDecimal recalRatio = gamount.divide(bizAmount, RoundingMode.HALF_UP).multiply(Constants.ONE_HUNDRED).setScale(0, RoundingMode.HALF_UP);
                    if (gratio.setScale(0, RoundingMode.HALF_UP).compareTo(recalRatio) != 0) {
                        errorMsg.append(addErrorMsg(dataEntity, String.format(ResManager.loadResFormat("第%1$s行，担保合同%2$s所在分录行中担保金额除以单据业务金额所得与担保比例不匹配。", "GuaranteeUseSaveOrSubmitValidator_04", "tmc-fbp-business"), i + 1, gContract.getString("guaranteeno"))));
                    }
                }
                // 审核 且 不允许是业务关闭状态
                if (!BillStatusEnum.AUDIT.getValue().equals(gContract.getString("billstatus"))) {
                    errorMsg.append(addErrorMsg(dataEntity, String.format(ResManager.loadResFormat("第%1$s行，担保合同%2$s非审核状态。", "GuaranteeUseSaveOrSubmitValidator_07", "tmc-fbp-business"), i + 1, gContract.getString("guaranteeno"))));
                }
                if ("closed".equals(gContract.getString("bizstatus"))) {
                    errorMsg.append(addErrorMsg(dataEntity, String.format(ResManager.loadResFormat("第%1$s行，担保合同%2$s业务状态已是关闭状态。", "GuaranteeUseSaveOrSubmitValidator_08", "tmc-fbp-business"), i + 1, gContract.getString("guaranteeno"))));
                }
            }
            // 缓存检查检查重复担保
            if(gContract != null){
                Long gContractId = gContract.getLong("id");
                if (entryGcIds.contains(gContractId)) {
                    duplicateNos.add(gContract.getString("guaranteeno")); //取前端编号
                }
                entryGcIds.add(gContractId);
            }
        }
        //重复担保提示
        if (EmptyUtil.isNoEmpty(duplicateNos)) {
            errorMsg.append(addErrorMsg(dataEntity, ResManager.loadKDString("担保信息中担保合同%s存在重复。", "GuaranteeUseSaveOrSubmitValidator_05", "tmc-fbp-business", String.join(",", duplicateNos))));
        }

        return errorMsg.toString();
    }

    /**
     * 是否忽略保证、抵押、质押的校验。
     * 借款单据本身或其借款合同带有 eassrcid 时忽略
     * @param bizBill
     * @return
     */
    private boolean canSkipMustInputEntry(DynamicObject bizBill){
        // Only the loan bill types can skip; any other entity always needs guarantee rows.
        if (!loanBillEntityList.contains(bizBill.getDataEntityType().getName())) {
            return false;
        }
        // The bill's own eassrcid is checked first, only when the entity has that property;
        // otherwise the linked loan contract is queried for its eassrcid.
        if(bizBill.getDataEntityType().getProperties().containsKey("eassrcid")
                && EmptyUtil.isNoEmpty(bizBill.getString("eassrcid"))){
            return true;
        }
        Long cid = bizBill.getDynamicObject("loancontractbill").getLong("id");

        DynamicObject contr = QueryServiceHelper.queryOne("cfm_loancontractbill","eassrcid",new QFilter[]{new QFilter("id","=",cid)});

        if( contr != null
                && EmptyUtil.isNoEmpty(contr.getString("eassrcid"))){
            return true;
        }
        return false;
    }

    /**
     * 保证、抵押、质押三种担保方式，担保信息分录不能为空
     * @param bizBill 提交或保存的单据
     * @param gcUseEntrys bizBill|db 的担保信息分录
     */
    private StringBuilder validate_guaranteeWayAndEntryCount(ExtendedDataEntity dataEntity, DynamicObject bizBill, List<DynamicObject> gcUseEntrys) {
        // Returns an empty builder when the entity is not in the numeric-code list, not a
        // synced-draw contract, and not gm_letterofguarantee, so no way check applies.
        StringBuilder errorMsg = new StringBuilder();
        String guaranteeWayColumn;
        String guaranteeWay_ensure;
        String guaranteeWay_mortgage;
        String guaranteeWay_pledge;
        if(validGuaranteeEntityList.contains(bizBill.getDataEntityType().getName()) || validLoancontractSyncDraw(bizBill)){
            // Among numeric-code entities only cfm_loanbill_bond keeps its way in guaranteeway;
            // the rest use guarantee.
            guaranteeWayColumn = "cfm_loanbill_bond".equals(bizBill.getDataEntityType().getName())?"guaranteeway":"guarantee";
            guaranteeWay_ensure = "2";
            guaranteeWay_mortgage = "4";
            guaranteeWay_pledge = "5";
        }else if("gm_letterofguarantee".equals(bizBill.getDataEntityType().getName())){
            guaranteeWayColumn = "guaranteeway";
            guaranteeWay_ensure = "ensure";
            guaranteeWay_mortgage = "mortgage";
            guaranteeWay_pledge = "pledge";
        }else{
            return errorMsg;
        }

        String guarantee = getGuaranteeWay(bizBill, guaranteeWayColumn);
        // Ways are matched by substring, so a multi-valued way such as "2,4" enters this branch
        // when any of ensure, mortgage or pledge is present.
        if(EmptyUtil.isNoEmpty(guarantee)
                && (guarantee.indexOf(guaranteeWay_ensure) != -1
                || guarantee.indexOf(guaranteeWay_mortgage) != -1
                || guarantee.indexOf(guaranteeWay_pledge) != -1)){
            // 必填，但可跳过录入担保信息的借款单据除外
            if(EmptyUtil.isEmpty(gcUseEntrys) && isRelateDebt(bizBill) && !canSkipMustInputEntry(bizBill)) {
                errorMsg.append(addErrorMsg(dataEntity, ResManager.loadKDString("担保方式为保证、抵押、质押时，请先填写担保信息。", "GuaranteeUseSaveOrSubmitValidator_10", "tmc-fbp-business")));
                return errorMsg;
            }
            for (DynamicObject gcUseEntry : gcUseEntrys) {
                DynamicObject gContract = gcUseEntry.getDynamicObject("gcontract");
                if(ObjectUtils.isEmpty(gContract)){
                    continue;
                }
                String gGuaranteeWay = gContract.getString("guaranteeway");
                // Each row with a contract must share at least one way with the bill, as decided
                // by isMatch.
                if (!isMatch(guarantee, gGuaranteeWay)) {
                    errorMsg.append(addErrorMsg(dataEntity, ResManager.loadKDString("担保合同【%s】的担保方式与单据不匹配。", "GuaranteeUseSaveOrSubmitValidator_12", "tmc-fbp-business", gContract.getString("billno"))));
                }
            }
        }
        else{
            // When the bill declares none of the three ways, any row whose contract variety is
            // non-credit is rejected.
            if (isContainsNonCreditGuarantee(gcUseEntrys)) {
                errorMsg.append(addErrorMsg(dataEntity, ResManager.loadKDString("担保方式不包含保证、抵押、质押时，“担保信息”不允许存在非额度担保信息。", "GuaranteeUseSaveOrSubmitValidator_11", "tmc-fbp-business")));
            }
        }
        return errorMsg;
    }

    public String getGuaranteeWay(DynamicObject bizBill, String guaranteeWayColumn) {
        String guarantee;
        // Loan bills keep their way on the linked loan contract, so the column is read there.
        if(loanBillEntityList.contains(bizBill.getDataEntityType().getName())){
            guarantee = bizBill.getDynamicObject("loancontractbill").getString(guaranteeWayColumn);
        }else{
            guarantee = bizBill.getString(guaranteeWayColumn);
        }
        return guarantee;
    }

    /**
     *  查询单据主组织的担保参数 isrelatedebt。
     * @param bizBill 待检查的单据
     * @return
     */
    private boolean isRelateDebt(DynamicObject bizBill){
        String entityName = bizBill.getDataEntityType().getName();
        // The main org property name comes from the entity metadata, then the GM app parameter
        // isrelatedebt is read for that org's id.
        String mainOrg = EntityMetadataCache.getDataEntityType(entityName).getMainOrg();
        return   TmcParameterHelper.getAppBoolParameter(TmcAppEnum.GM.getId(), bizBill.getDynamicObject(mainOrg).getLong("id"), "isrelatedebt");
    }

    /**
     * entrys 的担保信息分录中是否存在担保品种是 非授信担保的。
     * @param gcUseEntries
     * @return
     */
    private boolean isContainsNonCreditGuarantee(List<DynamicObject> gcUseEntries) {
        if (gcUseEntries.isEmpty()) {
            return false;
        }
        // Rows without a contract or without a variety are ignored; if none remain the answer is
        // false without any query.
        Object[] guaranteeVarietyIds = gcUseEntries.stream()
                .filter(o -> o.getDynamicObject("gcontract") != null)
                .filter(o -> o.getDynamicObject("gcontract").getDynamicObject(GuaranteeUseSaveOrSubmitValidator.GUARANTEE_VARIETIES) != null)
                .map(o -> o.getDynamicObject("gcontract").getDynamicObject(GuaranteeUseSaveOrSubmitValidator.GUARANTEE_VARIETIES).getLong("id")).toArray();
        if (EmptyUtil.isEmpty(guaranteeVarietyIds)) {
            return false;
        }
        // One query answers whether any collected variety has creditguarantee equal to "0".
        return QueryServiceHelper.exists("gm_guaranteevarieties",
                new QFilter("id", "in", guaranteeVarietyIds).and(GuaranteeUseSaveOrSubmitValidator.CREDIT_GUARANTEE, "=", "0").toArray());
    }

    /**
     * 添加校验错误消息。
     * @param content
     */
    public String addErrorMsg(ExtendedDataEntity dataEntity, String content) {
        // With a null entity, as in the map-returning overload, the message is only returned, not
        // registered.
        if(dataEntity!=null){
            addErrorMessage(dataEntity, content);
        }
        return content;
    }

    /**
     * 融资、投资合同勾选同步提款时，按借款单据规则校验担保方式
     * @param bizBill 保存或提交的单据
     * @return
     */
    private boolean validLoancontractSyncDraw(DynamicObject bizBill){
        String dataEntityName = bizBill.getDataEntityType().getName();
        // These contract entities follow the loan bill rules only when they have issyncdraw and it
        // is true.
        return  ("cfm_loancontractbill".equals(dataEntityName)
                || "cfm_loancontract_bo".equals(dataEntityName)
                || "cim_invest_contract".equals(dataEntityName))
                && bizBill.containsProperty("issyncdraw")
                && bizBill.getBoolean("issyncdraw");
    }

    /**
     * 查询校验数据在数据库中的担保信息
     * @param bizBills 保存校验数据
     * @return
     */
    private Map<Long, List<DynamicObject>> getGuaranteeUseFromDb(DynamicObject[] bizBills) {

        //校验数据在数据库中的担保信息
        Map<Long, List<DynamicObject>> entryFromDbMap =  Collections.emptyMap();

        //查询条件
        List<Long> srcIdSet = new ArrayList<>(bizBills.length);
        for (DynamicObject bizBill: bizBills ) {
            Long billId = bizBill.getLong("id");
            // Bills without an id, such as ones not yet saved, are left out of the query.
            if(EmptyUtil.isNoEmpty(billId)){
                srcIdSet.add(billId);
            }
        }
        // An immutable empty map is returned when nothing is found; callers only read from it.
        if (EmptyUtil.isEmpty(srcIdSet))return entryFromDbMap;

        //查询参数（来源单据id）
        QFilter idFilter = new QFilter("gsrcbillid", "in", srcIdSet);
        //查询数据库
        DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse", String.join(",", GUSE_PROPS), new QFilter[]{idFilter});
        if (EmptyUtil.isEmpty(gcUseBills)){
            return entryFromDbMap;
        }

        //查询结果映射到map中
        entryFromDbMap = new HashMap<>(16);
        // Records are grouped by gsrcbillid so each bill gets all of its stored guarantee-use
        // rows.
        for( DynamicObject gcUse : gcUseBills){
            Long srcBizBillId = gcUse.getLong("gsrcbillid");

            List<DynamicObject> gcUseList = entryFromDbMap.get(srcBizBillId);
            if(gcUseList==null){
                gcUseList = new ArrayList<>();
                entryFromDbMap.put(srcBizBillId,gcUseList);
            }
            gcUseList.add(gcUse);
        }
        return entryFromDbMap;
    }
    private boolean isMatch(String billGuaranteeWay, String gGuaranteeWay) {
        // Returns true once any code/word pair appears, as code or word, in both strings. Example:
        // bill "2,4" and contract "mortgage" match through the "4"/"mortgage" pair; bill "2" and
        // contract "pledge" share no pair and fail.
        for (Map.Entry<String, String> entry : guaranteeWayMap.entrySet()) {
            if (!(billGuaranteeWay.contains(entry.getKey()) || billGuaranteeWay.contains(entry.getValue()))
                    || !(gGuaranteeWay.contains(entry.getKey()) || gGuaranteeWay.contains(entry.getValue()))) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * 担保函担保方式与担保信息保持一致性校验
     * @param dataEntity
     * @param bizBill
     * @param gcUseEntrys
     */
    private StringBuilder validate_gm_letterofguaapply(ExtendedDataEntity dataEntity, DynamicObject bizBill, List<DynamicObject> gcUseEntrys) {
        StringBuilder errorMsg = new StringBuilder();
        // Applies only to gm_letterofguaapply bills; every other entity gets an empty result.
        if(!"gm_letterofguaapply".equals(bizBill.getDataEntityType().getName())){
            return errorMsg;
        }
        String guaranteeway = bizBill.getString("guaranteeway");
        String biztype = bizBill.getString("biztype");
        // The rows-required and non-credit rules apply only to change applications, while the
        // way-match loop below runs for every business type; a missing-rows error here does not
        // stop that loop.
        if("change".equals(biztype)){
            if(EmptyUtil.isNoEmpty(guaranteeway)
                    && (guaranteeway.indexOf("ensure") != -1
                    || guaranteeway.indexOf("mortgage") != -1
                    || guaranteeway.indexOf("pledge") != -1)){
                if(EmptyUtil.isEmpty(gcUseEntrys) && isRelateDebt(bizBill)) {
                    errorMsg.append(addErrorMsg(dataEntity, ResManager.loadKDString("担保方式为保证、抵押、质押时，请先填写担保信息。", "GuaranteeUseSaveOrSubmitValidator_10", "tmc-fbp-business")));
                }
            } else {
                if (isContainsNonCreditGuarantee(gcUseEntrys)) {
                    errorMsg.append(addErrorMsg(dataEntity, ResManager.loadKDString("担保方式不包含保证、抵押、质押时，“担保信息”不允许存在非额度担保信息。", "GuaranteeUseSaveOrSubmitValidator_11", "tmc-fbp-business")));
                }
            }
        }
        for (DynamicObject gcUseEntry : gcUseEntrys) {
            DynamicObject gContract = gcUseEntry.getDynamicObject("gcontract");
            if(ObjectUtils.isEmpty(gContract)){
                continue;
            }
            String gGuaranteeWay = gContract.getString("guaranteeway");
            if (!isMatch(guaranteeway, gGuaranteeWay)) {
                errorMsg.append(addErrorMsg(dataEntity, ResManager.loadKDString("担保合同【%s】的担保方式与单据不匹配。", "GuaranteeUseSaveOrSubmitValidator_12", "tmc-fbp-business", gContract.getString("billno"))));
            }
        }
        return errorMsg;
    }
}
