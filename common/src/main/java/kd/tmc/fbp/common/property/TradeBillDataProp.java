package kd.tmc.fbp.common.property;

/**
 * Base of the key-name classes of trade and configuration bills, such as ServiceConfigProp. The
 * subclasses declare the keys that the code reads.
 */
public class TradeBillDataProp {
}
