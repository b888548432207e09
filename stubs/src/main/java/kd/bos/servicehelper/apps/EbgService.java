/* Stand-in for the bank gateway (ebg) app's aqapService, receiptService and noteService services. */
package kd.bos.servicehelper.apps;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Each service takes the JSON of a service request and answers with the JSON of an ApiResult whose data is the
 * service response. Keys: the bei_serviceconfig record whose customerid2 is the request's customerID holds one
 * RSA pair that both ends use, customerprivatekey (PKCS#8, Base64) and cafile_tag (X.509, Base64).
 * The request's signature over its (encrypted) data must verify with the public key and the algorithm it names,
 * SHA256withRSA or SHA1withRSA; otherwise the answer is responseCode "security_error" and nothing else. Then the
 * session key is RSA-decrypted with the private key and the data decrypted with it (its UTF-8 bytes padded to 16:
 * an AES-128 key). The answer {"service", "bizType", "data": the request's data} is encrypted with the same
 * session key, the key RSA-encrypted with the public key, and the encrypted answer signed with the request's
 * algorithm and the private key.
 */
public class EbgService {
    private static final List<String> ALGORITHMS = Arrays.asList("SHA256withRSA", "SHA1withRSA");

    public String aqapService(String request) {
        return answer("aqap", request);
    }

    public String receiptService(String request) {
        return answer("receipt", request);
    }

    public String noteService(String request) {
        return answer("note", request);
    }

    private static String answer(String service, String requestJson) {
        JSONObject request = JSON.parseObject(requestJson);
        DynamicObject config = QueryServiceHelper.queryOne("bei_serviceconfig", "customerprivatekey,cafile_tag",
                new QFilter("customerid2", "=", request.getString("customerID")).toArray());
        JSONObject response = new JSONObject();
        try {
            String algorithm = request.getString("signAlgorithm");
            if (config == null || !ALGORITHMS.contains(algorithm)) {
                throw new SignatureException("unknown customer or sign algorithm");
            }
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(decode(config.getString("customerprivatekey"))));
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(decode(config.getString("cafile_tag"))));
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(publicKey);
            verifier.update(request.getString("data").getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(decode(request.getString("signData")))) {
                throw new SignatureException("bad signature");
            }
            String aes = request.getString("encryptAlgorithm");
            byte[] sessionKey = crypt("RSA", Cipher.DECRYPT_MODE, privateKey, decode(request.getString("encryptKey")));
            Key key = new SecretKeySpec(Arrays.copyOf(sessionKey, 16), "AES");
            String data = new String(crypt(aes, Cipher.DECRYPT_MODE, key, decode(request.getString("data"))),
                    StandardCharsets.UTF_8);

            JSONObject answer = new JSONObject();
            answer.put("service", service);
            answer.put("bizType", request.getString("bizType"));
            answer.put("data", JSON.parse(data));
            String encrypted = encode(crypt(aes, Cipher.ENCRYPT_MODE, key, answer.toJSONString().getBytes(StandardCharsets.UTF_8)));
            Signature signer = Signature.getInstance(algorithm);
            signer.initSign(privateKey);
            signer.update(encrypted.getBytes(StandardCharsets.UTF_8));
            response.put("responseCode", "success");
            response.put("data", encrypted);
            response.put("encryptKey", encode(crypt("RSA", Cipher.ENCRYPT_MODE, publicKey, sessionKey)));
            response.put("signData", encode(signer.sign()));
        } catch (GeneralSecurityException e) {
            response.put("responseCode", "security_error");
            response.put("responseMsg", e.getMessage());
        }
        ApiResult result = new ApiResult();
        result.setData(response);
        return JSON.toJSONString(result);
    }

    private static byte[] crypt(String algorithm, int mode, Key key, byte[] input) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, key);
        return cipher.doFinal(input);
    }

    private static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }

    private static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
