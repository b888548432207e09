/*
 * Passes running-balance requests for a bank, account and currency to BizBalanceModelHelper. It
 * handles three cases: one balance, a batch of balances described by a JSON string, and a business
 * amount derived from the model type and bill parameters. The class holds no state and adds no
 * logic of its own.
 */
package kd.tmc.fbp.service.model;

import java.math.BigDecimal;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;
import kd.tmc.fbp.common.helper.BizBalanceModelHelper;

/**
 * 余额模型
 *
 */
public class BalanceModelService {

    /**
     * 获取[银行、账户、币别]的实时余额对象
     * @param balanceType
     * @param accountId
     * @param currencyId
     * @return
     */
    public BizBalanceModelBean getRunningBalance(String balanceType, long accountId, long currencyId) {
        return BizBalanceModelHelper.getRunningBalance(balanceType, accountId, currencyId);
    }

    /**
     * 批量获取[银行、账户、币别]的实时余额
     * @param params
     * @return
     */
    public ModelRequestBean getRunningBalanceBatch(String params) {
        // The JSON text must deserialize into a ModelRequestBean; the helper's result comes back
        // as the same bean type.
        ModelRequestBean bizBeans = SerializationUtils.fromJsonString(params,ModelRequestBean.class);
        return BizBalanceModelHelper.getRunningBalanceBatch(bizBeans);
    }

    /**
     * 根据[银行、账户、币别]以及规则条件和业务的参数适配 获得业务对象的具体值
     * @param modelType
     * @param bizBill
     * @param accountBankProp
     * @param balanceType
     * @param accountId
     * @param currencyId
     * @return
     */
    public BigDecimal getBalanceModelAmount(String modelType, String bizBill, String accountBankProp, String balanceType,
                                            long accountId, long currencyId) {
        // All six arguments go to the helper unchanged, and its amount is returned as is.
        return BizBalanceModelHelper.getBalanceModelAmount(modelType, bizBill, accountBankProp, balanceType,
                accountId, currencyId);
    }
}
