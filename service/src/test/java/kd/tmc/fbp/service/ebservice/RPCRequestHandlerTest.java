/*
 * Drives RPCRequestHandler end to end. Each test saves one enabled bei_serviceconfig record with
 * the key pair from testkeys.properties, builds an EBRequest with a header, and parses the text
 * returned by executeEBRequest as JSON. The chosen signature algorithm is cached under
 * beiSignAlgorithm in the fbp AppCache, which setUp clears so every test starts without it. The
 * tests cover the echoed request, routing by bizType, the retry after a rejected signature, the
 * 16-character session key and the error raised when no config is enabled.
 */
package kd.tmc.fbp.service.ebservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.apps.EbgService;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.ebservice.errorcode.BeErrorCode;
import kd.tmc.fbp.service.ebservice.exception.EBBizNCException;
import kd.tmc.fbp.service.ebservice.http.impl.RPCRequestHandler;
import kd.tmc.fbp.service.ebservice.log.BankLogService;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.EBRequest;

/**
 * A request makes a full round trip (encrypted, signed, routed by bizType, verified and decrypted)
 * through the bank gateway stand-in, with the key pair of testkeys.properties in bei_serviceconfig.
 */
public class RPCRequestHandlerTest {

    private final Properties keys = new Properties();

    @BeforeEach
    public void setUp() throws IOException {
        EntityStore.clear();
        // Without this, the MD5withRSA put by one test would carry into the next.
        AppCache.get("fbp").remove("beiSignAlgorithm");
        try (InputStream in = getClass().getResourceAsStream("testkeys.properties")) {
            keys.load(in);
        }
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("bei_serviceconfig");
        // SignUtil.configValue finds the record through this flag.
        config.set("isenable2", true);
        // Matches the customId that send puts into every header.
        config.set("customerid2", "C001");
        config.set("customerprivatekey", keys.getProperty("customerprivatekey"));
        config.set("cafile_tag", keys.getProperty("cafile_tag"));
        SaveServiceHelper.save(new DynamicObject[] { config });
    }

    private static JSONObject send(String bizType) {
        EBHeader header = new EBHeader();
        header.setBizType(bizType);
        header.setCustomId("C001");
        EBRequest request = new EBRequest();
        request.setHeader(header);
        // send passes no server URL and a zero timeout.
        return JSON.parseObject(new RPCRequestHandler(new BankLogService()).executeEBRequest(request, null, 0));
    }

    @Test
    public void roundTripEchoesTheDecryptedRequest() {
        JSONObject answer = send("receipt");
        assertEquals("receipt", answer.getString("bizType"));
        // data comes back decrypted as the serialized EBRequest, header included.
        assertEquals("C001", answer.getJSONObject("data").getJSONObject("header").getString("customId"));
        // A successful exchange leaves the accepted algorithm cached for later requests.
        assertEquals("SHA256withRSA", AppCache.get("fbp").get("beiSignAlgorithm", String.class));
    }

    @Test
    public void bizTypePicksTheGatewayService() {
        assertEquals("receipt", send("balanceReconciliate").getString("service"));
        assertEquals("note", send("queryNoteDetail").getString("service"));
        assertEquals("aqap", send("transferPay").getString("service"));
    }

    @Test
    public void rejectedSignatureIsRetriedWithTheOtherAlgorithm() {
        // a cached algorithm the gateway does not accept: "security_error", cache cleared, retried with SHA256withRSA
        AppCache.get("fbp").put("beiSignAlgorithm", "MD5withRSA");
        assertEquals("queryNoteInfo", send("queryNoteInfo").getString("bizType"));
        // After the retry succeeds, the cache holds the accepted algorithm instead of MD5withRSA.
        assertEquals("SHA256withRSA", AppCache.get("fbp").get("beiSignAlgorithm", String.class));
    }

    @Test
    public void sessionKeyFillsTheAesKey() {
        String[] key = new String[1];
        // Wraps the aqap service: it decrypts encryptKey with the customer private key, which
        // pairs with cafile_tag, keeps the plain key, then hands the request on unchanged.
        DispatchServiceHelper.register("aqap", "aqapService", new Object() {
            public String aqapService(String request) throws GeneralSecurityException {
                Cipher rsa = Cipher.getInstance("RSA");
                rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
                        Base64.getDecoder().decode(keys.getProperty("customerprivatekey")))));
                key[0] = new String(rsa.doFinal(Base64.getDecoder().decode(JSON.parseObject(request).getString("encryptKey"))));
                return new EbgService().aqapService(request);
            }
        });
        try {
            assertEquals("transferPay", send("transferPay").getString("bizType"));
        } finally {
            // Restores the unwrapped service so later tests are not intercepted.
            DispatchServiceHelper.register("aqap", "aqapService", new EbgService());
        }
        // The decrypted session key has 16 characters.
        assertEquals(16, key[0].length());
    }

    @Test
    public void noEnabledConfigIsAnError() {
        DynamicObject config = BusinessDataServiceHelper.loadSingle("bei_serviceconfig", "isenable2", new QFilter[0]);
        // Disabling the only record leaves none with isenable2 set.
        config.set("isenable2", false);
        SaveServiceHelper.save(new DynamicObject[] { config });
        // The handler already fails in its constructor, before any request is built.
        EBBizNCException e = assertThrows(EBBizNCException.class, () -> new RPCRequestHandler(new BankLogService()));
        // assertSame holds because every BeErrorCode returns the one static BE5000 object.
        assertSame(new BeErrorCode().BE5000(), e.getErrorCode());
    }
}
