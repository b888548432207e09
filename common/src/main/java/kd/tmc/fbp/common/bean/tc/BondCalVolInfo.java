package kd.tmc.fbp.common.bean.tc;

import java.io.Serializable;

/**
 * 债券波动率计算参数, passed as is to the MD app's market data service and returned by it.
 */
public class BondCalVolInfo implements Serializable {
}
