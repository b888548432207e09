/*
 * Reads a bank account's book balance through a remote business-service call to the cash
 * management app, addressed by the TMC cloud id and the cas app id.
 */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;

/**
 * 结算（现金管理cas）业务接口帮助类
 */
public class CasBusinessHelper {

    private static final String APP_CAS = "cas";

    /**
     * 调用现金管理服务获取银行账户的账面余额
     * @param orgId 组织id
     * @param bankAcctId 银行账户id
     * @param currencyId 币种id
     */
    public static BigDecimal getBalance(long orgId, long bankAcctId, long currencyId) {
        // The call's result is cast to BigDecimal, so any other return type ends in a
        // ClassCastException.
        return (BigDecimal) DispatchServiceHelper.invokeBizService(TmcAppEnum.TMC.getValue(), APP_CAS,
                "balanceService", "getBalance", orgId, bankAcctId, currencyId);
    }
}
