package kd.tmc.fbp.common.property;

/**
 * Base of the key-name classes of this app's bills, such as SuretyBillProp. The subclasses declare
 * the keys that the code reads.
 */
public class TmcBillDataProp {
}
