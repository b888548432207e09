/*
 * List plugin for bills that use guarantee contracts. Before submit, unsubmit and unaudit, it puts
 * the list's bill form id into the operation option as formId. On submit it also checks each
 * selected bill's guarantee rows against what each contract can still guarantee for the debtor
 * org. The rows come from the bill's own entry_gcontract for gm_letterofguaapply and
 * cfm_contract_apply, and from gm_guaranteeuse records keyed by gsrcbillid for other forms. If any
 * row's converted amount exceeds the available amount, the submit is cancelled and a Yes/No prompt
 * lists the bills and row numbers. On Yes, confirmCallBack reruns submit with AFTER_CONFIRM set,
 * which makes the check return at once.
 */
package kd.tmc.fbp.formplugin.common.guaranteeuse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class GuaranteeUseListPlugin  extends AbstractTmcBillBaseList {

    /**
     * Option variable marking a submit re-run after the user confirmed; the check tests only
     * whether the key is present, not its value.
     */
    public static final String AFTER_CONFIRM = "afterConfirm";

    /**
     * Page-cache key; when it is set at confirmation time, it is copied into the re-run submit's
     * option and then removed from the cache.
     */
    private static final String AFTER_CREDIT_SURETY_AMT_CONFIRM = "after_credit_surety_amt_confirm";

    /**
     * Callback id that ties the over-amount prompt to the branch in confirmCallBack.
     */
    public static final String CONFIRM_GUARANTEE_AMOUNT = "confirm_guarantee_amount";

    public static final String GUARANTEE_NO = "guaranteeno";

    public static final String OP_SUBMIT = "submit";

    public static final String OP_UN_SUBMIT = "unsubmit";
    public static final String OP_UN_AUDIT = "unaudit";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate op = (FormOperate) args.getSource();
        switch (op.getOperateKey()) {
            case OP_SUBMIT :
                op.getOption().setVariableValue("formId", ((ListView)getView()).getBillFormId());
                // 校验担保合同可用担保金额
                verifyGuaranteeContractAmt(args, op);
                break;
            case OP_UN_SUBMIT:
            case OP_UN_AUDIT:
                op.getOption().setVariableValue("formId", ((ListView)getView()).getBillFormId());
                break;
            default:
                break;
        }
    }


    /**
     * 校验担保使用金额（按汇率折算）是否超过担保合同可用金额；保函申请单会加回所关联保函已占用的金额。
     * 超出时提示操作人确认是否继续提交。
     */
    private void verifyGuaranteeContractAmt(BeforeDoOperationEventArgs args, FormOperate op) {
        // A confirmed re-run skips the whole check, so the prompt is not shown a second time.
        if(op.getOption().getVariables().containsKey(AFTER_CONFIRM)) {
            return;
        }
        List<Long> lgIds = getSelectedIdList();
        // 单据编号关联担保使用单据
        Map<String, List<DynamicObject>> billNoToGcUseMap = new HashMap<>(16);
        // 单据编号关联单据
        Map<String, DynamicObject> billNoToBillMap = new HashMap<>(8);
        // For these two forms, rows are read from each bill's own entry_gcontract, and the bill is
        // kept for its org and letterofguarantee.
        if ("gm_letterofguaapply".equals(((ListView)getView()).getBillFormId()) || "cfm_contract_apply".equals(((ListView)getView()).getBillFormId())) {
            DynamicObject[] bills = BusinessDataServiceHelper.load(((ListView)getView()).getBillFormId(),
                    String.join(",", "billno", "letterofguarantee", "org", "gcontract", "gamount", "gexchrate"),
                    new QFilter[] {new QFilter("id", "in", lgIds)});
            // 担保使用分录集合
            for (DynamicObject bill : bills) {
                // The maps are keyed by billno, so a later bill with the same number replaces the
                // earlier one.
                billNoToBillMap.put(bill.getString("billno"), bill);
                billNoToGcUseMap.put(bill.getString("billno"), new ArrayList<>(8));
                for (DynamicObject gcUseBill : bill.getDynamicObjectCollection("entry_gcontract")) {
                    billNoToGcUseMap.get(bill.getString("billno")).add(gcUseBill);
                }
            }
        } else {
            // For other forms, the gm_guaranteeuse records whose gsrcbillid is among the selected
            // ids are grouped by gsrcbillno.
            DynamicObject[] gcUseBills = TmcDataServiceHelper.load("gm_guaranteeuse",
                    String.join(",", "gcontract", "gdebtorg", "gamount", "gexchrate", "gsrcbillid", "gsrcbillno"),
                    new QFilter[] {new QFilter("gsrcbillid", "in", lgIds)});
            for (DynamicObject gcUse : gcUseBills) {
                billNoToGcUseMap.computeIfAbsent(gcUse.getString("gsrcbillno"), k -> new ArrayList<>(8));
                billNoToGcUseMap.get(gcUse.getString("gsrcbillno")).add(gcUse);
            }
        }

        // With no guarantee rows there is nothing to check, and the submit goes ahead without a
        // prompt.
        if (billNoToGcUseMap.size() == 0) {
            return;
        }

        // 判断是否超过担保合同可担保金额
        Map<String, List<String>> billNoToRowNos = new HashMap<>(16);
        for (Map.Entry<String, List<DynamicObject>> entry : billNoToGcUseMap.entrySet()) {
            List<DynamicObject> useList = entry.getValue();
            List<String> rowNosForTips = new ArrayList<>(10);

            for (int i = 0; i < useList.size(); i++) {
                DynamicObject gcUse = useList.get(i);
                DynamicObject gc = gcUse.getDynamicObject("gcontract");
                Long gcId = gc.getLong("id");
                // The bill is null on the gm_guaranteeuse path, so the debtor org falls back to
                // the record's gdebtorg.
                DynamicObject bill = billNoToBillMap.get(entry.getKey());
                BigDecimal amount = queryTargetBillUseAmount(gc, bill);
                // 担保合同对该行被担保单位的可用担保金额
                DynamicObject debtOrg = bill != null ? bill.getDynamicObject("org") : gcUse.getDynamicObject("gdebtorg");
                BigDecimal avail = GuaranteeUseHelper.getGContractAvailableDutyAmt(gcId, debtOrg.getLong("id"));
                // Available amount = contract's available amount + the amount the linked letter of
                // guarantee already holds on that contract. This keeps a re-application for the
                // same letter from being counted against itself. A contract with no amount for the
                // row's debtor org counts as zero available.
                BigDecimal availAmt = avail == null ? BigDecimal.ZERO.add(amount) : avail.add(amount);
                BigDecimal gAmount = gcUse.getBigDecimal("gamount");
                BigDecimal exRate = gcUse.getBigDecimal("gexchrate");
                // 担保金额按汇率折算后超过合同可用金额时，记录行号用于提示操作人是否继续提交
                if (availAmt.compareTo(gAmount.multiply(exRate)) < 0) {
                    // Row numbers are 1-based positions within the bill's list of rows.
                    rowNosForTips.add(i + 1 + "");
                }
            }

            if (!rowNosForTips.isEmpty()) {
                billNoToRowNos.put(entry.getKey(), rowNosForTips);
            }
        }

        if (billNoToRowNos.size() == 0) {
            return;
        }

        // The message has one line per bill naming its rows, followed by a single closing
        // question.
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, List<String>> entry : billNoToRowNos.entrySet()) {
            sb.append(String.format(ResManager.loadResFormat("【%1$s】担保信息第%2$s行分录", "GuaranteeUseListPlugin_1", "tmc-fbp-formplugin", new Object[0]),
                    entry.getKey(), String.join(",", entry.getValue())));
            sb.append('\n');
        }

        sb.append(ResManager.loadKDString("中的担保金额已经超出被担保金额，是否继续提交？", "GuaranteeUseListPlugin_0", "tmc-fbp-formplugin", new Object[0]));

        this.getView().showConfirm(sb.toString(), MessageBoxOptions.YesNo, ConfirmTypes.Default,
                new ConfirmCallBackListener(CONFIRM_GUARANTEE_AMOUNT, this));
        // The current submit is always cancelled here; it goes ahead only if the user answers Yes
        // and confirmCallBack reruns it.
        args.setCancel(true);

    }

    /**
     * 保函申请单：返回其关联保函在该担保合同上已审核占用的金额（按汇率折算），其他单据返回0
     */
    private BigDecimal queryTargetBillUseAmount(DynamicObject guaranteeContract, DynamicObject applyBill) {
        // Only letter-of-guarantee applications add back an existing amount; every other form gets
        // zero.
        if ("gm_letterofguaapply".equals(((ListView)getView()).getBillFormId())) {
            DynamicObject letterOfGuaranteeF7 = applyBill.getDynamicObject("letterofguarantee");
            if (letterOfGuaranteeF7 != null) {
                // Only audited gm_guaranteeuse records of the linked letter on this same contract
                // count.
                DynamicObject[] sourceBillUse = TmcDataServiceHelper.load("gm_guaranteeuse",
                        String.join(",", "gdebtbalance", "gexchrate"),
                        new QFilter[]{new QFilter("gsrcbillid", "=", letterOfGuaranteeF7.getPkValue())
                                .and("billstatus", "=", BillStatusEnum.AUDIT.getValue())
                                .and("gcontract", "=", guaranteeContract.getPkValue())});
                if (EmptyUtil.isNoEmpty(sourceBillUse)) {
                    // Only the first matching record is used, as gdebtbalance × gexchrate; for
                    // example, 300 at 1.5 adds back 450.
                    return sourceBillUse[0].getBigDecimal("gdebtbalance")
                            .multiply(sourceBillUse[0].getBigDecimal("gexchrate"));
                }
            }

            return BigDecimal.ZERO;
        }
        return BigDecimal.ZERO;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Any answer other than Yes leaves the submit cancelled.
        if (CONFIRM_GUARANTEE_AMOUNT.equals(callBackId)
                && MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            OperateOption option = OperateOption.create();
            option.setVariableValue(AFTER_CONFIRM, "1");
            if (EmptyUtil.isNoEmpty(getPageCache().get(AFTER_CREDIT_SURETY_AMT_CONFIRM))) {
                option.setVariableValue(AFTER_CREDIT_SURETY_AMT_CONFIRM, "1");
                getPageCache().remove(AFTER_CREDIT_SURETY_AMT_CONFIRM);
            }
            // This re-run passes through beforeDoOperation again, which sets formId once more and
            // returns early from the check because AFTER_CONFIRM is present.
            getView().invokeOperation(OP_SUBMIT, option);
        }

    }
}
