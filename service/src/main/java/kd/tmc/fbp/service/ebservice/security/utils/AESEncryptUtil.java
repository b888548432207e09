/*
 * Encrypts a request's data and key in place. setEncrypt must run while encryptKey is still plain
 * text, because setEncryptSKey replaces it with its RSA ciphertext; run the other way round, the
 * data would be encrypted under that ciphertext. aesKey is shared with AESDencryptUtil, so both
 * sides derive the same 16 bytes.
 */
package kd.tmc.fbp.service.ebservice.security.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.tmc.fbp.webapi.ebentity.api.EBServiceRequest;

/**
 * 请求加密：数据用对称密钥AES加密，对称密钥再用银企服务公钥RSA加密
 */
public class AESEncryptUtil {

    /**
     * 用请求的对称密钥加密数据，密文为Base64
     */
    public static void setEncrypt(EBServiceRequest request) throws GeneralSecurityException {
        // The transformation comes from the request, while getAESDecrypt always asks for plain
        // "AES", so the two sides must agree on it.
        Cipher cipher = Cipher.getInstance(request.getEncryptAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(request.getEncryptKey()));
        byte[] data = cipher.doFinal(request.getData().getBytes(StandardCharsets.UTF_8));
        request.setData(Base64.getEncoder().encodeToString(data));
    }

    /**
     * 用银企服务公钥加密对称密钥，密文为Base64
     */
    public static void setEncryptSKey(EBServiceRequest request) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA");
        cipher.init(Cipher.ENCRYPT_MODE, VerifySignUtil.publicKey());
        byte[] key = cipher.doFinal(request.getEncryptKey().getBytes(StandardCharsets.UTF_8));
        request.setEncryptKey(Base64.getEncoder().encodeToString(key));
    }

    /**
     * The key text as UTF-8 bytes, padded with zeros (or cut) to 16 bytes: an AES-128 key.
     */
    static SecretKeySpec aesKey(String key) {
        // Example: "abc" gives 3 bytes followed by 13 zero bytes. A Chinese character takes 3
        // bytes, and anything past byte 16 is ignored.
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }
}
