/*
 * Reverses the request-side encryption on a response in two steps that share state through the
 * response object. getDecryptSkey replaces encryptKey with its plain text, then getAESDecrypt
 * reads that text as the AES key and replaces data. The order is required: getAESDecrypt run first
 * would take the RSA ciphertext as its key.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;

import kd.tmc.fbp.webapi.ebentity.api.EBServiceResponse;

/**
 * 响应解密：先用客户私钥解出对称密钥，再用它AES解密数据
 */
public class AESDencryptUtil {

    /**
     * 用客户私钥解密对称密钥，明文写回encryptKey。The sign algorithm plays no part in it.
     */
    public static void getDecryptSkey(EBServiceResponse response, String signAlgorithm)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA");
        // The customer private key is read again from the enabled config on every call.
        cipher.init(Cipher.DECRYPT_MODE, SignUtil.privateKey());
        byte[] key = cipher.doFinal(Base64.getDecoder().decode(response.getEncryptKey()));
        response.setEncryptKey(new String(key, StandardCharsets.UTF_8));
    }

    /**
     * 用对称密钥解密数据，明文写回data
     */
    public static void getAESDecrypt(EBServiceResponse response) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, AESEncryptUtil.aesKey(response.getEncryptKey()));
        byte[] data = cipher.doFinal(Base64.getDecoder().decode(response.getData()));
        response.setData(new String(data, StandardCharsets.UTF_8));
    }
}
