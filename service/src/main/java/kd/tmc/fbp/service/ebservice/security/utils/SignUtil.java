/*
 * Signs requests with the customer private key and supplies key material to the other security
 * utilities. privateKey and configValue read bei_serviceconfig through the cache on each call.
 * AESDencryptUtil and VerifySignUtil call them too, so every key they use comes from the record
 * that has isenable2 set.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;

/**
 * 请求签名：用客户私钥按请求的签名算法对加密后的数据签名
 */
public class SignUtil {

    /**
     * Signs the already encrypted data; the result is Base64 text.
     */
    public static String signRequest(EBServiceRequest request) throws GeneralSecurityException {
        // The name comes from the request, for example SHA256withRSA from AlgorithmEnum; an
        // unknown name throws NoSuchAlgorithmException.
        Signature signature = Signature.getInstance(request.getSignAlgorithm());
        signature.initSign(privateKey());
        // The signed bytes are the Base64 ciphertext text, so signing must follow setEncrypt;
        // signing earlier would cover the plain data.
        signature.update(request.getData().getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * 客户私钥：启用的银企API对接配置的customerprivatekey，PKCS#8编码的RSA私钥（Base64）
     */
    static PrivateKey privateKey() throws GeneralSecurityException {
        byte[] key = Base64.getDecoder().decode(configValue("customerprivatekey"));
        // A malformed key text throws, either IllegalArgumentException from Base64 or
        // InvalidKeySpecException from KeyFactory.
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
    }

    /**
     * A field of the enabled bei_serviceconfig record, the one the request handler checks for.
     */
    static String configValue(String field) {
        QFilter filter = new QFilter("isenable2", "=", Boolean.TRUE);
        return TmcDataServiceHelper.loadSingleFromCache("bei_serviceconfig", field, new QFilter[] { filter })
                .getString(field);
    }
}
