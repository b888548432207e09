package kd.tmc.fbp.common.bean.tc;

import java.io.Serializable;

/**
 * 收益率曲线参数, passed as is to the MD app's market data service and returned by it.
 */
public class YieldCurveInfo implements Serializable {
}
