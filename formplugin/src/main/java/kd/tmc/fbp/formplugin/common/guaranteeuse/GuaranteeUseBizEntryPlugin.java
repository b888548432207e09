/*
 * Drives the guarantee-contract entry grid on a business bill. When the contract picker opens, it
 * is filtered by the bill's debtor, creditor and guarantee way. Each row's guarantee amount and
 * ratio are kept consistent with the business amount, and rows are refilled from saved
 * gm_guaranteeuse records when an existing bill is shown. Rows whose contract came from the source
 * bill cannot be replaced or deleted. On submit, any row whose amount exceeds the contract's
 * available balance triggers a Yes/No confirmation; verifyGuaranteeContractAmt stores the
 * operation variables in the page cache, and confirmCallBack reads them back to resubmit.
 */
package kd.tmc.fbp.formplugin.common.guaranteeuse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.CreditorTypeEnum;
import kd.tmc.fbp.common.enums.GuaUseStatusEnum;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.helper.GuaranteeEntryHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Registers itself as the F7 listener on the gcontract field and handles model, postback,
 * row-delete and operation events for the guarantee grid. Most field names come from
 * getBizPropName, so the same code serves several bill types.
 */
public class GuaranteeUseBizEntryPlugin extends AbstractBasePlugIn implements BeforeF7SelectListener {

    /**
     * Callback id passed to showConfirm in verifyGuaranteeContractAmt and matched in
     * confirmCallBack.
     */
    public static final String CONFIRM_GUARANTEE_AMOUNT = "confirm_guarantee_amount";
    /**
     * Operation variable whose presence makes verifyGuaranteeContractAmt skip the balance check;
     * confirmCallBack sets it to "1" on the resubmitted operation.
     */
    public static final String AFTER_CONFIRM = "afterConfirm";
    /**
     * Key of the entry grid holding one guarantee contract per row.
     */
    public static final String ENTRY_GUARANTEE_CONTRACT = "entry_gcontract";

    /**
     * Columns read from gm_guaranteeuse in loadGContract; dotted names such as gcontract.amount
     * read through the contract reference.
     */
    protected final String[] GCPROPS = {"gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency",
            "gratio", "gexchrate", "gsrcbillid", "gsrcbilltype", "gdebtbalance"};
    /**
     * Used only by convertGuaranteeWay; codes without an entry are passed through unchanged.
     */
    private static Map<String, String> guaranteeWayMap = new HashMap<>(8);
    /**
     * Form ids whose guarantee-way changes are routed to dealNoGuaranteeOnChar by propertyChanged.
     */
    private static final List<String> charGuaranteeDropDownList;
    /**
     * Form ids whose guarantee-way changes are routed to dealNoGuaranteeOnNumber by
     * propertyChanged.
     */
    private static final List<String> numberGuaranteeDropDownList;
    static {
        // 数字型担保方式映射为字符型编码
        guaranteeWayMap.put("2", "ensure");
        // With these entries, a bill value of "2,4" is converted to "ensure" and "mortgage" before
        // it is matched against contracts.
        guaranteeWayMap.put("3", "ensuamt");
        guaranteeWayMap.put("4", "mortgage");
        guaranteeWayMap.put("5", "pledge");

        numberGuaranteeDropDownList = new ArrayList<>(11);
        numberGuaranteeDropDownList.add("cfm_loancontract_bl_l");
        numberGuaranteeDropDownList.add("cfm_loancontract_ic_l");
        numberGuaranteeDropDownList.add("cfm_loanbill_bond");
        numberGuaranteeDropDownList.add("cim_invest_contract");
        numberGuaranteeDropDownList.add("cfm_loan_apply");
        numberGuaranteeDropDownList.add("ifm_loancontractbill");
        numberGuaranteeDropDownList.add("lc_lettercredit");
        numberGuaranteeDropDownList.add("lc_lettercredit_change");
        numberGuaranteeDropDownList.add("lc_bizapply");
        charGuaranteeDropDownList = new ArrayList<>(3);
        charGuaranteeDropDownList.add("gm_letterofguaapply");
        charGuaranteeDropDownList.add("gm_letterofguarantee");
        charGuaranteeDropDownList.add("cfm_creditlimit");
    }

    /**
     * The listener is attached only when the form has a gcontract control, so forms without the
     * grid still open normally.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit gContract = getView().getControl("gcontract");
        if (gContract != null) {
            gContract.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Builds one filter that starts with audited status and ANDs in the debtor, creditor and
     * guarantee-way conditions. Contracts already used in other rows are excluded, and the current
     * row's contract stays selectable and preselected. Each helper returns false after cancelling
     * the event and showing a tip, and the method then stops, so the picker does not open.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The listener is registered only on gcontract, but the key is checked again so that no
        // other field gets this filter.
        String key = evt.getProperty().getName();
        if (!key.equals("gcontract")) {
            return;
        }
        QFilter gQF = new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue());
        // The debtor is checked first, so a missing debtor is reported before a missing creditor
        // or guarantee way.
        if (!addQFilter_debtor(evt, gQF)) {
            return;
        }
        if (!addQFilter_creditor(evt, gQF)) {
            return;
        }
        if (!addQFilter_guaranteeWay(evt, gQF)) {
            return;
        }
        // 排除其他行已选的担保合同
        DynamicObjectCollection gcs = getModel().getEntryEntity(ENTRY_GUARANTEE_CONTRACT);
        int currIdx =  getModel().getEntryCurrentRowIndex(ENTRY_GUARANTEE_CONTRACT);
        // 当前行已选的担保合同
        DynamicObject gCon = (DynamicObject)getModel().getValue("gcontract", currIdx);
        // Example: rows hold contracts A, B and C and row B is current; the filter becomes id not
        // in (A, C), so B can still be picked again. Rows without a contract add nothing.
        if (EmptyUtil.isNoEmpty(gcs)) {
            List<Long> gcIds = new ArrayList<>(gcs.size());
            for (DynamicObject gc : gcs) {
                DynamicObject contract = gc.getDynamicObject("gcontract");
                if (contract != null && (gCon == null || gCon.getLong("id") != contract.getLong("id"))) {
                    gcIds.add(contract.getLong("id"));
                }
            }
            // The "not in" condition is added only when at least one other row holds a contract.
            if (EmptyUtil.isNoEmpty(gcIds)) {
                gQF.and(new QFilter("id", "not in", gcIds));
            }
        }
        // 授信额度只能选信用担保品种的担保合同，其他单据只能选非信用担保品种的
        if (!"cfm_loanbill_bond".equals(((FormView) getView()).getFormId())) {
            // The exclusion is decided by form id, but the boolean compared is whether the entity
            // name is cfm_creditlimit.
            gQF.and(new QFilter("guaranteevarieties.creditguarantee", "=", "cfm_creditlimit".equals(getModel().getDataEntity().getDataEntityType().getName())));
        }
        // The cast assumes the F7 opens a list; the preselection and filter are applied to that
        // list.
        ListShowParameter showParam = (ListShowParameter)evt.getFormShowParameter();
        if (gCon != null) {
            showParam.setSelectedRow(gCon.getPkValue());
        }
        showParam.getListFilterParameter().getQFilters().add(gQF);
    }

    /**
     * Reads the bill's guarantee-way value, either directly or through a "parent.child" path where
     * the parent is a reference field, as a comma-separated list of codes. Each code becomes a
     * like condition, ORed onto a seed that is always false (1 = 2), so only the listed ways can
     * match. Example: "2,,4" splits into "2", "", "4", converts to "ensure", "", "mortgage", and
     * gives 1=2 OR like %ensure% OR like %mortgage%.
     */
    private boolean addQFilter_guaranteeWay(BeforeF7SelectEvent evt, QFilter gQF) {
        // filter1: gcontract.guaranteeway like (本单的guaranteeway)
        String gWayPropName = getGuaranteeWayProp();
        String gWays = null;
        // A dot at position 0 does not count as a path, and only the first two segments of a path
        // are used.
        if (gWayPropName.indexOf('.') > 0) {
            String[] gWayProps = gWayPropName.split("\\.");
            String gWayParent = gWayProps[0];
            String gWayProp = gWayProps[1];
            // When the parent reference is empty, gWays stays null and the user is asked to choose
            // a guarantee way.
            DynamicObject gWayPDO = (DynamicObject)getModel().getValue(gWayParent);
            if (gWayPDO != null) {
                gWays = gWayPDO.getString(gWayProp);
            }
        } else {
            gWays = (String)getModel().getValue(gWayPropName);
        }
        // A value made only of commas, such as ",,", is treated as empty, just like null.
        if (gWays == null || EmptyUtil.isEmpty(gWays.replaceAll(",", ""))) {
            // 当前界面担保方式无值，无法关联担保合同。
            getView().showTipNotification(
                    ResManager.loadKDString("请先选择担保方式。", "GuaranteeUseBizEntryPlugin_1", "tmc-fbp-formplugin"));
            evt.setCancel(true);
            return false;
        }
        String[] gWaysArr = gWays.split(",");
        gWaysArr = convertGuaranteeWay(gWaysArr);
        QFilter gWayQF = new QFilter("1", "=", 2);
        for (String qw : gWaysArr) {
            // Empty segments produced by leading, trailing or doubled commas are skipped.
            if (EmptyUtil.isNoEmpty(qw)) {
                gWayQF.or(new QFilter("guaranteeway", "like", "%" + qw + "%"));
            }
        }
        // The whole OR group is ANDed onto the picker filter, so a contract must match at least
        // one selected way.
        gQF.and(gWayQF);
        return true;
    }

