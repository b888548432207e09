/* Stand-in for the platform (kd.bos): a long integer field (ids). */
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return 0L;
    }
}
