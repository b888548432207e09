/*
 * Pairs each constant with the JDK signature algorithm name it stands for.
 */
package kd.tmc.fbp.service.ebservice.enums;

/**
 * 签名算法，值为JDK签名算法名
 */
public enum AlgorithmEnum {
    SHA256withRSA("SHA256withRSA"),
    /**
     * The name reads SHA1withRAS but getAlgorithm gives SHA1withRSA, so pass getAlgorithm, not
     * name(), to the JDK.
     */
    SHA1withRAS("SHA1withRSA");

    private final String algorithm;

    AlgorithmEnum(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