    /**
     * Returns true without adding anything when the entity has no creditor field. The two
     * loan-contract forms with creditor type OTHER match the free-text creditor. Every other case
     * needs a creditor reference or a creditor id and filters on the creditor column. Returns
     * false, with a tip and a cancelled event, when the required creditor is missing.
     */
    private boolean addQFilter_creditor(BeforeF7SelectEvent evt, QFilter gQF) {
        // filter2: gcontract.creditor == 本单creditor
        String creditorPropName = getBizPropName("creditor");
        if (creditorPropName == null) {
            // 当前业务不使用这个条件
            return true;
        }
        // Only these two form ids support a free-text creditor; every other form always goes to
        // the reference branch.
        boolean isLoan = "cfm_loancontract_bl_l".equals(((FormView) getView()).getFormId()) || "cfm_loancontract_ic_l".equals(((FormView) getView()).getFormId());
        if (isLoan && CreditorTypeEnum.OTHER.getValue().equals(getModel().getValue("creditortype"))) {
            // 债权人为文本
            String textCreditor = (String)getModel().getValue("textcreditor");
            if (EmptyUtil.isEmpty(textCreditor)) {
                getView().showTipNotification(
                        String.format(ResManager.loadKDString("请先选择“%s”。", "GuaranteeUseBizEntryPlugin_13", "tmc-fbp-formplugin"), getModel().getProperty(creditorPropName).getDisplayName().getLocaleValue()));
                evt.setCancel(true);
                return false;
            }
            gQF.and("creditortext", "=", textCreditor);
        } else {
            DynamicObject creditor = (DynamicObject)getModel().getValue(creditorPropName);
            String creditorIdPropName = getBizPropName("creditorid");
            // Falls back to a plain id field when the entity defines one; the id is used when the
            // reference itself is empty.
            Long creditorId = creditorIdPropName != null ? (Long)getModel().getValue(creditorIdPropName) : 0;
            if (EmptyUtil.isEmpty(creditor) && EmptyUtil.isEmpty(creditorId)) {
                getView().showTipNotification(
                        String.format(ResManager.loadKDString("请先选择“%s”。", "GuaranteeUseBizEntryPlugin_13", "tmc-fbp-formplugin"), getModel().getProperty(creditorPropName).getDisplayName().getLocaleValue()));
                evt.setCancel(true);
                return false;
            }
            // For a contract application whose creditor type is settlecenter, contracts are
            // matched on the raw creditor id without a financial-institution lookup.
            if (StringUtils.equals(((FormView) getView()).getFormId(), "cfm_contract_apply") && StringUtils.equals("settlecenter", (String) getModel().getValue("creditortype"))) {
                // 债权人为结算中心时按债权人ID过滤
                gQF.and("creditor", "=", creditorId);
            } else {
                // The reference's primary key takes precedence over the separate id field.
                Object finOrgId = EmptyUtil.isNoEmpty(creditor) ? creditor.getPkValue() : creditorId;
                QFilter finOrgFilter = new QFilter("id", "=", finOrgId);
                // Reads the institution's type, id and bank category to decide between an exact
                // match and a bank-wide match.
                DynamicObject finOrg = QueryServiceHelper.queryOne("bd_finorginfo", String.join(",", "finorgtype.type", "id", "bank_cate"), finOrgFilter.toArray());
                if (EmptyUtil.isNoEmpty(finOrg)) {
                    // 银行类金融机构：取同一银行类别下的全部金融机构
                    if ("0".equals(finOrg.get("finorgtype.type"))) {
                        finOrgFilter = new QFilter("bank_cate.id", "=", finOrg.getLong("bank_cate"));
                        DynamicObjectCollection finOrgList = QueryServiceHelper.query("bd_finorginfo", "id", finOrgFilter.toArray());
                        Set<Long> finOrgIdSet = finOrgList.stream().map(f -> f.getLong("id")).collect(Collectors.toSet());
                        gQF.and("creditor", "in", finOrgIdSet);
                    } else {
                        gQF.and("creditor", "=", finOrgId);
                    }
                } else {
                    // With no bd_finorginfo record for the id, the creditor is matched exactly.
                    gQF.and("creditor", "=", finOrgId);
                }
            }
        }
        return true;
    }

