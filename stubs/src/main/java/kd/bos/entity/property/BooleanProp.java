/* Stand-in for the platform (kd.bos): a check box field. */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return Boolean.FALSE;
    }
}
