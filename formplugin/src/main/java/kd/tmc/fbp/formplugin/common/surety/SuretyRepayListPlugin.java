/*
 * Lets the user apply surety to repay a bill from its list, or cancel that. "suretyrepay" is
 * checked first: it needs a selected row and no earlier repay record. On success it opens the
 * "fbd_suretyentry" form as a modal, passing the bill's letter of credit id, id, arrival currency,
 * amount and number. When that modal returns data, closedCallBack runs "suretyrepay" on the chosen
 * surety bills. "cancelsuretyrepay" finds the release bills whose sourcebillid is the selected
 * bill and runs the cancel operation on them.
 */
package kd.tmc.fbp.formplugin.common.surety;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.SuretyHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class SuretyRepayListPlugin extends AbstractTmcBillBaseList {
    /**
     * Only "id" of these fields is read in this class.
     */
    private static final String SURETY_RELEASE_PROPS = String.join(",", "id", "amount", "billstatus", "sourcebillid");
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey){
            case "suretyrepay":
                if(!checkSuretyRepay()){
                    args.setCancel(true);
                }
                break;
            case "unaudit":
                if(!checkCanUnAudit()){
                    args.setCancel(true);
                }
                break;
        }
    }
    /**
     * Returns false with no message when nothing is selected, which silently cancels the unaudit.
     * It uses the same SuretyHelper check as checkSuretyRepay, so one existing repay record blocks
     * both a new repay and the unaudit; the two differ only in their message.
     */
    private boolean checkCanUnAudit() {
        Long selectedId = getSelectedId();
        if (EmptyUtil.isEmpty(selectedId)) {
            return false;
        }
        if (SuretyHelper.alreadySuretyRepay(getCurrId(), getEntityId())) {
            getView().showTipNotification(ResManager.loadKDString("已有下游单据，不允许反审核。", "SuretyRepayListPlugin_2", "tmc-fbp-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * getCurrId is the selected id checked just above, so both calls here refer to the same row.
     */
    private boolean checkSuretyRepay() {
        Long selectedId = getSelectedId();
        if (EmptyUtil.isEmpty(selectedId)) {
            return false;
        }
        if (SuretyHelper.alreadySuretyRepay(getCurrId(), getEntityId())) {
            getView().showTipNotification(ResManager.loadKDString("已使用过保证金抵扣，不允许再次使用保证金抵扣。", "SuretyRepayListPlugin_3", "tmc-fbp-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    private boolean isSameCurrency(DynamicObject[] suretyBills, DynamicObject arrivalCurrency){
        if(EmptyUtil.isEmpty(arrivalCurrency)){
            return false;
        }
        for(DynamicObject suretyBill : suretyBills){
            DynamicObject currency = suretyBill.getDynamicObject("currency");
            if(arrivalCurrency.getLong("id")==currency.getLong("id")){
                return true;
            }
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        switch (operateKey){
            case "suretyrepay":
                if(args.getOperationResult().isSuccess()){
                    suretyRepay();
                }
                break;
            case "cancelsuretyrepay":
                if(args.getOperationResult().isSuccess()){
                    cancelSuretyRepay();
                }
                break;
        }
    }

    /**
     * All release bills found are cancelled in one operation call, with "debitType" set to the
     * list's entity id. Only success shows a notice; on failure this method shows nothing.
     */
    private void cancelSuretyRepay() {
        DynamicObjectCollection suretyReleases = loadSuretyReleaseByRepayBill(getCurrId());
        if(EmptyUtil.isEmpty(suretyReleases)){
            getView().showTipNotification(ResManager.loadKDString("不存在保证金抵扣记录。", "SuretyRepayListPlugin_6", "tmc-fbp-formplugin", new Object[0]));
            return;
        }
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("debitType", getEntityId());
        List<Long> suretyIds = suretyReleases.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
        OperationResult result = TmcOperateServiceHelper.execOperate("cancelsuretyrepay",
                "fbd_suretyreleasebill", suretyIds.toArray(), operateOption);
        if(result.isSuccess()){
            getView().showSuccessNotification(ResManager.loadKDString("取消保证金抵扣成功。", "SuretyRepayListPlugin_8", "tmc-fbp-formplugin", new Object[0]));
        }
    }
    /**
     * Uses QueryServiceHelper, so it returns plain query rows of SURETY_RELEASE_PROPS rather than
     * full bill objects.
     */
    public static DynamicObjectCollection loadSuretyReleaseByRepayBill(Long repayBillId){
        QFilter qFilter=new QFilter("sourcebillid","=",repayBillId);
        return QueryServiceHelper.query("fbd_suretyreleasebill",SURETY_RELEASE_PROPS,new QFilter[]{qFilter});
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Only the callback registered in suretyRepay is handled; a close without return data does
        // nothing.
        if (StringUtils.equals("CLOSE_BACK_KEY_SURETY_REPAY", evt.getActionId())) {
            if (null != evt.getReturnData()) {
                Map<String, Object> returnDataMap = (Map<String, Object>) evt.getReturnData();
                OperateOption operateOption = OperateOption.create();
                // The full return map is passed as JSON under "returnDataMap", together with the
                // bill's id as a string and the list's entity id.
                String returnData = SerializationUtils.toJsonString(returnDataMap);
                operateOption.setVariableValue("returnDataMap", returnData);
                operateOption.setVariableValue("debitId", getCurrId().toString());
                operateOption.setVariableValue("debitType", getEntityId());

                // The keys of "valueMap" are the surety bill ids the operation runs on; its values
                // are not read here. For example, valueMap {101:…, 102:…} runs "suretyrepay" on
                // [101, 102].
                Map<Long, DynamicObject> dataMap = (Map<Long, DynamicObject>) returnDataMap.get("valueMap");
                List<Long> suretyId = dataMap.entrySet().stream().map(Map.Entry::getKey).collect(Collectors.toList());
                OperationResult result = TmcOperateServiceHelper.execOperate("suretyrepay", "fbd_suretybill", suretyId.toArray(), operateOption);
                if(result.isSuccess()){
                    getView().showSuccessNotification(ResManager.loadKDString("保证金抵扣成功，对应保证金单据已完成存出。", "SuretyRepayListPlugin_0",
                            "tmc-fbp-formplugin", new Object[0]));
                }
            }
        }
    }
    private void suretyRepay() {
        DynamicObject bizEntity = getBizEntity();
        // An empty "arrivalcurrency" leaves "srcCurrencyId" out of the params instead of passing a
        // null id.
        DynamicObject arrivalCurrency = bizEntity.getDynamicObject("arrivalcurrency");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("fbd_suretyentry");
        parameter.getCustomParams().put("srcId",getSrcId());
        parameter.getCustomParams().put("srcEntity",getEntityId());
        parameter.getCustomParams().put("bizId",getCurrId());
        if(EmptyUtil.isNoEmpty(arrivalCurrency)){
            parameter.getCustomParams().put("srcCurrencyId",arrivalCurrency.getLong("id"));
        }
        parameter.getCustomParams().put("todoamount",bizEntity.getBigDecimal("arrivalamount"));
        parameter.getCustomParams().put("bizno",bizEntity.getString("arrivalno"));

        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id given here is the one closedCallBack matches to start the repay operation.
        parameter.setCloseCallBack( new CloseCallBack(this, "CLOSE_BACK_KEY_SURETY_REPAY"));

        this.getView().showForm(parameter);
    }

    private Long getSrcId(){
        // Loads only the "lettercredit" reference of the selected bill and returns its primary
        // key.
        DynamicObject repayBill = TmcDataServiceHelper.loadSingle(getCurrId(), getEntityId(), "lettercredit");
        return (Long)repayBill.getDynamicObject("lettercredit").getPkValue();
    }
    private DynamicObject getBizEntity(){
        return TmcDataServiceHelper.loadSingle(getCurrId(), getEntityId(), "arrivalamount,arrivalno,arrivalcurrency,arrivaltype");
    }

    /**
     * Every lookup in this class therefore acts on the single selected row.
     */
    private Long getCurrId(){
        return getSelectedId();
    }
    private String getEntityId(){
        // Reads the entity from the "billlistap" control, so the same plugin works for whichever
        // bill entity the list shows.
        BillList billList = this.getControl("billlistap");
        return billList.getEntityId();
    }

}
