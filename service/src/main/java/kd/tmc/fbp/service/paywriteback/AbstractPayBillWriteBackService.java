/*
 * Bridges a payment-bill operation to the bill it was created from. execute reads only the first
 * parameter map and builds a PayBillWriteBackParam from either a full "info" DynamicObject or flat
 * map keys. doExecute then loads the source bill through the subclass's getSourceBill and picks a
 * hook method from the operate string. Most hooks do nothing. The save, submit, audit and pay
 * validation hooks call checkPayBill, which compares the payment against the source bill's payable
 * amount minus amounts already held by other payment bills, and checks that the currencies match.
 * DBTxBizUpdate lets subclasses save the source bill in its own transaction.
 */
package kd.tmc.fbp.service.paywriteback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 抽象付款单金额回写单据服务
 *
 */
public abstract class AbstractPayBillWriteBackService implements IPayBillWriteBackService {

    private static final Log logger = LogFactory.getLog(AbstractPayBillWriteBackService.class);

    /**
     * Resource project name passed to ResManager so the validation messages resolve to localized
     * text.
     */
    private static final String TMC_FBP_MSERVICE = "tmc-fbp-mservice";

    @Override
    public void execute(List<Map<String, Object>> params) {
        // Only the first map is used; an empty list throws IndexOutOfBoundsException, and a
        // missing operate key throws NullPointerException from toString.
        Map<String, Object> applyMap = params.get(0);
        String operate = applyMap.get("operate").toString();

        //封装PayBillWriteBackParam
        PayBillWriteBackParam writeBackParam = new PayBillWriteBackParam();
        writeBackParam.setOperate(operate);
        PayBillWriteBackParam.PayBillInfo payBill = new PayBillWriteBackParam.PayBillInfo();

        //获取付款单数据
        logger.info("paybillwriteback start, operate:{}，paybill:{}", operate, SerializationUtils.toJsonString(applyMap));
        // The start time is kept for the total-duration log written after doExecute returns.
        long startTime = System.currentTimeMillis();
        // Two input shapes are accepted. With no DynamicObject under "info", the fields come from
        // flat map keys; otherwise they are read from the bill object itself.
        DynamicObject info = (DynamicObject) applyMap.get("info");
        if (info == null) {
            Long sourceBillId = (Long) applyMap.get("sourcepk");
            // 优先取sourcepk，为空时取sourcebillid
            if (EmptyUtil.isEmpty(sourceBillId)) {
                sourceBillId = (Long) applyMap.get("sourcebillid");
            }
            // In the flat-map path the source bill number is always null. Refund amount, pay date,
            // agreed rate and description are filled only in this path; the info path leaves them
            // unset.
            payBill.setPayBillId((Long) applyMap.get("targetpk"))
                .setPayBillNo((String) applyMap.get("targetbillno"))
                .setSourceBillId(sourceBillId)
                .setSourceBillType((String) applyMap.get("sourceentity"))
                .setSourceBillNumber(null)
                .setAmount((BigDecimal) applyMap.get("amount"))
                .setBizDate((Date) applyMap.get("bizdate"))
                .setCurrencypk((Long) applyMap.get("currencypk"))
                .setDiffCur((Boolean) applyMap.get("isdiffcur"))
                .setDpAmt((BigDecimal) applyMap.get("dpamt"))
                .setDpcurrency((Long) applyMap.get("dpcurrency"))
                .setRefundamt((BigDecimal) applyMap.get("refundamt"))
                .setSettletNumber((String) applyMap.get("settletnumber"))
                .setPayDate((Date) applyMap.get("paydate"))
                .setAgreedrate((BigDecimal) applyMap.get("agreedrate"))
                .setDescription((String) applyMap.get("description"))
                .setPaymentidentify((Long) applyMap.get("paymentidentify"));

        } else {
            // The amount taken from the bill object is actpayamt. The currency reference is
            // dereferenced directly, so it must be present, while dpcurrency and paymentidentify
            // become null when absent.
            payBill.setPayBillId(info.getLong("id"))
                .setPayBillNo(info.getString("billno"))
                .setSourceBillId(info.getLong("sourcebillid"))
                .setSourceBillType(info.getString("sourcebilltype"))
                .setSourceBillNumber(info.getString("sourcebillnumber"))
                .setAmount(info.getBigDecimal("actpayamt"))
                .setBizDate(info.getDate("bizdate"))
                .setCurrencypk(info.getDynamicObject("currency").getLong("id"))
                .setDiffCur(info.getBoolean("isdiffcur"))
                .setDpAmt(info.getBigDecimal("dpamt"))
                .setDpcurrency(info.getDynamicObject("dpcurrency") != null ? info.getDynamicObject("dpcurrency").getLong("id") : null)
                .setSettletNumber(info.getString("settletnumber"))
                .setPaymentidentify(info.getDynamicObject("paymentidentify") != null ? info.getDynamicObject("paymentidentify").getLong("id") : null);
        }

        writeBackParam.setPayBill(payBill);
        //执行业务
        doExecute(writeBackParam);
        logger.info("paybillwriteback end, total time :{}ms", System.currentTimeMillis() - startTime);
    }

