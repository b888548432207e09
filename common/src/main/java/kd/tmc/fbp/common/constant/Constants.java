/*
 * Shared BigDecimal constants; both are immutable instances, so callers can share them freely.
 */
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

/**
 * 通用常量
 */
public class Constants {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    /**
     * 百分比换算用的100
     */
    public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);
}
