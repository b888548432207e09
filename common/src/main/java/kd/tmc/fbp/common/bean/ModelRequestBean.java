/*
 * Wraps a list of balance beans in one serializable object; the list is stored and returned by
 * reference and is null until set.
 */
package kd.tmc.fbp.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 批量余额查询请求，also returned with each bean filled in.
 */
public class ModelRequestBean implements Serializable {

    private List<BizBalanceModelBean> bizBeans;

    public List<BizBalanceModelBean> getBizBeans() {
        return bizBeans;
    }

    public void setBizBeans(List<BizBalanceModelBean> bizBeans) {
        this.bizBeans = bizBeans;
    }
}
