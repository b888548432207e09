/*
 * Checks a response signature against the service public key read from the enabled config.
 * verifyRequest returns false when the signature does not match, and it throws on malformed Base64
 * or an unusable key. It must run before AESDencryptUtil.getAESDecrypt replaces data with the
 * plain text.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

/**
 * 验证响应签名：用银企服务公钥按给定的签名算法验证加密后数据的签名
 */
public class VerifySignUtil {

    public static boolean verifyRequest(EBServiceResponse response, String signAlgorithm)
            throws GeneralSecurityException {
        Signature signature = Signature.getInstance(signAlgorithm);
        signature.initVerify(publicKey());
        // Covers data exactly as received, which is still the Base64 ciphertext.
        signature.update(response.getData().getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.getDecoder().decode(response.getSignData()));
    }

    /**
     * 银企服务公钥：启用的银企API对接配置的cafile_tag，X.509编码的RSA公钥（Base64）
     */
    static PublicKey publicKey() throws GeneralSecurityException {
        byte[] key = Base64.getDecoder().decode(SignUtil.configValue("cafile_tag"));
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
    }
}
