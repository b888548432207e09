/*
 * Tells the base pay write-back service how to read a demo_bill source: it loads the bill by the
 * id and type carried on the pay bill, then takes the bill's currency id and its amount as the
 * payable amount.
 */
package kd.tmc.fbp.example.apps;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.service.paywriteback.AbstractPayBillWriteBackService;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackParam;

/**
 * 示例应用的付款单回写服务：源单为 demo_bill，可付款金额为单据金额。
 */
public class DemoPayWriteBackService extends AbstractPayBillWriteBackService {

    @Override
    protected DynamicObject getSourceBill(PayBillWriteBackParam.PayBillInfo payBill) {
        // The entity type comes from the pay bill rather than a fixed name.
        return BusinessDataServiceHelper.loadSingle(payBill.getSourceBillId(), payBill.getSourceBillType());
    }

    @Override
    protected Long getSourceBillCurrencyId(DynamicObject sourceBill) {
        return sourceBill.getLong("currency");
    }

    @Override
    protected BigDecimal getSourceBillPayAmount(DynamicObject sourceBill) {
        return sourceBill.getBigDecimal("amount");
    }
}
