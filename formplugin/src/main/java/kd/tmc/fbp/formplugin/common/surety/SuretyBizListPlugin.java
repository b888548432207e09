/*
 * Runs surety actions from the list of a business bill such as a credit limit or letter of credit.
 * beforeDoOperation cancels surety confirm, append and release when no row is selected, and on
 * submit it passes the list's entity name to the operation. After a confirm, append or release
 * succeeds, afterDoOperation looks up the matching surety bill for the selected row and opens it
 * for editing in a new tab. "viewsurety" opens a filtered list of surety bills. After save or
 * submit, for the entities in rewriteBill, it sets "issurety" on the selected bills that surety
 * bill entries already reference.
 */
package kd.tmc.fbp.formplugin.common.surety;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.SuretyHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.formplugin.list.AbstractTmcBillBaseList;

public class SuretyBizListPlugin extends AbstractTmcBillBaseList {
    /**
     * Entities whose "issurety" flag this plugin writes; for any other entity,
     * updateIsSuretyInfoTrue and updateIsSuretyStatus do nothing.
     */
    private static final List<String> rewriteBill = Arrays.asList("cfm_creditlimit", "lc_lettercredit");
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        switch (operateKey){
            case "suretyconfigm":
            case "suretyappend":
            case "suretyrelease":
                // All three surety actions act on one selected row; with none selected the
                // operation is cancelled and the return skips the rest of the method.
                Long contractId = getSelectedId();
                if(EmptyUtil.isEmpty(contractId)){
                    args.setCancel(true);
                    return;
                }
                break;
            case "submit":
                // Stores the list's entity name in the operation option under "op_from_list_form",
                // so the submit operation receives which list started it.
                formOperate.getOption().setVariableValue("op_from_list_form", getView().getModel().getDataEntityType().getName());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();

        // Each follow-up below runs only when the operation succeeded, except "viewsurety", which
        // opens the list whatever the result.
        switch (operateKey) {
            case "suretyconfigm":
                if (args.getOperationResult().isSuccess()) {
                    suretyConfirm();
                }
                break;
            case "suretyappend":
                if (args.getOperationResult().isSuccess()) {
                    suretyAppend();
                }
                break;
            case "suretyrelease":
                if (args.getOperationResult().isSuccess()) {
                    suretyRelease();
                }
                break;
            case "viewsurety":
                viewSuretyListForm();
                break;
            case "save":
            case "submit":
                if(args.getOperationResult().isSuccess()){
                    updateIsSuretyInfoTrue();
                }
                break;
            default:
                break;
        }
    }

    private void updateIsSuretyInfoTrue() {
        // Returns before any query for entities outside rewriteBill.
        if(!rewriteBill.contains(getDataEntityName())){
            return;
        }
        List<Long> lcIds = getAlreadySuretyId();
        saveIsSuretyInfo(true, lcIds);
    }

    /**
     * Credit limits are matched on entry_credit.creditbillid; any other entity is matched on
     * entry.debtbillid with entry.debttype equal to the entity name. The query yields one row per
     * matching entry, so an id can repeat. For example, selected [1,2,3] with two entries pointing
     * at 2 gives [2,2], and only bill 2 gets flagged.
     */
    private List<Long> getAlreadySuretyId(){
        List<Long> selectedIdList = getSelectedIdList();
        if("cfm_creditlimit".equals(getDataEntityName())){
            DynamicObjectCollection suretyBills = QueryServiceHelper.query("fbd_suretybill",
                    String.join(".", "entry_credit","creditbillid"),
                    new QFilter[]{new QFilter(String.join(".", "entry_credit","creditbillid"), QCP.in,selectedIdList)});
            return suretyBills.stream().map(d->d.getLong(String.join(".","entry_credit","creditbillid"))).collect(Collectors.toList());
        }else{
            DynamicObjectCollection suretyBills = QueryServiceHelper.query("fbd_suretybill",
                    String.join(".", "entry","debtbillid"),
                    new QFilter[]{new QFilter(String.join(".", "entry","debtbillid"), QCP.in,selectedIdList)
                            .and(String.join(".", "entry","debttype"), QCP.equals,getDataEntityName())});
            return suretyBills.stream().map(d->d.getLong(String.join(".","entry","debtbillid"))).collect(Collectors.toList());
        }

    }


