package kd.tmc.fbp.service.ebservice.http;

import kd.tmc.fbp.webapi.ebentity.EBRequest;

/**
 * 银企请求处理
 */
public interface IEBRequestHandler {

    /**
     * 发送请求，返回响应报文
     */
    String executeEBRequest(EBRequest request, String serverUrl, int timeout);

    /**
     * 获取客户ID
     */
    String getCustomerId();
}
