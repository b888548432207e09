/*
 * Form plugin for a bill whose guarantee entry rows (entry_gcontract) can be carried in from a
 * credit limit. When the head or entry credit-limit field changes, it removes the rows that came
 * from the old credit limit's gm_guaranteeuse records. It then adds one row per gm_guaranteeuse
 * record of the new credit limit, scaling the ratio by the credit use bill's creditratio and
 * setting an exchange rate. setEnable locks key fields on rows flagged gcreditguarantee, both
 * after binding and after each such change. beforeDeleteRow refuses manual deletion of flagged
 * rows, except for the one deletion that propertyChanged itself announces through the
 * isDeleteGuaranteeEntry page-cache flag.
 */
package kd.tmc.fbp.formplugin.common.guaranteeuse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 担保使用界面表单插件，处理授信额度携带过来的担保信息的相关操作
 */
public class CreditLimitLinkGuaranteePlugin extends AbstractBillPlugIn {

    // 担保使用单据中需要处理的相关单据属性
    private final String[] GUARANTEE_USE_PROPS = {"gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency", "gratio", "gexchrate"};

    /**
     * Runs whenever data is bound, so rows loaded with gcreditguarantee set come up locked in the
     * same way as after a credit-limit change.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setEnable();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Only the first change-set entry is read for both the new and the old value.
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        // The two credit-limit field names are mapped per form through getBizPropName, so one
        // plugin serves forms with different field names; synccreditlimit is matched literally.
        if (propertyName.equals(GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "head_creditlimit")) ||
        propertyName.equals(GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "entry_creditlimit")) ||
        propertyName.equals("synccreditlimit")) {
            // Removal runs before addition, so switching from credit limit A to B drops A's rows
            // before B's are added. Clearing the field only removes rows, and filling an empty
            // field only adds them.
            if(EmptyUtil.isNoEmpty(oldValue)) {
                DynamicObjectCollection guaranteeUseBills =
                        QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS),
                                new QFilter[]{new QFilter("gsrcbillid", "=", ((DynamicObject) oldValue).getPkValue())}, "id");
                if(EmptyUtil.isNoEmpty(guaranteeUseBills)) {
                    // Only contract ids are kept, so matching below is by guarantee contract and
                    // not by source record.
                    Set<Long> ids = guaranteeUseBills.stream().map(o->
                            o.getLong("gcontract")).collect(Collectors.toSet());
                    List<Integer> removeIndexes = new ArrayList<>();
                    // Indexes are collected first and deleted in one call, so the indexes stay
                    // valid while the loop scans the rows.
                    for(int index=0; index<getModel().getEntryRowCount("entry_gcontract"); index++) {
                        DynamicObject gContract = (DynamicObject) getModel().getValue("gcontract", index);
                        // Any row whose contract matches is removed, including a row entered by
                        // hand for the same contract.
                        if(gContract != null && ids.contains(gContract.getLong("id"))) {
                            removeIndexes.add(index);
                        }
                    }
                    // One-shot flag: beforeDeleteRow sees "yes", resets it to "no" and lets this
                    // programmatic removal of credit-carried rows through. Set only when rows go.
                    if (!removeIndexes.isEmpty()) {
                        getView().getPageCache().put("isDeleteGuaranteeEntry", "yes");
                    }
                    getModel().deleteEntryRows("entry_gcontract", removeIndexes.stream().mapToInt(i->i).toArray());
                }
            }
            if(EmptyUtil.isNoEmpty(newValue)) {
                String formId = getModel().getDataEntityType().getName();
                // By default the credit use bill is the one belonging to this bill, looked up by
                // its own id and form id.
                DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill((Long) getModel().getValue("id"), formId);
                //贷款合同类单据：按申请单号查找借款申请单，找到时改取该申请单的授信额度占用单
                if("cfm_loancontract_bl_l".equals(formId) || "cfm_loancontract_ic_l".equals(formId) || "cfm_loancontractbill".equals(formId)){
                    QFilter qFilter = new QFilter("billno", "=", getModel().getValue("lenderapplyno"));
                    DynamicObject loanApplyDo = TmcDataServiceHelper.loadSingle("cfm_loan_apply", qFilter.toArray());
                    if(EmptyUtil.isNoEmpty(loanApplyDo)){
                        creditUseBill = CreditLimitServiceHelper.getCreditUseBill(loanApplyDo.getLong("id"), "cfm_loan_apply");
                    }
                }
                // Each gm_guaranteeuse record whose gsrcbillid is the new credit limit's key
                // becomes one new entry row, in id order.
                DynamicObjectCollection guaranteeUseBills =
                        QueryServiceHelper.query("gm_guaranteeuse", String.join(",", GUARANTEE_USE_PROPS),
                                new QFilter[]{new QFilter("gsrcbillid", "=", ((DynamicObject) newValue).getPkValue())}, "id");
                if(EmptyUtil.isNoEmpty(guaranteeUseBills)) {
                    for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
                        createNewEntryRow(guaranteeUseBill, creditUseBill);
                    }
                }
            }
            //授信携带的担保分录设为不可编辑
            setEnable();
        }
    }

    /**
     * 设置授信携带的担保分录部分字段为不可编辑
     */
    protected void setEnable() {
        for(int rowIndex = 0; rowIndex < getModel().getEntryRowCount("entry_gcontract"); rowIndex++) {
            // Only flagged rows are locked, and only gcontract, gexchrate and gcomment; gratio and
            // gamount stay editable.
            if((Boolean) getModel().getValue("gcreditguarantee", rowIndex)) {
                getView().setEnable(false, rowIndex, "gcontract", "gexchrate", "gcomment");
            }
        }
    }