    /**
     * Loads only the "issurety" field of the bills in idList and sets each to isSurety. The guard
     * skips the save when nothing was loaded.
     */
    private void saveIsSuretyInfo(boolean isSurety, List<Long> idList){
        DynamicObject[] isSuretyChangeList = TmcDataServiceHelper.load(
                getDataEntityName(),
                "issurety",
                new QFilter[]{
                        new QFilter("id", QCP.in, idList)});

        Arrays.stream(isSuretyChangeList).forEach(d->d.set("issurety",isSurety));
        if (EmptyUtil.isNoEmpty(isSuretyChangeList)) {
            SaveServiceHelper.save(isSuretyChangeList);
        }
    }

    private void viewSuretyListForm() {

        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("fbd_suretybill");
        parameter.setFormId("bos_list");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The filter is built from every selected id, not just one, so the list covers all
        // selected bills. The "dataSource" param marks that the list was opened from a business
        // bill.
        QFilter qFilter = SuretyHelper.getBatchSuretyEntryFilter(getSelectedIdList(),getDataEntityName());
        parameter.getListFilterParameter().setFilter(qFilter);
        parameter.getCustomParams().put("dataSource","bizBill");
        getView().showForm(parameter);

    }


    private void suretyConfirm() {
        // Adds enable = true to the helper's filter. Every matching surety bill opens in its own
        // tab. The "issurety" update below runs even when no bill matched.
        QFilter qFilter = SuretyHelper.getSuretyEntryFilterWithSave(getSelectedId(), getDataEntityName());
        qFilter.and("enable",QCP.equals,true);
        DynamicObject[] suretyBills = TmcDataServiceHelper.load("fbd_suretybill",
                "id",
                qFilter.toArray());

        if(EmptyUtil.isNoEmpty(suretyBills)){
            for(DynamicObject suretyBill : suretyBills){
                showSuretyForm(suretyBill);
            }
        }
        updateIsSuretyStatus();
    }

    private void updateIsSuretyStatus() {
        //如果修改的单据是授信额度或信用证时，保证金落实后，更新issurety的值为是。
        if(rewriteBill.contains(getDataEntityName())){
            // Loads only "issurety" of the selected bill, sets it true and saves that single
            // object.
            DynamicObject bizBill = TmcDataServiceHelper.loadSingle(getDataEntityName(),
                    "issurety",
                    new QFilter[]{new QFilter("id", QCP.equals,getSelectedId())});
            bizBill.set("issurety",true);
            SaveServiceHelper.save(new DynamicObject[]{bizBill});

        }
    }

    private void suretyAppend() {
        Long selectedId = getSelectedId();
        QFilter qFilter = SuretyHelper.getSuretyEntryFilterWithSave(selectedId, getDataEntityName());
        // Only the first matching append bill is opened, even if several match.
        DynamicObject[] suretyAppends = TmcDataServiceHelper.load("fbd_surety_append",
                "id",
                qFilter.toArray());
        if(EmptyUtil.isNoEmpty(suretyAppends)){
            showSuretyForm(suretyAppends[0]);
        }
    }

    private void suretyRelease() {
        Long selectedId = getSelectedId();
        QFilter qFilter = SuretyHelper.getSuretyEntryFilterWithSave(selectedId, getDataEntityName());
        // As with append, only the first matching release bill is opened.
        DynamicObject[] suretyReleases = TmcDataServiceHelper.load("fbd_suretyreleasebill",
                "id",
                qFilter.toArray());
        if(EmptyUtil.isNoEmpty(suretyReleases)){
            showSuretyForm(suretyReleases[0]);
        }
    }


    /**
     * The form id comes from the object's own entity type, so one method opens the surety, append
     * and release bills alike.
     */
    private void showSuretyForm(DynamicObject suretyBill) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setFormId(suretyBill.getDataEntityType().getName());
        parameter.setPkId(suretyBill.getPkValue());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(parameter);
    }

}
