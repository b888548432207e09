/*
 * Gives other business bills one entry point to balance models, passing most calls straight on to
 * BalanceModelHelper. getBalanceModelAmount combines the amounts itself, and showBalanceModel
 * looks up the model before asking for its formula to be drawn on the view.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.bean.BalanceModelBean;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;
import kd.tmc.fbp.common.enums.CalFormulaEnum;

/* 外部其他业务单据调用模块
 */
public class BizBalanceModelHelper {

    /**
     * 余额模型调用-单个业务对象余额获取
     * @param balanceType 余额类型
     * @param accountId 银行账户id
     * @param currencyId 币种id
     */
    public static BizBalanceModelBean getRunningBalance(String balanceType, long accountId, long currencyId) {
        return BalanceModelHelper.genResponseBean(balanceType, accountId, currencyId);
    }

    /**
     * 余额模型调用-多个业务对象余额获取
     */
    public static ModelRequestBean getRunningBalanceBatch(ModelRequestBean requestBean) {
        return BalanceModelHelper.getAmountBatch(requestBean);
    }

    /**
     * 余额查询接口-传参获取余额
     */
    public static BigDecimal getBalanceModelAmount(String modelType, String bizBill, String accountBankProp, String balanceType, long accountId, long currencyId) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        DynamicObject balanceModel = BalanceModelHelper.queryBalanceModel(modelType, bizBill, accountBankProp, balanceType);
        DynamicObjectCollection entrys = balanceModel.getDynamicObjectCollection("entry");
        boolean partCal = balanceModel.getBoolean("partcal");
        // When the model sets partcal, the amount returned by getAmount for the balance type is
        // added first, unless it is null.
        if(partCal) {
            BalanceModelBean balanceModelBean = new BalanceModelBean();
            BigDecimal amount = BalanceModelHelper.getAmount(balanceModelBean, balanceType, accountId, currencyId);
            if (amount != null) totalAmount = totalAmount.add(amount);
        }
        // Each entry's amount is added when its formula equals ADD and subtracted for any other
        // formula value, and null amounts are skipped. Example: a partcal amount of 100, an ADD
        // entry of 50 and another entry of 30 give 120.
        for (DynamicObject entry : entrys) {
            String calFormula = entry.getString("calformula");
            BalanceModelBean balanceModelBean = new BalanceModelBean();
            BigDecimal amount = BalanceModelHelper.getCalAmount(balanceModelBean, balanceModel.getString("name"), entry, accountId, currencyId);
            if (amount == null) continue;
            if(CalFormulaEnum.ADD.getValue().equals(calFormula)) {
                totalAmount = totalAmount.add(amount);
            } else {
                totalAmount = totalAmount.subtract(amount);
            }
        }
        return totalAmount;
    }

    public static void showBalanceModel(IFormView view, String modelType, String bizBill, String accountBankProp, String balanceType, long accountId, long currencyId) {
        DynamicObject balanceModel = BalanceModelHelper.queryBalanceModel(modelType, bizBill, accountBankProp, balanceType);
        // The model's id, found from the query arguments, selects which formula is drawn for the
        // given account and currency.
        BalanceModelHelper.drawModelFormula(view, balanceModel.getLong("id"), accountId, currencyId);
    }
}
