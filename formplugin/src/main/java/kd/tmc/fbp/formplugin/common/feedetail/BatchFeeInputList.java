/*
 * Opens the fee batch input form from a list after the "batchinput" operation succeeds. When the
 * list's bill form belongs to one of the business bill product types, exactly one audited bill
 * must be selected, and its bill number is passed to the new form. Other lists open the form
 * without a bill number. When that form closes with an OK flag, the list shows a success message
 * and refreshes.
 */
package kd.tmc.fbp.formplugin.common.feedetail;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

public class BatchFeeInputList extends AbstractListPlugin {

    /**
     * Action id that connects the close callback set in openFeeBatchEdit to the check in
     * closedCallBack.
     */
    private static final String CLOSECALLBACK_FEEBATCHINPUT = "closeCallBack_feeBatchInput";
    private static final String TBL_BATCHINPUT = "batchinput";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // 批量录入操作完成后触发事件处理
        if (TBL_BATCHINPUT.equals(args.getOperateKey()) && operationResult.isSuccess()) {
            String billFormId = ((ListView) this.getView()).getBillFormId();
            ProductTypeEnum[] productTypes = getBizBillProductTypes();
            for (ProductTypeEnum productType : productTypes) {
                if (productType.getFormId().equals(billFormId)) {
                    String selectedBillNo = getSelectedBillNo();
                    if (EmptyUtil.isNoEmpty(selectedBillNo)) {
                        openFeeBatchEdit(selectedBillNo);
                    }
                    return;
                }
            }
            openFeeBatchEdit(null);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent args) {
        super.closedCallBack(args);
        String actionId = args.getActionId();
        if (CLOSECALLBACK_FEEBATCHINPUT.equals(actionId)) {
            Map<String, Boolean> returnData = (Map<String, Boolean>) args.getReturnData();
            // No return data, such as when the form is closed without sending any, means no
            // notification and no refresh.
            if (null == returnData) {
                return;
            }
            boolean isOk = returnData.get("OK");
            if (isOk) {
                this.getView().showSuccessNotification(ResManager.loadKDString("批量录入操作成功。", "BatchFeeInputList_0",
                        "tmc-fbp-formplugin", new Object[0]));
                // Reruns the list query so the entered fees appear.
                this.getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * 打开费用批量录入页面
     * 业务单据列表带出所选单号，其他列表不带单号直接新增
     */
    private void openFeeBatchEdit(String selectedBillNo) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setStatus(OperationStatus.ADDNEW);
        // Opens in add-new mode. The bill number parameter is null for lists outside the business
        // product types.
        parameter.setFormId("cfm_feebathcinput");
        parameter.setCustomParam("billFormId", ((ListView) this.getView()).getBillFormId());
        parameter.setCustomParam("selectedRowBillNo", selectedBillNo);
        parameter.setCloseCallBack(new CloseCallBack(this, CLOSECALLBACK_FEEBATCHINPUT));
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(parameter);
    }

    /**
     * Returns the selected bill number, or null after showing a tip. The checks run in order:
     * nothing selected, then more than one bill, then not audited.
     */
    protected String getSelectedBillNo() {
        // 已选中行
        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        if (selectedRows.size() <= 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "BatchFeeInputList_1",
                    "tmc-fbp-formplugin", new Object[0]));
            return null;
        }
        // 多选时只允许选择同一单据的行
        if (selectedRows.size() > 1 && selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).distinct().count() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("不支持批量操作，请重新选择数据。", "BatchFeeInputList_2",
                    "tmc-fbp-formplugin", new Object[0]));
            return null;
        }
        // Only the first row's status is checked, which covers every row because they all belong
        // to one bill at this point.
        if (!BillStatusEnum.AUDIT.getValue().equals(selectedRows.get(0).getBillStatus())) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择已审核的数据。", "BatchFeeInputList_3",
                    "tmc-fbp-formplugin", new Object[0]));
            return null;
        }

        return selectedRows.get(0).getBillNo();
    }

    /**
     * The fixed set of 13 product types whose form ids count as business bill lists. A new array
     * is built on each call.
     */
    private ProductTypeEnum[] getBizBillProductTypes() {
        return new ProductTypeEnum[]{ProductTypeEnum.LOANBILL_B_L, ProductTypeEnum.LOANBILL_E_L, ProductTypeEnum.LOANBILL_BOND,
                ProductTypeEnum.LC_ARRIVAL, ProductTypeEnum.LC_LETTER, ProductTypeEnum.LC_APPLY, ProductTypeEnum.LC_RECEIPT,
                ProductTypeEnum.LC_PRESENT, ProductTypeEnum.LC_FORFAIT, ProductTypeEnum.GM_LETTEROFGUARANTEE, ProductTypeEnum.GM_PLEDGEBILL,
                ProductTypeEnum.SCF_FIN_CREDIT, ProductTypeEnum.SCF_FIN_DEBTS};
    }
}
