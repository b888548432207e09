/*
 * Two outcomes only; a parsed result without a status holds null instead.
 */
package kd.tmc.fbp.service.ebservice.data;

/**
 * 银企服务结果状态
 */
public enum EBResultStatusCode {
    SUCCESS,
    FAIL
}
