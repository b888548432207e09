/* Stand-in for the platform (kd.bos): a text field. */
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return "";
    }
}