    /**
     * 根据担保使用单据新增担保分录，并处理多币种汇率
     * @param guaranteeUseBill 担保使用单据
     * @param creditUseBill 上游流程申请表单：授信额度占用单据
     */
    protected void createNewEntryRow(DynamicObject guaranteeUseBill, DynamicObject creditUseBill) {
        // The new row is appended, and its returned index is used for every setValue that follows.
        int index = getModel().createNewEntryRow("entry_gcontract");
        getModel().setValue("gcontract", guaranteeUseBill.get("gcontract"), index);
        // This is the form's business amount, read through the per-form field mapping; gamount is
        // derived from it.
        BigDecimal amount = (BigDecimal) getModel().getValue(GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "bizamount"));
        BigDecimal gRatio = guaranteeUseBill.getBigDecimal("gratio");
        if(EmptyUtil.isNoEmpty(creditUseBill)) {
            // The record's ratio is scaled by the credit use bill's creditratio; for example, with
            // ONE_HUNDRED as 100, a gratio of 50 and a creditratio of 80 give 40. Without a credit
            // use bill the record's ratio is used unchanged.
            gRatio = gRatio.multiply(creditUseBill.getBigDecimal("creditratio")).divide(Constants.ONE_HUNDRED);
        }
        getModel().setValue("gratio", gRatio, index);
        // gamount = bizamount × gratio / ONE_HUNDRED; for example, 1000 at a ratio of 40 gives
        // 400.
        getModel().setValue("gamount", amount.multiply(gRatio).divide(Constants.ONE_HUNDRED), index);
        getModel().setValue("gcomment", guaranteeUseBill.get("gcomment"), index);

        //获取当前表单币别
        DynamicObject bizCcy = (DynamicObject) getModel().getValue(GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "bizcurrency"));
        //担保合同中的币别
        Long gCcyId = guaranteeUseBill.getLong("gcontract." + "currency");
        //业务币别与担保合同币别不同时，需进行汇率转换
        boolean diffCurrency = bizCcy != null && !gCcyId.equals(bizCcy.getPkValue());
        BigDecimal rate;
        if(diffCurrency) {
            //债务人组织
            String gOrgPropName = GuaranteeUseHelper.getBizPropName(getModel().getDataEntityType().getName(), "debtor");
            DynamicObject company = (DynamicObject) getModel().getValue(gOrgPropName);
            Long debtorId;
            // The debtor org comes from the mapped debtor field; if that field is empty, the value
            // of a literal "debtor" field is used as a Long id.
            if(EmptyUtil.isNoEmpty(company))
                debtorId = company.getLong("id");
            else
                debtorId = (Long) getModel().getValue("debtor");
            // The rate is looked up from the business currency to the contract currency, for the
            // debtor org, on the current date.
            rate = TmcBusinessBaseHelper.getExchangeRate(bizCcy.getLong("id"), gCcyId, debtorId, DateUtils.getCurrentDate());
        } else
            rate = BigDecimal.ONE;
        getModel().setValue("gexchrate", rate, index);
    }

    /**
     * 授信携带过来的担保分录不允许手工删除
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // A deletion already cancelled by an earlier handler is left as it is.
        if (e.isCancel()) {
            return;
        }
        if ("entry_gcontract".equals(e.getEntryProp().getName())) {
            // The flag is consumed on first use, so only the deletion that propertyChanged
            // triggers passes without the check.
            if ("yes".equals(getView().getPageCache().get("isDeleteGuaranteeEntry"))) {
                getView().getPageCache().put("isDeleteGuaranteeEntry", "no");
                return;
            }
            // A single flagged row among the selected rows cancels the whole deletion and shows
            // one tip.
            for (int rowIndex : e.getRowIndexs()) {
                if ((Boolean) getModel().getValue("gcreditguarantee", rowIndex)) {
                    getView().showTipNotification(ResManager.loadKDString("授信携带过来的担保信息不可以删除。", "CreditLimitLinkGuaranteePlugin_0", "tmc-fbp-formplugin", new Object[0]));
                    e.setCancel(true);
                    return;
                }
            }
        }
    }
}
