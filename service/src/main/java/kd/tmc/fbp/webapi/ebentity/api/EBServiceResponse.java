/*
 * A response envelope that AESDencryptUtil rewrites in place. encryptKey holds the RSA-encrypted
 * key until getDecryptSkey runs, and data holds the Base64 ciphertext until getAESDecrypt runs.
 * signData is the Base64 signature that VerifySignUtil checks against the encrypted data. version
 * can be set but has no getter.
 */
package kd.tmc.fbp.webapi.ebentity.api;

/**
 * 银企服务响应报文。responseCode is "success" or an error code such as "security_error".
 */
public class EBServiceResponse {

    private String responseCode;
    private String responseMsg;
    private String data;
    private String signData;
    private String encryptKey;
    private String version;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
