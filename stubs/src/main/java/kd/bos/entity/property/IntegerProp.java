/* Stand-in for the platform (kd.bos): an integer field. */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return 0;
    }
}
