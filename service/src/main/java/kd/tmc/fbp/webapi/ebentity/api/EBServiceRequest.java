/*
 * A mutable envelope that the security utilities rewrite in place, so what data and encryptKey
 * hold depends on which steps have run. data is plain text until setEncrypt turns it into Base64
 * ciphertext. encryptKey is the plain AES key text until setEncryptSKey replaces it with its RSA
 * ciphertext.
 */
package kd.tmc.fbp.webapi.ebentity.api;

/**
 * 银企服务请求报文：加密的数据、加密的对称密钥和签名
 */
public class EBServiceRequest {

    private String bizType;
    private String customerID;
    private long timestamp;
    /**
     * The JDK signature name read by SignUtil.signRequest, such as an AlgorithmEnum value.
     */
    private String signAlgorithm;
    private String data;
    /**
     * The Cipher transformation passed to Cipher.getInstance by setEncrypt.
     */
    private String encryptAlgorithm;
    private String encryptKey;
    private String version;
    /**
     * The Base64 signature over the encrypted data.
     */
    private String signData;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getCustomerID() {
        return customerID;
    }

    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignAlgorithm() {
        return signAlgorithm;
    }

    public void setSignAlgorithm(String signAlgorithm) {
        this.signAlgorithm = signAlgorithm;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getEncryptAlgorithm() {
        return encryptAlgorithm;
    }

    public void setEncryptAlgorithm(String encryptAlgorithm) {
        this.encryptAlgorithm = encryptAlgorithm;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }
}
