/* Stand-in for the platform (kd.bos): a reference to another bill. */
package kd.bos.entity.property;

public class RefBillProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
