package kd.tmc.fbp.common.bean.tc;

import java.io.Serializable;

/**
 * 定价规则信息, exchanged with the MD app's market data service. err is non-empty when the
 * service failed.
 */
public class PriceRuleInfo implements Serializable {

    private String err;

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