    /**
     * 根据付款单回写单据的行为，执行具体业务操作
     *
     * @param writeBackParam 参数
     */
    protected void doExecute(PayBillWriteBackParam writeBackParam) {
        //获取源单数据
        DynamicObject sourceBill = getSourceBill(writeBackParam.getPayBill());
        // The source bill is loaded before the operation is resolved, so even an unrecognized
        // operate value triggers getSourceBill, and that value is then handed to doOtherExecute.
        PayBillWriteBackOperateEnum operateEnum = PayBillWriteBackOperateEnum.getByValue(writeBackParam.getOperate());
        if (operateEnum == null) {
            doOtherExecute(writeBackParam, sourceBill);
            return;
        }
        // Every enum constant has its own case, so the default branch is reached only by a
        // constant without one.
        switch (operateEnum) {
            case SAVE:
                doSaveExecute(writeBackParam, sourceBill);
                break;
            case SUBMIT:
                doSubmitExecute(writeBackParam, sourceBill);
                break;
            case AUDIT:
                doAuditExecute(writeBackParam, sourceBill);
                break;
            case PAY:
                doPayExecute(writeBackParam, sourceBill);
                break;
            case CANCELPAY:
                doCancelPayExecute(writeBackParam, sourceBill);
                break;
            case CHARGEBACK:
                doChargebackExecute(writeBackParam, sourceBill);
                break;
            case REFUND:
                doRefundExecute(writeBackParam, sourceBill);
                break;
            case RENOTE:
                doRenoteExecute(writeBackParam, sourceBill);
                break;
            case CANCELREFUND:
                doCancelRefundExecute(writeBackParam, sourceBill);
                break;
            case CANCELRENOTE:
                doCancelRenoteExecute(writeBackParam, sourceBill);
                break;
            case DELETE:
                doDeleteExecute(writeBackParam, sourceBill);
                break;
            case SAVEVALIDATE:
                doSaveValidateExecute(writeBackParam, sourceBill);
                break;
            case SUBMITVALIDATE:
                doSubmitValidateExecute(writeBackParam, sourceBill);
                break;
            case AUDITVALIDATE:
                doAuditValidateExecute(writeBackParam, sourceBill);
                break;
            case PAYVALIDATE:
                doPayValidateExecute(writeBackParam, sourceBill);
                break;
            case CANCELPAYVALIDATE:
                doCancelPayValidateExecute(writeBackParam, sourceBill);
                break;
            default:
                doOtherExecute(writeBackParam, sourceBill);
                break;
        }
    }