    /**
     * Credit-limit bills skip the debtor condition entirely. For the investment and ifm
     * loan-contract forms with debtor type OTHER, the free-text debtor is matched against the
     * contract's guaranteed-org text. Otherwise a contract matches when its guaranteed-org entry
     * contains the debtor's id.
     */
    private boolean addQFilter_debtor(BeforeF7SelectEvent evt, QFilter gQF) {
        if ("cfm_creditlimit".equals(((FormView) getView()).getFormId())) {
            return true;
        }
        // gcontract.entry_guaranteedorg.b_guaranteedorg == 本单 债务人
        String debtorPropName = getGuaranteeOrgProp();
        boolean isInvest = "cim_invest_contract".equals(((FormView) getView()).getFormId()) || "ifm_loancontractbill".equals(((FormView) getView()).getFormId());
        // The debtor type is compared with the same OTHER value from CreditorTypeEnum that the
        // creditor check uses.
        if (isInvest && CreditorTypeEnum.OTHER.getValue().equals(getModel().getValue("debtortype"))) {
            // 债务人为文本
            String textDebtor = (String)getModel().getValue("textdebtor");

            if (EmptyUtil.isEmpty(textDebtor)) {
                getView().showTipNotification(
                        String.format(ResManager.loadKDString("请先选择“%s”。", "GuaranteeUseBizEntryPlugin_13", "tmc-fbp-formplugin"), getModel().getProperty(debtorPropName).getDisplayName().getLocaleValue()));
                evt.setCancel(true);
                return false;
            }
            gQF.and("entry_guaranteedorg.b_guaranteedorgtext", "=", textDebtor);
        } else {
            DynamicObject debtor = (DynamicObject)getModel().getValue(debtorPropName);
            String debtorIdPropName = getBizPropName("debtorid");
            Long debtorId = debtorIdPropName != null ? (Long)getModel().getValue(debtorIdPropName) : 0;

            if (EmptyUtil.isEmpty(debtor) && EmptyUtil.isEmpty(debtorId)) {
                getView().showTipNotification(
                        String.format(ResManager.loadKDString("请先选择“%s”。", "GuaranteeUseBizEntryPlugin_13", "tmc-fbp-formplugin"), getModel().getProperty(debtorPropName).getDisplayName().getLocaleValue()));
                evt.setCancel(true);
                return false;
            }
            // The reference's primary key is used when present; otherwise the id field is used.
            gQF.and("entry_guaranteedorg.b_guaranteedorg", "in", debtor != null ? debtor.getPkValue() : debtorId);
        }
        return true;
    }

    /**
     * Returns a new array of the same length and order, with mapped numeric codes replaced and
     * every other entry, including empty strings, copied as is.
     */
    protected String[] convertGuaranteeWay(String[] gWaysArr) {
        List<String> gWays = new ArrayList<>(gWaysArr.length);
        for (String w : gWaysArr) {
            String gw = guaranteeWayMap.get(w);
            if (gw != null) {
                gWays.add(gw);
            } else {
                gWays.add(w);
            }
        }
        return gWays.toArray(new String[0]);
    }

    /**
     * Resolves a logical key to the real field name on the current entity through
     * GuaranteeUseHelper. For bizamount only, two ifm deal-bill form ids are handled by form id
     * first. A null result means the entity has no such field; addQFilter_creditor and
     * bizPropChanged depend on that.
     */
    protected String getBizPropName(String prop) {
        if ("bizamount".equals(prop)) {
            if ("ifm_bizdealbill_fin".equals(((FormView) getView()).getFormId())) {
                return "amount";
            } else if ("ifm_bizdealbill_loan".equals(((FormView) getView()).getFormId())) {
                return "drawamount";
            }
        }
        String entityName = getModel().getDataEntityType().getName();
        return GuaranteeUseHelper.getBizPropName(entityName, prop);
    }

    /**
     * These protected accessors let a subclass remap the debtor, guarantee-way, amount and
     * currency fields without touching the logic that uses them.
     */
    protected String getGuaranteeOrgProp() {
        return getBizPropName("debtor");
    }

    protected String getGuaranteeWayProp() {
        return getBizPropName("bizguaranteeway");
    }

    protected String getBizAmountProp() {
        return getBizPropName("bizamount");
    }

    protected String getBizCurrencyProp() {
        return getBizPropName("bizcurrency");
    }

    /**
     * Reads only the first entry of the change set, so a batch change is handled through its first
     * row. After the field-specific branch it always calls bizPropChanged, even when a contract
     * change was rejected. The handler names are crossed: a changed amount recomputes the ratio,
     * and a changed ratio recomputes the amount.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        switch(propertyName) {
            case "gcontract":
                // Only replacing an existing contract is checked; filling an empty row goes
                // straight to gContractChgEvt.
                if (EmptyUtil.isNoEmpty(oldValue)) {
                    // An original contract that came from the source bill may not be replaced. The
                    // old value is written back without a change event, and break skips
                    // gContractChgEvt for the rejected choice.
                    String gContractBillNo = filterOriginalGContract(Collections.singletonList(((DynamicObject) oldValue).getLong("id")));
                    if (EmptyUtil.isNoEmpty(gContractBillNo)) {
                        // 原分录中的担保合同不允许修改。
                        getView().showTipNotification(ResManager.loadResFormat("原担保合同【%s】不能修改。", "GuaranteeUseBizEntryPlugin_15", "tmc-fbp-formplugin", gContractBillNo));
                        // The old value is written back without a change event, and break skips
                        // gContractChgEvt for the rejected choice.
                        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gcontract", oldValue, rowIndex);
                        break;
                    }
                }
                gContractChgEvt(rowIndex, newValue);
            break;
            case "gamount":
                gRatioChgEvt(rowIndex, newValue);
                break;
            case "gratio":
                gAmountChgEvt(rowIndex, newValue);
                break;
            case "gstatus":
                // A relieved status forces the ratio to zero; setValue is used here instead of the
                // no-event helper used elsewhere.
                if (GuaUseStatusEnum.RELIEVED.getValue().equals(newValue)) {
                    getModel().setValue("gratio", BigDecimal.ZERO, rowIndex);
                }
                break;
            case "guaranteeway":
            case "guarantee":
            case "guartype":
                // Forms listed in neither group ignore guarantee-way changes in this branch.
                String formId = ((FormView) getView()).getFormId();
                if (numberGuaranteeDropDownList.contains(formId)) {
                    dealNoGuaranteeOnNumber(newValue, oldValue, propertyName);
                } else if (charGuaranteeDropDownList.contains(formId)) {
                    dealNoGuaranteeOnChar(newValue, oldValue, propertyName);
                }
                break;
            default:
                break;
        }
        // Runs for every property so that changes to the business currency, debtor, creditor or
        // amount can update the grid.
        bizPropChanged(e);
    }

    /**
     * Runs when a row's guarantee amount changes: ratio = 100 × amount / business amount at 6
     * decimals. It then totals every row's amount and every ratio except the last row's. If the
     * amounts add up to exactly the business amount, the last ratio is set to 100 minus the
     * others. Example with business amount 1000 and rows 333.33, 333.33, 333.34: the ratios become
     * 33.333000, 33.333000 and 33.334000, totalling exactly 100.
     */
    private void gRatioChgEvt(int rowIndex, Object newValue) {
        // A cleared amount sets the ratio to 0 without a change event, so gAmountChgEvt is not
        // triggered in return.
        if (EmptyUtil.isEmpty(newValue)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", 0, rowIndex);
        } else {
            String bizAmountProp = getBizAmountProp();
            BigDecimal bizAmt = (BigDecimal)getModel().getValue(bizAmountProp);
            BigDecimal gAmt = (BigDecimal)newValue;
            // A zero business amount gives ratio 0 and avoids dividing by zero.
            if (bizAmt.compareTo(BigDecimal.ZERO) == 0) {
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", 0, rowIndex);
                return;
            }

            // Example: amount 250 against a business amount of 1000 gives 100 × 250 / 1000 =
            // 25.000000.
            BigDecimal gRatio = Constants.ONE_HUNDRED.multiply(gAmt).divide(bizAmt, 6, RoundingMode.HALF_UP);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", gRatio, rowIndex);

            DynamicObjectCollection gcs = getModel().getEntryEntity(ENTRY_GUARANTEE_CONTRACT);
            BigDecimal sumAmount = BigDecimal.ZERO;
            BigDecimal sumRatio = BigDecimal.ZERO;
            // The totals are read after the new ratio has been written, so the edited row counts
            // with its new values.
            for (int i = 0; i < gcs.size(); i++) {
                DynamicObject gc = gcs.get(i);
                sumAmount = sumAmount.add(gc.getBigDecimal("gamount"));
                if (i != gcs.size() - 1) {
                    sumRatio = sumRatio.add(gc.getBigDecimal("gratio"));
                }
            }
            // Amounts over the business amount only produce a warning; no value is changed.
            if (sumAmount.compareTo(bizAmt) > 0) {
                getView().showTipNotification(ResManager.loadKDString("担保金额之和大于业务金额。",
                        "GuaranteeUseBizEntryPlugin_14", "tmc-fbp-formplugin"));
            } else if (sumAmount.compareTo(bizAmt) == 0) {
                // The last row is adjusted even when the user edited a different row.
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", Constants.ONE_HUNDRED.subtract(sumRatio), gcs.size() - 1);
            }
        }
    }

