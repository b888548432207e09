/*
 * Adds loginMap to the status and error text of EBResult; loginMap stays null until a setter or
 * JSON parsing fills it.
 */
package kd.tmc.fbp.service.ebservice.data;

import java.util.Map;

/**
 * 获取银企登录列表的结果：登录号到登录名称
 */
public class EBGetLoginListResult extends EBResult {

    private Map<String, String> loginMap;

    public Map<String, String> getLoginMap() {
        return loginMap;
    }

    public void setLoginMap(Map<String, String> loginMap) {
        this.loginMap = loginMap;
    }
}
