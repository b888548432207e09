/*
 * Registers BalanceModelService and calls it by method name through invokeBizService. setUp saves
 * three bank balance rows for accounts 1 to 3 in currency 7, each with amount acct x 100, an
 * available balance one less and modifytime Date(acct), so every expected value traces back to its
 * account. The model test then saves a balance model of type pay with a bill set for cas_paybill
 * and asks for its amount.
 */
package kd.tmc.fbp.service.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.bean.BizBalanceModelBean;
import kd.tmc.fbp.common.bean.ModelRequestBean;

/**
 * BalanceModelService as service "balanceModelService", called as another app calls it.
 */
public class BalanceModelServiceTest {

    /**
     * Arguments alternate field name and value; the object is saved and returned so its primary
     * key can be used.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    private static Object call(String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("tmc", "fbp", "balanceModelService", method, args);
    }

    @BeforeEach
    public void setUp() {
        EntityStore.clear();
        DispatchServiceHelper.register("fbp", "balanceModelService", new BalanceModelService());
        for (long acct = 1; acct <= 3; acct++) {
            save("bei_bankbalance", "accountbank", acct, "currency", 7L, "bizdate", new Date(1000L), "modifytime", new Date(acct),
                    "amount", BigDecimal.valueOf(acct * 100), "valibalance", BigDecimal.valueOf(acct * 100 - 1));
        }
    }

    /** Single and JSON batch running balances (request order kept) and the model amount of a business context. */
    @Test
    public void runningBalancesAndModelAmount() {
        // 199 = 2 x 100 - 1, so the running balance is the valibalance field, not amount, and the
        // last time is the row's modifytime, Date(2).
        BizBalanceModelBean one = (BizBalanceModelBean) call("getRunningBalance", "balance", 2L, 7L);
        assertEquals(new BigDecimal("199"), one.getAmount());
        assertEquals(new Date(2L), one.getLastTime());
        // Accounts are asked for in the order 3, 1, 4, and account 4 has no row.
        String json = "{\"bizBeans\":[{\"balanceType\":\"balance\",\"accountId\":3,\"currencyId\":7},"
                + "{\"balanceType\":\"balance\",\"accountId\":1,\"currencyId\":7},{\"balanceType\":\"balance\",\"accountId\":4,\"currencyId\":7}]}";
        List<BigDecimal> amounts = new ArrayList<>();
        ((ModelRequestBean) call("getRunningBalanceBatch", json)).getBizBeans().forEach(b -> amounts.add(b.getAmount()));
        // 299 and 99 come back in request order, and the missing account keeps a null amount
        // instead of being dropped.
        assertEquals(Arrays.asList(new BigDecimal("299"), new BigDecimal("99"), null), amounts);
        DynamicObject model = BusinessDataServiceHelper.newDynamicObject("fcs_balancemodel");
        model.set("enable", true);
        model.set("partcal", true);
        model.set("balancetype", "balance");
        // The model type is linked by the key of a saved fcs_modeltype row whose number, pay, is
        // what the service is asked for below.
        model.set("modeltype", save("fcs_modeltype", "number", "pay").getPkValue());
        // The bill set's bizbill points at this entity object row.
        save("bos_entityobject", "id", "cas_paybill", "number", "cas_paybill");
        DynamicObject set = model.getDynamicObjectCollection("bizbillset").addNew();
        set.set("bizbill", "cas_paybill");
        set.set("accountbankprop", "payeracctbank");
        SaveServiceHelper.save(new DynamicObject[] { model });
        // Arguments are the model type number, bill, account property, balance type, account 3 and
        // currency 7; the answer equals account 3's running balance of 299.
        assertEquals(new BigDecimal("299"), call("getBalanceModelAmount", "pay", "cas_paybill", "payeracctbank", "balance", 3L, 7L));
    }
}
