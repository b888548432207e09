/* Stand-in for the platform (kd.bos): an amount field. */
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
    private static final long serialVersionUID = 1L;
}
