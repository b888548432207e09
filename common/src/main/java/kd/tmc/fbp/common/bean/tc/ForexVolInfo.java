package kd.tmc.fbp.common.bean.tc;

import java.io.Serializable;

/**
 * 外汇波动率参数, passed as is to the MD app's market data service and returned by it.
 */
public class ForexVolInfo implements Serializable {
}