    /**
     * 执行保存的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doSaveExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行提交的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doSubmitExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行审核的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doAuditExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行付款的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doPayExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行退单的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doChargebackExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行取消付款的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doCancelPayExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行退款的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doRefundExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行退票的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doRenoteExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 取消退款的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doCancelRefundExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行取消退票的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doCancelRenoteExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行删除的具体操作
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doDeleteExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行未定义操作，供扩展使用
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doOtherExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 执行保存校验
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doSaveValidateExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
        // The save, submit, audit and pay validation hooks all run checkPayBill by default; the
        // cancel-pay validation hook performs no check unless a subclass adds one.
        checkPayBill(paybillWriteBackParam, sourceBill);
    }

    /**
     * 执行提交校验
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doSubmitValidateExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
        checkPayBill(paybillWriteBackParam, sourceBill);
    }

    /**
     * 执行审核校验
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doAuditValidateExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
        checkPayBill(paybillWriteBackParam, sourceBill);
    }

    /**
     * 执行付款校验
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doPayValidateExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
        checkPayBill(paybillWriteBackParam, sourceBill);
    }

    /**
     * 执行取消付款校验
     *
     * @param paybillWriteBackParam 参数
     * @param sourceBill            源单数据
     */
    protected void doCancelPayValidateExecute(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
    }

