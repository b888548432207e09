/*
 * Tests BankServiceHelper against a store that is cleared and seeded before each test: one account
 * on bank 7, and logins on banks 7 and 8. The tests check three things. Balances come from the
 * newest record for an account and currency. The connection test reflects the service config
 * record. Login lists follow the account's bank. Failures for an account that was never saved
 * carry the message naming its id. Each test works only on data seeded here, so nothing depends on
 * test order.
 */
package kd.tmc.service.servicehlper;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.EntityStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

/**
 * BankServiceHelper through the BEI app's bankService and ebService (stand-ins over the store).
 */
public class BankServiceHelperTest {

    /**
     * The account seeded in setUp on bank 7; it is rebuilt before every test, so tests may add
     * records for it freely.
     */
    private DynamicObject acct;

    @BeforeEach
    public void setUp() {
        // Clearing first keeps balance and login records saved by earlier tests from changing the
        // newest-record and login-list results.
        EntityStore.clear();
        EntityMetadataCache.register("{\"name\":\"bd_accountbanks\",\"fields\":{\"number\":\"text\",\"bank\":\"basedata:bd_finorginfo\"}}");
        EntityMetadataCache.register("{\"name\":\"bei_banklogin\",\"fields\":{\"number\":\"text\",\"name\":\"text\",\"bank\":\"basedata:bd_finorginfo\"}}");
        // Each balance row holds the current amount and the valid (valibalance) amount for one
        // account, currency and business date.
        EntityMetadataCache.register("{\"name\":\"bei_bankbalance\",\"fields\":{\"accountbank\":\"basedata:bd_accountbanks\","
                + "\"currency\":\"currency\",\"bizdate\":\"date\",\"amount\":\"amount\",\"valibalance\":\"amount\"}}");
        // Bank 7 matches login L1 only; L2 on bank 8 is there so the login test proves filtering
        // by bank.
        acct = save("bd_accountbanks", "number", "6222001", "bank", 7L);
        save("bei_banklogin", "number", "L1", "name", "Login one", "bank", 7L);
        save("bei_banklogin", "number", "L2", "name", "Other bank", "bank", 8L);
    }

    /**
     * Values are alternating field name and value pairs; an odd count fails on values[i + 1]. The
     * saved object is returned so a test can read its pk value afterwards.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    @Test
    public void balancesFromTheNewestRecordAndConnectionTest() {
        Long acctId = (Long) acct.getPkValue();
        // Currency 1 has rows at times 1000 (100/90) and 2000 (120/110); the expected 120 and 110
        // show the later bizdate wins. The currency 2 row is newer still but must not be picked
        // for currency 1, and currency 3 has no row, so null.
        save("bei_bankbalance", "accountbank", acctId, "currency", 1L, "bizdate", new Date(1000L),
                "amount", new BigDecimal("100"), "valibalance", new BigDecimal("90"));
        save("bei_bankbalance", "accountbank", acctId, "currency", 1L, "bizdate", new Date(2000L),
                "amount", new BigDecimal("120"), "valibalance", new BigDecimal("110"));
        save("bei_bankbalance", "accountbank", acctId, "currency", 2L, "bizdate", new Date(3000L),
                "amount", new BigDecimal("5"), "valibalance", new BigDecimal("5"));
        assertEquals(new BigDecimal("120"), BankServiceHelper.getCurBalance(acctId, 1L));
        assertEquals(new BigDecimal("110"), BankServiceHelper.getValidBalance(acctId, 1L));
        assertNull(BankServiceHelper.getCurBalance(acctId, 3L));
        // With no bei_serviceconfig record yet the test reports failure; after one is saved with
        // isenable2 set, the message is the configured address.
        assertEquals(false, BankServiceHelper.testConnect().get("success"));
        save("bei_serviceconfig", "isenable2", true, "serveraddress2", "http://ebg.test");
        assertEquals("http://ebg.test", BankServiceHelper.testConnect().get("message"));
    }

    @Test
    public void loginListOfTheAccountsBank() {
        // Only L1 appears because L2 belongs to bank 8, not the account's bank 7.
        assertEquals(Collections.singletonMap("L1", "Login one"), BankServiceHelper.getBankLoginId(acct));
        assertEquals(EBResultStatusCode.SUCCESS, BankServiceHelper.getLoginListResult(acct).getStatusCode());
    }

    @Test
    public void remoteFailureCarriesTheRemoteMessage() {
        // Id 999 is set but never saved, so every lookup for it fails.
        DynamicObject unknown = BusinessDataServiceHelper.newDynamicObject("bd_accountbanks");
        unknown.set("id", 999L);
        KDBizException e = assertThrows(KDBizException.class, () -> BankServiceHelper.getBankLoginId(unknown));
        assertEquals("银行账户不存在：[999]", e.getMessage());
        assertDoesNotThrow(() -> BankServiceHelper.syncAccount(acct, false));
        e = assertThrows(KDBizException.class, () -> BankServiceHelper.syncAccount(unknown, true));
        assertEquals("银行账户不存在：[999]", e.getMessage());
        // In the list form, one unknown account among known ones still fails the call, and the
        // message names 999.
        e = assertThrows(KDBizException.class, () -> BankServiceHelper.syncAccount(Arrays.asList(acct, unknown), false));
        assertTrue(e.getMessage().contains("999"));
    }
}