    /**
     * GuaranteeWayEnum decides both whether the "all values" case applies and what value to write.
     * The write has no change event, so this handler is not entered again.
     */
    private void dealNoGuaranteeOnChar(Object newValue, Object oldValue, String propertyName) {
        // 选中不需要担保，取消原有的所有其它选择
        if (GuaranteeWayEnum.isAllValueSelect((String) newValue, (String) oldValue)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), propertyName, GuaranteeWayEnum.genAllGuaranteeWayValues());
        }
    }

    /**
     * Same handling as dealNoGuaranteeOnChar, using the numeric-code checks and values from
     * GuaranteeWayEnum.
     */
    private void dealNoGuaranteeOnNumber(Object newValue, Object oldValue, String propertyName) {
        // 选中不需要担保，取消原有的所有其它选择
        if (GuaranteeWayEnum.isAllNumValueSelect((String) newValue, (String) oldValue)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), propertyName, GuaranteeWayEnum.genAllGuaranteeWayNumValues());
        }
    }

    /**
     * Runs before a client edit reaches the model. Clearing the ratio is refused only while the
     * status is guaranteeing. Changing the status needs a contract in the row. For
     * letter-of-guarantee applications and contract applications, the status may change only when
     * the source bill already has a gm_guaranteeuse record for this contract. Other forms check
     * only that a contract is present.
     */
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        Control source = (Control)e.getSource();
        if ("gratio".equals(source.getKey())) {
            if (e.getValue() == null && getModel().getProperty("gstatus") != null && GuaUseStatusEnum.GUARANTEEING.getValue().equals(getModel().getValue("gstatus"))) {
                e.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("“担保比例(%)”不能为空。",
                        "GuaranteeUseBizEntryPlugin_16", "tmc-fbp-formplugin"));
                // updateView pushes the model's value back to the client, so the refused edit
                // disappears from the screen.
                getView().updateView("gratio", e.getRowIndex());
            }
        }
        if ("gstatus".equals(source.getKey())) {
            DynamicObject gContractF7 = (DynamicObject) getModel().getValue("gcontract", e.getRowIndex());
            if (gContractF7 == null) {
                e.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("请先选择“担保合同编号”。",
                        "GuaranteeUseBizEntryPlugin_11", "tmc-fbp-formplugin"));
                getView().updateView("gstatus", e.getRowIndex());
                return;
            }
            // 找引单的上游单据，上游未引用该担保合同的为新增担保，不允许修改担保状态
            DynamicObject sourceBill = null;
            // Only these two entity types look for a source bill here; filterOriginalGContract
            // covers more types.
            if ("gm_letterofguaapply".equals(getModel().getDataEntity().getDynamicObjectType().getName())) {
                // 保函申请单
                sourceBill = (DynamicObject)getModel().getValue("letterofguarantee");
            } else if ("cfm_contract_apply".equals(getModel().getDataEntity().getDynamicObjectType().getName())) {
                sourceBill = (DynamicObject)getModel().getValue("loancontractbill");
            }
            // Without a source bill, any status change on a row with a contract is allowed.
            if (sourceBill == null) { return; }
            QFilter filter = new QFilter("gsrcbillid", "=", sourceBill.getPkValue()).and("gcontract", "=", gContractF7.getPkValue());
            DynamicObject[] gcBills = BusinessDataServiceHelper.load("gm_guaranteeuse", "gcontract", new QFilter[]{filter});
            // No record means the contract was added on this bill rather than inherited, so its
            // status stays fixed.
            if (EmptyUtil.isEmpty(gcBills)) {
                e.setCancel(true);
                getView().showTipNotification(
                        ResManager.loadKDString("新增的担保的“担保状态”不能修改。", "GuaranteeUseBizEntryPlugin_9", "tmc-fbp-formplugin"));
                getView().updateView("gstatus", e.getRowIndex());
            }
        }
    }

    /**
     * A page-cache value of "yes" under isDeleteGuaranteeEntry bypasses the check completely. For
     * the guarantee grid, it collects the contract ids of the rows being deleted. If any of them
     * came from the source bill, the whole delete is cancelled and their bill numbers are listed.
     * Rows without a contract are ignored.
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        if ("yes".equals(getView().getPageCache().get("isDeleteGuaranteeEntry"))) {
            return;
        }
        EntryProp entryProp = e.getEntryProp();
        if (ENTRY_GUARANTEE_CONTRACT.equals(entryProp.getName())) {
            List<Long> selectedGuaranteeIds = new ArrayList<>(8);
            for (int rowIndex : e.getRowIndexs()) {
                DynamicObject gContractF7 = (DynamicObject) getModel().getValue("gcontract", rowIndex);
                if (gContractF7 != null) {
                    selectedGuaranteeIds.add(gContractF7.getLong("id"));
                }
            }
            String gContractBillNos = filterOriginalGContract(selectedGuaranteeIds);
            if (EmptyUtil.isNoEmpty(gContractBillNos)) {
                // 原担保信息【%s】不能删除。
                getView().showTipNotification(ResManager.loadResFormat("原担保信息【%s】不能删除。", "GuaranteeUseBizEntryPlugin_7", "tmc-fbp-formplugin", gContractBillNos));
                e.setCancel(true);
            }
        }
    }

    /**
     * Picks the source bill by entity type: letterofguarantee for letter-of-guarantee
     * applications, loancontractbill for the three contract-application types, lettercredit for
     * lc_bizapply. It loads the source bill's gm_guaranteeuse records and keeps those whose
     * contract id is in the argument, then joins their contract bill numbers with commas. Returns
     * null when there is no source bill, no record or no match.
     */
    private String filterOriginalGContract(List<Long> guaranteeContractIds) {
        // 找引单的上游单据，返回其中已引用的担保合同编号
        DynamicObject sourceBill = null;
        if ("gm_letterofguaapply".equals(getModel().getDataEntity().getDynamicObjectType().getName())) {
            // 保函申请单
            sourceBill = (DynamicObject)getModel().getValue("letterofguarantee");
        } else if ("cfm_contract_apply".equals(getModel().getDataEntity().getDynamicObjectType().getName())
                || "ifm_contract_apply".equals(getModel().getDataEntity().getDynamicObjectType().getName())
                || "cim_contract_apply".equals(getModel().getDataEntity().getDynamicObjectType().getName())) {
            sourceBill = (DynamicObject)getModel().getValue("loancontractbill");
        } else if ("lc_bizapply".equals(getModel().getDataEntity().getDynamicObjectType().getName())) {
            sourceBill = (DynamicObject)getModel().getValue("lettercredit");
        }
        if (sourceBill == null) { return null; }
        QFilter idFilter = new QFilter("gsrcbillid", "=", sourceBill.getPkValue());
        DynamicObject[] gcBills = BusinessDataServiceHelper.load("gm_guaranteeuse", "gcontract", new QFilter[]{idFilter});
        if (EmptyUtil.isEmpty(gcBills)) { return null; }
        // Each matching record adds its number, so two records on the same contract list that
        // contract twice. Example: records on contracts 11 and 12 with ids [12, 30] give only
        // contract 12's number.
        List<DynamicObject> selectedOldGContracts = Arrays.stream(gcBills)
                .filter(o -> guaranteeContractIds.contains(o.getDynamicObject("gcontract").getLong("id")))
                .collect(Collectors.toList());
        if (EmptyUtil.isNoEmpty(selectedOldGContracts)) {
            StringBuilder gContractBillNos = new StringBuilder();
            for (int i = 0; i < selectedOldGContracts.size(); i++) {
                DynamicObject selectedOldGContract = selectedOldGContracts.get(i);
                gContractBillNos.append(selectedOldGContract.getDynamicObject("gcontract").getString("billno"));
                if (i != selectedOldGContracts.size() - 1) {
                    gContractBillNos.append(",");
                }
            }
            return gContractBillNos.toString();
        }
        return null;
    }

    /**
     * Handles three cases: a business-currency change, a debtor or creditor change, and a
     * business-amount change. A field the entity does not have resolves to null, and equals(null)
     * is false, so it never matches.
     */
    protected void bizPropChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();

        String bizCcyProp = getBizCurrencyProp();
        String bizOrgProp = getGuaranteeOrgProp();
        String bizAmountProp = getBizAmountProp();
        if (propertyName.equals(bizCcyProp)) {
            DynamicObject bizCcy = (DynamicObject)newValue;
            // A cleared currency or an empty grid leaves the existing rates as they are.
            if (EmptyUtil.isEmpty(bizCcy)) { return; }
            DynamicObjectCollection entrys = getModel().getEntryEntity(ENTRY_GUARANTEE_CONTRACT);
            if (EmptyUtil.isEmpty(entrys)) { return; }
            for (int rowidx = 0; rowidx < entrys.size(); rowidx++) {
                DynamicObject gcCcy = (DynamicObject)getModel().getValue("gcontractcurrency", rowidx);
                // Rows whose contract currency is not set yet are skipped.
                if (EmptyUtil.isEmpty(gcCcy)) { continue; }
                Long gcCcyId = (Long)gcCcy.getPkValue();
                Long bizCcyId = (Long)bizCcy.getPkValue();
                // A matching currency gives rate 1. Otherwise the rate from business currency to
                // contract currency is looked up for the debtor org at the current date.
                if (gcCcyId.equals(bizCcyId)) {
                    getModel().setValue("gexchrate", BigDecimal.ONE, rowidx);
                } else {
                    DynamicObject org = (DynamicObject)getModel().getValue(bizOrgProp);
                    Long debtorId;
                    if (EmptyUtil.isNoEmpty(org)) {
                        debtorId = org.getLong("id");
                    } else {
                        // Falls back to a plain debtor field when the resolved debtor field is
                        // empty.
                        debtorId = (Long)getModel().getValue("debtor");
                    }
                    BigDecimal rate = TmcBusinessBaseHelper.getExchangeRate(bizCcyId, gcCcyId, debtorId,
                                    DateUtils.getCurrentDate());
                    getModel().setValue("gexchrate", rate, rowidx);
                }
            }
        } else if (propertyName.equals(bizOrgProp) || propertyName.equals(getBizPropName("creditor")) || propertyName.equals(getBizPropName("textcreditor"))) {
            // 债务人或债权人变化时清空担保分录
            getModel().deleteEntryData(ENTRY_GUARANTEE_CONTRACT);
        } else if (propertyName.equals(bizAmountProp)) {
            BigDecimal newBizAmount = (BigDecimal)newValue;
            DynamicObjectCollection entrys = getModel().getEntryEntity(ENTRY_GUARANTEE_CONTRACT);
            if (EmptyUtil.isEmpty(entrys)) { return; }
            DynamicObject baseCurrencyDo = (DynamicObject)getModel().getValue(bizCcyProp);
            int scale = EmptyUtil.isNoEmpty(baseCurrencyDo) ? baseCurrencyDo.getInt("amtprecision") : 6;
            BigDecimal sumAmount = BigDecimal.ZERO;
            BigDecimal ratioTotal = BigDecimal.ZERO;
            // The ratio total comes from values already stored, before any row is rewritten.
            for (DynamicObject entry : entrys) {
                ratioTotal = ratioTotal.add(entry.getBigDecimal("gratio"));
            }
            for (int rowidx = 0; rowidx < entrys.size(); rowidx++) {
                // A cleared business amount clears each ratio and leaves the amounts untouched.
                if (EmptyUtil.isEmpty(newBizAmount)) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", null, rowidx);
                } else {
                    BigDecimal ratio = (BigDecimal)getModel().getValue("gratio", rowidx);
                    if (Constants.ONE_HUNDRED.compareTo(ratioTotal) == 0 && rowidx == entrys.size() - 1) {
                        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", newBizAmount.subtract(sumAmount), rowidx);
                    } else {
                        BigDecimal gAmount = newBizAmount.multiply(ratio).divide(Constants.ONE_HUNDRED, scale, RoundingMode.HALF_UP);
                        TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", gAmount, rowidx);
                        // The amount written is read back from the model so the remainder uses
                        // exactly what was stored.
                        sumAmount = sumAmount.add((BigDecimal)getModel().getValue("gamount", rowidx));
                    }
                }
            }
        }
    }

    /**
     * Acts only on bills that have a primary key and exist in storage, so new bills keep an empty
     * grid. Normally the grid is rebuilt from gm_guaranteeuse records; when opened with an
     * openHistoryId parameter, only the display fields of the saved rows are derived.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Object pk = getModel().getDataEntity().getPkValue();
        if (EmptyUtil.isEmpty(pk)) { return; }
        if (TmcDataServiceHelper.exists(pk, getModel().getDataEntityType().getName())) {
            if (showGContract()) {
                loadGContract();
            } else {
                assembleGuaranteeEntry();
            }
        }
    }

    /**
     * Copies each row's contract amount and currency into display fields and, when the grid has a
     * status field, sets it to relieved for ratio 0 and guaranteeing otherwise. Unlike
     * loadGContract it never sets settled.
     */
    private void assembleGuaranteeEntry() {
        boolean isContainGStatus = getModel().getProperty("gstatus") != null;
        for (int index = 0; index < getModel().getEntryEntity(ENTRY_GUARANTEE_CONTRACT).size(); index++) {
            DynamicObject row = getModel().getEntryRowEntity(ENTRY_GUARANTEE_CONTRACT, index);
            getModel().setValue("gcontractamount", row.get("gcontract.amount"), index);
            getModel().setValue("gcontractcurrency", row.get("gcontract.currency"), index);
            if (isContainGStatus) {
                getModel().setValue("gstatus", row.getBigDecimal("gratio").compareTo(BigDecimal.ZERO) == 0 ? GuaUseStatusEnum.RELIEVED.getValue() : GuaUseStatusEnum.GUARANTEEING.getValue(), index);
            }
        }
    }

    /**
     * Protected, so a subclass can change when the grid is rebuilt from records.
     */
    protected boolean showGContract() {
        return !getView().getFormShowParameter().getCustomParams().containsKey("openHistoryId");
    }

    /**
    * @Description: 自动填充担保合同金额、币别、汇率，自动设置担保金额和担保比例
     */
    private void gContractChgEvt(int rowIndex, Object newValue) {
        // A cleared contract changes nothing, and the row keeps its other values. A new contract
        // fills the contract amount, currency, credit flag and exchange rate, then defaults the
        // row to the full business amount at 100%. When the new row is the last row and not the
        // first, it gets the remainder of the earlier rows. Example: business amount 1000 with
        // earlier rows totalling 600 and 60% gives 400 and 40%.
        if (EmptyUtil.isNoEmpty(newValue)) {
            DynamicObject gContractF7 = (DynamicObject) getModel().getValue("gcontract", rowIndex);
            getModel().setValue("gcontractamount", gContractF7.getBigDecimal("amount"), rowIndex);
            getModel().setValue("gcontractcurrency", gContractF7.getDynamicObject("currency"), rowIndex);
            setCreditGuarantee(gContractF7, rowIndex);
            // 担保合同币别
            DynamicObject gccy = gContractF7.getDynamicObject("currency");
            // 业务币别
            String bizCcyPropName = getBizCurrencyProp();
            DynamicObject bizCCy = (DynamicObject)getModel().getValue(bizCcyPropName);
            BigDecimal rate = null;
            // An empty business currency counts as the same currency, giving rate 1.
            boolean diffCurrencys = (bizCCy != null && !gccy.getPkValue().equals(bizCCy.getPkValue()));
            if (diffCurrencys) {
                String gOrgPropName = getGuaranteeOrgProp();
                DynamicObject company = (DynamicObject)getModel().getValue(gOrgPropName);
                Long debtorId;
                if (EmptyUtil.isNoEmpty(company)) {
                    debtorId = company.getLong("id");
                } else {
                    debtorId = (Long)getModel().getValue("debtor");
                }
                rate = TmcBusinessBaseHelper.getExchangeRate(bizCCy.getLong("id"), gccy.getLong("id"), debtorId, DateUtils.getCurrentDate());
            } else {
                // 相同币别，汇率为1
                rate = BigDecimal.ONE;
            }
            // The rate is editable only when the currencies differ, because otherwise it must stay
            // 1.
            getView().setEnable(diffCurrencys, rowIndex, new String[]{"gexchrate"});
            getModel().setValue("gexchrate", rate, rowIndex);
            // 担保比例控制
            String bizAmountProp = getBizAmountProp();
            // 业务金额
            BigDecimal bizAmt = (BigDecimal)getModel().getValue(bizAmountProp);
            DynamicObjectCollection gcs = getModel().getEntryEntity(ENTRY_GUARANTEE_CONTRACT);
            // Written without change events so that gRatioChgEvt and gAmountChgEvt do not
            // recalculate in the middle of the defaults.
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", bizAmt, rowIndex);
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", Constants.ONE_HUNDRED, rowIndex);
            if (rowIndex > 0 && rowIndex == gcs.size() - 1) {
                BigDecimal sumAmount = BigDecimal.ZERO, sumRatio = BigDecimal.ZERO;
                for (int i = 0; i < rowIndex; i++) {
                    sumAmount = sumAmount.add(gcs.get(i).getBigDecimal("gamount"));
                    sumRatio = sumRatio.add(gcs.get(i).getBigDecimal("gratio"));
                }
                // If the earlier rows already cover the whole amount or 100%, the new row keeps
                // the full defaults.
                if (bizAmt.compareTo(sumAmount) > 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", bizAmt.subtract(sumAmount), rowIndex);
                }
                if (Constants.ONE_HUNDRED.compareTo(sumRatio) > 0) {
                    TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gratio", Constants.ONE_HUNDRED.subtract(sumRatio), rowIndex);
                }
            }
        }
    }

    /**
     * Runs when a row's ratio changes: amount = business amount × ratio / 100, rounded half-up to
     * the currency's amount precision or 6 places. It totals every ratio and every amount except
     * the last row's. Ratios over 100 only warn; ratios of exactly 100 set the last amount to the
     * business amount minus the others. Example: 100.00 with ratios 33.333, 33.333, 33.334 at
     * scale 2 gives 33.33, 33.33, 33.34.
     */
    private void gAmountChgEvt(int rowIndex, Object newValue) {
        // A cleared ratio sets the amount to 0 without an event, so no ratio recalculation
        // follows.
        if (EmptyUtil.isEmpty(newValue)) {
            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", 0, rowIndex);
        } else {
            String bizAmountProp = getBizAmountProp();
            BigDecimal bizAmt = (BigDecimal)getModel().getValue(bizAmountProp);
            BigDecimal gRatio = (BigDecimal)newValue;
            // A zero business amount forces the amount to 0.
            if (bizAmt.compareTo(BigDecimal.ZERO) == 0) {
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", 0, rowIndex);
                return;
            }
            DynamicObject baseCurrencyDo = (DynamicObject)getModel().getValue(getBizCurrencyProp());
            int scale = EmptyUtil.isNoEmpty(baseCurrencyDo) ? baseCurrencyDo.getInt("amtprecision") : 6;
            BigDecimal gAmt = bizAmt.multiply(gRatio).divide(Constants.ONE_HUNDRED, scale, RoundingMode.HALF_UP);

            TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", gAmt, rowIndex);

            DynamicObjectCollection gcs = getModel().getEntryEntity(ENTRY_GUARANTEE_CONTRACT);
            BigDecimal sumAmount = BigDecimal.ZERO;
            BigDecimal sumRatio = BigDecimal.ZERO;
            for (int i = 0; i < gcs.size(); i++) {
                DynamicObject gc = gcs.get(i);
                sumRatio = sumRatio.add(gc.getBigDecimal("gratio"));
                if (i != gcs.size() - 1) {
                    sumAmount = sumAmount.add(gc.getBigDecimal("gamount"));
                }
            }
            if (sumRatio.compareTo(Constants.ONE_HUNDRED) > 0) {
                getView().showTipNotification(ResManager.loadKDString("担保比例之和超过100%。",
                        "GuaranteeUseBizEntryPlugin_12", "tmc-fbp-formplugin"));
            } else if (sumRatio.compareTo(Constants.ONE_HUNDRED) == 0) {
                TmcViewInputHelper.setValWithoutPropChgEvt(getView(), getModel(), "gamount", bizAmt.subtract(sumAmount), gcs.size() - 1);
            }
        }
    }

    /**
     * Loads this bill's gm_guaranteeuse records ordered by id and turns each into a row map. The
     * fill runs between beginInit and endInit, and the dataChanged flag is restored afterwards, so
     * loading does not mark the bill as edited. When the page-cache value isDeleteEntry is
     * "false", contracts already in the grid are skipped and batchFillEntity gets false; any other
     * value gives it true.
     */
    protected void loadGContract() {
        Long id = getGsrcbillid();
        QFilter idFilter = new QFilter("gsrcbillid", "=", id);
        DynamicObjectCollection gcBills = QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GCPROPS), new QFilter[]{idFilter}, "id");
        if (EmptyUtil.isEmpty(gcBills)) { return; }
        // Ratios are totalled over all records, including ones skipped below.
        BigDecimal ratioTotal = BigDecimal.ZERO;
        for (DynamicObject gcBIll : gcBills) {
            ratioTotal = ratioTotal.add(gcBIll.getBigDecimal("gratio"));
        }
        BigDecimal bizAmt = (BigDecimal)getModel().getValue(getBizAmountProp());
        BigDecimal gAmountTotal = BigDecimal.ZERO;
        List<Map<String, Object>> gcEntryList = new ArrayList<>(gcBills.size());
        boolean isContainGStatus = getModel().getProperty("gstatus") != null;
        // 已选择担保合同
        DynamicObjectCollection gContractEntry = getModel().getEntryEntity(ENTRY_GUARANTEE_CONTRACT);
        Set<Long> gContractIds = EmptyUtil.isEmpty(gContractEntry) ? new HashSet<>(8) :
                gContractEntry.stream()
                        .filter(a -> EmptyUtil.isNoEmpty(a.getDynamicObject("gcontract")))
                        .map(g -> g.getDynamicObject("gcontract").getLong("id"))
                        .collect(Collectors.toSet());
        for (int i = 0; i < gcBills.size(); i++) {
            DynamicObject gcBIll = gcBills.get(i);
            Map<String, Object> gcEntry = new HashMap<>(16);
            // 已选的担保合同不需要再回填
            if ("false".equals(getView().getPageCache().get("isDeleteEntry"))
                    && gContractIds.contains(gcBIll.getLong("gcontract"))) {
                continue;
            }
            gcEntry.put("gcontract", gcBIll.get("gcontract"));
            // When the ratios total exactly 100, the last record's amount is the business amount
            // minus the amounts added before it. Example: records 300, 300, 400 at 30/30/40% with
            // a current business amount of 1200 give 300, 300 and 600. If the last record is
            // skipped, no remainder is applied.
            if (Constants.ONE_HUNDRED.compareTo(ratioTotal) == 0 && i == gcBills.size() - 1 && EmptyUtil.isNoEmpty(bizAmt)) {
                gcEntry.put("gamount", bizAmt.subtract(gAmountTotal));
            } else {
                gcEntry.put("gamount", gcBIll.get("gamount"));
                gAmountTotal = gAmountTotal.add(gcBIll.getBigDecimal("gamount"));
            }
            gcEntry.put("gratio", gcBIll.get("gratio"));
            gcEntry.put("gcontractamount", gcBIll.get("gcontract.amount"));
            gcEntry.put("gcontractcurrency", gcBIll.get("gcontract.currency"));
            gcEntry.put("gexchrate", gcBIll.get("gexchrate"));
            gcEntry.put("gcomment", gcBIll.get("gcomment"));
            gcEntry.put("gsrcbillid", gcBIll.get("gsrcbillid"));
            gcEntry.put("gsrcbilltype", gcBIll.get("gsrcbilltype"));
            if (isContainGStatus) {
                // The checks run in order, so a zero ratio means relieved even when the debt
                // balance is also zero; otherwise a zero debt balance means settled.
                if (gcBIll.getBigDecimal("gratio").compareTo(BigDecimal.ZERO) == 0) {
                    gcEntry.put("gstatus", GuaUseStatusEnum.RELIEVED.getValue());
                } else if (gcBIll.getBigDecimal("gdebtbalance").compareTo(BigDecimal.ZERO) == 0) {
                    gcEntry.put("gstatus", GuaUseStatusEnum.SETTLED.getValue());
                } else {
                    gcEntry.put("gstatus", GuaUseStatusEnum.GUARANTEEING.getValue());
                }
            }
            gcEntryList.add(gcEntry);
        }
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Saved before init so that the original flag can be put back after the programmatic fill.
        boolean dataChanged = getModel().getDataChanged();
        model.beginInit();
        TmcViewInputHelper.batchFillEntity(ENTRY_GUARANTEE_CONTRACT, model, gcEntryList, !"false".equals(getView().getPageCache().get("isDeleteEntry")));
        GuaranteeEntryHelper.setCreditGuarantee(getModel());
        model.endInit();
        getView().updateView(ENTRY_GUARANTEE_CONTRACT);
        getModel().setDataChanged(dataChanged);
    }

    /**
     * The bill's own id is the gsrcbillid that its guarantee-use records point to; protected so a
     * subclass can use another id.
     */
    protected Long getGsrcbillid() {
        return (Long) getModel().getValue("id");
    }

    /**
     * Copies the guarantee variety's creditguarantee flag, read through the cache, into the row; a
     * contract without a variety leaves the flag unchanged.
     */
    private void setCreditGuarantee(DynamicObject gContract, int rowIdx) {
        if (gContract != null) {
            DynamicObject guarantee = gContract.getDynamicObject("guaranteevarieties");
            if (guarantee != null) {
                DynamicObject guaranteeVar = TmcDataServiceHelper.loadSingleFromCache(guarantee.getPkValue(), "gm_guaranteevarieties", "id,creditguarantee");
                getModel().setValue("gcreditguarantee", guaranteeVar.getBoolean("creditguarantee"), rowIdx);
            }
        }
    }

    /**
     * For a "parent.child" guarantee-way path, the parent field is checked because that is where
     * the user enters it. The business amount, currency and guarantee way are checked before a
     * guarantee row may be added.
     */
    protected boolean checkDependentFields() {
        String gway = getGuaranteeWayProp();
        if (gway.indexOf('.') > 0) {
            gway = gway.split("\\.")[0];
        }
        return TmcViewInputHelper.checkMustInput(getView(),
                getModel(),
                false,
                new String[]{getBizAmountProp(), getBizCurrencyProp(), gway});
    }

    /**
     * Does nothing when the operation carries is_showing_confirm_view as "true". Adding a row is
     * cancelled while required fields are missing. Save and submit pass the form id and entity
     * name to the operation, and submit also runs the balance check. Unsubmit and unaudit pass
     * only the form id, and other operations are left alone.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate)args.getSource();
        if (Boolean.TRUE.toString().equals(op.getOption().getVariables().get("is_showing_confirm_view"))) {
            return;
        }
        String opKey = op.getOperateKey();
        switch (opKey) {
            case "addguaentry":
                if (!checkDependentFields()) {
                    args.setCancel(true);
                }
                return;
            case "save":
                op.getOption().setVariableValue("formId", ((FormView) getView()).getFormId());
                op.getOption().setVariableValue("op_from_edit_form", getView().getModel().getDataEntityType().getName());
                break;
            case "submit":
                op.getOption().setVariableValue("formId", ((FormView) getView()).getFormId());
                op.getOption().setVariableValue("op_from_edit_form", getView().getModel().getDataEntityType().getName());
                verifyGuaranteeContractAmt(args, op);
                break;
            case "unsubmit":
            case "unaudit":
                op.getOption().setVariableValue("formId", ((FormView) getView()).getFormId());
                return;
        }
    }

    /**
     * Skipped when AFTER_CONFIRM is present, which is the resubmission from confirmCallBack. For
     * each row with a contract and an amount, the available amount is the helper's available duty
     * amount for the contract and debtor, plus what the referenced letter of guarantee already
     * holds. This is compared with amount × exchange rate. Example: 500 at rate 7 needs 3500, so
     * 3000 available flags the row.
     */
    private void verifyGuaranteeContractAmt(BeforeDoOperationEventArgs args, FormOperate op) {
        if (!op.getOption().getVariables().containsKey(AFTER_CONFIRM)) {
            // 校验担保合同可用余额是否足够本次担保金额
            DynamicObject bizOrgDO = (DynamicObject)getModel().getValue(getGuaranteeOrgProp());
            Long bizOrgId;
            if (EmptyUtil.isNoEmpty(bizOrgDO)) {
                bizOrgId = bizOrgDO.getLong("id");
            } else {
                String debtorIdPropName = getBizPropName("debtorid");
                // When there is neither a debtor reference nor a debtor id field, the org id
                // passed to the helper is 0.
                bizOrgId = debtorIdPropName != null ? (Long)getModel().getValue(debtorIdPropName) : 0;
            }
            DynamicObjectCollection entryList = getModel().getEntryEntity(ENTRY_GUARANTEE_CONTRACT);
            List<String> seq = new ArrayList<>(entryList.size());
            for (int i = 0; i < entryList.size(); i++) {
                DynamicObject gcEntry = entryList.get(i);
                DynamicObject gc = gcEntry.getDynamicObject("gcontract");
                if (gc == null) {
                    continue;
                }
                BigDecimal gAmount = gcEntry.getBigDecimal("gamount");
                BigDecimal exRate = gcEntry.getBigDecimal("gexchrate");
                if (!EmptyUtil.isEmpty(gAmount)) {
                    BigDecimal availAmt = GuaranteeUseHelper.getGContractAvailableDutyAmt(gc.getLong("id"), bizOrgId);
                    // 加回引用的保函已占用该担保合同的金额
                    BigDecimal amount = queryTargetBillUseAmount(gc);
                    // A null available amount counts as zero, so only the added-back amount
                    // remains.
                    availAmt = availAmt != null ? availAmt.add(amount) : BigDecimal.ZERO.add(amount);
                    if (availAmt.compareTo(gAmount.multiply(exRate)) < 0) {
                        // 记录担保金额超出可用余额的行号
                        seq.add((i + 1) + "");
                    }
                }
            }
            // A confirm dialog is shown and this submit is cancelled; the Yes answer starts a new
            // submit from confirmCallBack.
            if (!seq.isEmpty()) {
                getView().showConfirm(String.format(ResManager.loadResFormat("担保信息第%s行分录中的担保金额已经超出被担保金额，是否继续提交？ ", "GuaranteeUseBizEntryPlugin_6", "tmc-fbp-formplugin"), String.join(",", seq)), MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(CONFIRM_GUARANTEE_AMOUNT, this));
                // 将变量传递过去
                Map opVariableMap = new HashMap(op.getOption().getVariables().size());
                for (Map.Entry<String, String> e : op.getOption().getVariables().entrySet()) {
                    opVariableMap.put(e.getKey(), e.getValue());
                }
                getView().getPageCache().put("opVariableJson", new JSONObject(opVariableMap).toString());
                args.setCancel(true);
            }
        }
    }

    /**
    * @Description: 查询引用的保函已占用该担保合同的金额（按汇率折算）
     */
    private BigDecimal queryTargetBillUseAmount(DynamicObject guaranteeContract) {
        // Only letter-of-guarantee applications that reference a letter add anything. The audited
        // gm_guaranteeuse record of that letter on this contract gives debt balance × exchange
        // rate; only the first record found is used. All other cases return zero.
        if ("gm_letterofguaapply".equals(getModel().getDataEntity().getDynamicObjectType().getName())) {
            DynamicObject letterOfGuaranteeF7 = (DynamicObject)getModel().getValue("letterofguarantee");
            if (letterOfGuaranteeF7 != null) {
                // 找到引用的保函对应的担保使用单
                DynamicObject[] sourceBillUse = TmcDataServiceHelper.load("gm_guaranteeuse",
                        String.join(",", "gdebtbalance", "gexchrate"),
                        new QFilter[]{
                                new QFilter("gsrcbillid", "=", letterOfGuaranteeF7.getPkValue())
                                        .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                                        .and("gcontract", "=", guaranteeContract.getPkValue())
                        });
                if (EmptyUtil.isNoEmpty(sourceBillUse)) {
                    return sourceBillUse[0].getBigDecimal("gdebtbalance").multiply(sourceBillUse[0].getBigDecimal("gexchrate"));
                }
            }
        }
        return BigDecimal.ZERO;
    }

    /**
     * On Yes, builds a new option that contains AFTER_CONFIRM and the cached variables and sets
     * stop_beforeDoOperation to true. It then removes the cache entry and calls submit again. On
     * any other answer nothing happens, and the cancelled submit stays cancelled.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (CONFIRM_GUARANTEE_AMOUNT.equals(callBackId) && messageBoxClosedEvent.getResult().equals(MessageBoxResult.Yes)) {
            OperateOption option = OperateOption.create();
            // AFTER_CONFIRM makes verifyGuaranteeContractAmt skip its check, so the dialog does
            // not come back on the resubmitted operation.
            option.setVariableValue(AFTER_CONFIRM, "1");
            String opVariableJson = getView().getPageCache().get("opVariableJson");
            // The cached variables are copied back one by one, so values such as formId and
            // op_from_edit_form set on the first submit reach the second.
            Map<String, String> opVariableMap = (Map) JSON.parse(opVariableJson);
            for (Map.Entry<String, String> e : opVariableMap.entrySet()) {
                option.setVariableValue(e.getKey(), e.getValue());
            }
            option.setVariableValue("stop_beforeDoOperation", Boolean.TRUE.toString());
            getView().getPageCache().remove("opVariableJson");
            getView().invokeOperation("submit", option);
        }
    }
}
