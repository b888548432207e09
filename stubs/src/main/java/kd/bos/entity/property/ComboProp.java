/* Stand-in for the platform (kd.bos): a drop-down field holding the chosen item's value. */
package kd.bos.entity.property;

public class ComboProp extends TextProp {
    private static final long serialVersionUID = 1L;
}
