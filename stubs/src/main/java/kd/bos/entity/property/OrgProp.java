/* Stand-in for the platform (kd.bos): a reference to an organisation (bos_org). */
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    private static final long serialVersionUID = 1L;
}
