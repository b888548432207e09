/*
 * Writes payment-bill results back onto the source business bill, and checks the payment identify
 * of bills created for the online trade channel. updateBizBillLockAmt sets or clears the bill's
 * lockpayamt field according to the write-back operation, then saves the bill in a new
 * transaction. checkPayTypeWhenOnline runs on its own: it queries cas_paymentidentify and throws
 * unless the identify's type is "1". The two methods share no state other than the logger.
 */
package kd.tmc.fbp.service.inst.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

public class BizBill2PayBillWriteBackHelper {
    public static final Log LOG = LogFactory.getLog(BizBill2PayBillWriteBackHelper.class);
    private static final String LOCK_PAYAMT = "lockpayamt";

    public static void updateBizBillLockAmt(PayBillWriteBackParam param, DynamicObject sourceBill) {
        PayBillWriteBackOperateEnum operateEnum = PayBillWriteBackOperateEnum.getByValue(param.getOperate());
        // SAVE and SUBMIT lock the pay bill's amount. Operations not listed here leave lockpayamt
        // untouched, but the bill is still saved below.
        if (operateEnum == PayBillWriteBackOperateEnum.SAVE || operateEnum == PayBillWriteBackOperateEnum.SUBMIT){
            sourceBill.set(LOCK_PAYAMT, param.getPayBill().getAmount());
        }else if(operateEnum == PayBillWriteBackOperateEnum.DELETE
                || operateEnum == PayBillWriteBackOperateEnum.CHARGEBACK){
            // DELETE and CHARGEBACK release the lock by setting the field to null.
            sourceBill.set(LOCK_PAYAMT, null);
        }

        // TX.requiresNew runs the save in its own transaction, so it commits or rolls back apart
        // from the caller's transaction.
        try (TXHandle tx = TX.requiresNew()) {
            try {
                SaveServiceHelper.save(new DynamicObject[]{sourceBill});
            } catch (Exception e) {
                // The new transaction is marked for rollback before the error is rethrown as a
                // KDBizException that carries only the original message.
                tx.markRollback();
                LOG.error("业务单更新发生异常：", e.getMessage());
                throw new KDBizException(e.getMessage());
            }
        }
    }

    public static void checkPayTypeWhenOnline(PayBillWriteBackParam param, DynamicObject sourceBill){
        String tradeChannel = sourceBill.getString("tradechannel");
        if(!"online".equals(tradeChannel)){
            // 交易渠道不为online时，直接返回
            return;
        }
        // 交易渠道为online时，生成的付款单付款标识须是被动付款，否则抛出异常
        PayBillWriteBackParam.PayBillInfo payBillInfo = param.getPayBill();
        // Only the type field is fetched. If no identify has that id, queryOne yields nothing and
        // the method ends in the exception below.
        DynamicObject identifyDyn = QueryServiceHelper.queryOne("cas_paymentidentify",
                "type", new QFilter[]{
                        new QFilter("id", "=", payBillInfo.getPaymentidentify())});
        // The method passes only when the record exists and its type is exactly "1". A missing
        // record or any other type falls through to the throw.
        if(!EmptyUtil.isEmpty(identifyDyn)
                && "1".equals(identifyDyn.getString("type"))){
            return;
        }
        throw new KDBizException(ResManager.loadKDString("交易渠道为银企直联时，生成的付款单付款标识须是被动付款。", "BizBill2PayBillWriteBackHelper_1",
                "tmc-fbp-mservice", new Object[0]));
    }

}