    /**
     * 获取源单据
     *
     * @param payBill 付款单信息
     * @return DynamicObject
     */
    protected abstract DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBill);

    /**
     * 返回源单据币别ID
     *
     * @param sourceBill 源单数据
     * @return 源单币别ID
     */
    protected abstract Long getSourceBillCurrencyId(DynamicObject sourceBill);

    /**
     * 返回源单可付款金额
     *
     * @param sourceBill 源单数据
     * @return 源单可付款金额
     */
    protected abstract BigDecimal getSourceBillPayAmount(DynamicObject sourceBill);

    /**
     * 返回源单锁定付款金额(其他未作废付款单的实付金额合计)
     *
     * @param sourceBill 源单数据
     * @param payBillId  当前付款单id，不计入锁定金额
     * @return 锁定付款金额
     */
    protected BigDecimal getSourceBillLockPayAmount(DynamicObject sourceBill, Long payBillId) {
        // Sums actpayamt over the cas_paybill records that point at this source bill, excluding
        // those whose billstatus is G or F.
        QFilter filter =  new QFilter("sourcebillid", "=", sourceBill.get("id"))
                .and("billstatus", "not in", Arrays.asList("G", "F"));
        // The current payment bill is left out so that revalidating it does not count its own
        // amount against itself; when the id is empty according to EmptyUtil, nothing is excluded.
        if (EmptyUtil.isNoEmpty(payBillId)) {
            filter = filter.and("id", "!=", payBillId);
        }
        DynamicObjectCollection paybills = QueryServiceHelper.query("cas_paybill", "actpayamt", filter.toArray());
        // The reduction starts at zero, so a source bill with no other payment bills has a locked
        // amount of 0.
        return paybills.stream().map(p -> p.getBigDecimal("actpayamt")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * 返回源单编号
     *
     * @param sourceBill 源单数据
     * @return 源单编号
     */
    protected String getSourceBillNo(DynamicObject sourceBill) {
        return sourceBill.getString("billno");
    }

    /**
     * 校验付款单数据
     *
     * @param paybillWriteBackParam 付款单信息
     * @param sourceBill            源单数据
     */
    protected void checkPayBill(PayBillWriteBackParam paybillWriteBackParam, DynamicObject sourceBill) {
        // A known operation is shown by its localized name in messages; a custom operate string is
        // shown as passed in.
        PayBillWriteBackOperateEnum operateEnum = PayBillWriteBackOperateEnum.getByValue(paybillWriteBackParam.getOperate());
        //如果有自定义操作，则操作展示name调用operate
        String operate = operateEnum != null ? operateEnum.getBridge().loadKDString() : paybillWriteBackParam.getOperate();
        PayBillWriteBackParam.PayBillInfo payBillInfo = paybillWriteBackParam.getPayBill();
        //源单币别
        Long currencyId = getSourceBillCurrencyId(sourceBill);
        //当前付款单金额
        BigDecimal payAmount = payBillInfo.getAmount();
        //源单可付款金额
        BigDecimal billPayAmount = getSourceBillPayAmount(sourceBill);
        //源单锁定可付款金额
        BigDecimal lockPayAmount = getSourceBillLockPayAmount(sourceBill, payBillInfo.getPayBillId());
        //实际可付款金额 = 可付款金额 - 锁定可付款金额
        BigDecimal canPayAmount = billPayAmount.subtract(lockPayAmount);
        // A negative result is clamped to zero. For example, a payable amount of 1000 with 1200
        // already locked gives -200, then 0, so any positive payment fails; with 300 locked, 700
        // remains and a payment of 800 fails.
        canPayAmount = canPayAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : canPayAmount;
        //源单单据编号
        String sourceBillNo = getSourceBillNo(sourceBill);
        StringBuilder sb = new StringBuilder();

        // The different-currency branch runs the same two comparisons; only the message wording
        // changes, from payment to receipt amount and currency.
        if (!payBillInfo.isDiffCur()) {

            //校验付款单金额是否超过源单可付款金额
            if (payAmount.compareTo(canPayAmount) > 0) {
                // Precision is loaded only when a message is needed. With amtprecision 2, for
                // example, 700.005 prints as 700.01 under HALF_UP.
                int curPrecision = getCurPrecision(currencyId);
                sb.append(String.format(ResManager.loadKDString("%1$s失败: 付款金额[%2$s]超过单据[%3$s]可支付金额[%4$s]。", "AbstractPayBillWriteBackService_01", TMC_FBP_MSERVICE),
                        operate, payAmount.setScale(curPrecision, RoundingMode.HALF_UP), sourceBillNo, canPayAmount.setScale(curPrecision, RoundingMode.HALF_UP).toPlainString()));
            }

            //校验付款单的付款币别是否等于源单币别
            if (payBillInfo.getCurrencypk().compareTo(currencyId) != 0) {
                // Messages are joined with line breaks so that an amount failure and a currency
                // failure are reported together.
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(String.format(ResManager.loadKDString("%1$s失败: 付款单的付款币别不等于单据[%2$s]的币别。", "AbstractPayBillWriteBackService_02", TMC_FBP_MSERVICE),
                        operate, sourceBillNo));

            }

        } else {

            //校验收款金额是否超过源单可付款金额
            if (payAmount.compareTo(canPayAmount) > 0) {
                int curPrecision = getCurPrecision(currencyId);
                sb.append(String.format(ResManager.loadKDString("%1$s失败: 收款金额[%2$s]超过单据[%3$s]可支付金额[%4$s]。", "AbstractPayBillWriteBackService_03", TMC_FBP_MSERVICE),
                        operate, payAmount.setScale(curPrecision, RoundingMode.HALF_UP), sourceBillNo, canPayAmount.setScale(curPrecision, RoundingMode.HALF_UP).toPlainString()));
            }
            //校验付款单的收款币别是否等于源单币别
            if (payBillInfo.getCurrencypk().compareTo(currencyId) != 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(String.format(ResManager.loadKDString("%1$s失败: 付款单的收款币别不等于单据[%2$s]的币别。", "AbstractPayBillWriteBackService_04", TMC_FBP_MSERVICE),
                        operate, sourceBillNo));
            }

        }

        // A single KDBizException carries every collected message, so the caller sees all failures
        // at once rather than only the first.
        if (sb.length() > 0) {
            throw new KDBizException(sb.toString());
        }
    }

    /**
     * 独立事务更新源单据
     *
     * @param sourceBill 源单
     */
    protected void DBTxBizUpdate(DynamicObject sourceBill) {
        // requiresNew commits the update independently of any surrounding transaction. On failure
        // the handle is marked for rollback and the exception is rethrown; try-with-resources
        // closes the handle in both cases.
        try (TXHandle h = TX.requiresNew()) {
            try {
                SaveServiceHelper.update(sourceBill);
            } catch (Exception e) {
                logger.error(e);
                h.markRollback();
                throw e;
            }
        }
    }

    /**
     * 根据币别获取金额精度
     *
     * @param currencyId 币别ID
     * @return int
     */
    private int getCurPrecision(Long currencyId) {
        // Only the amtprecision field is loaded, through TmcDataServiceHelper's cache lookup.
        DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency", "amtprecision");
        return currency.getInt("amtprecision");
    }

}
