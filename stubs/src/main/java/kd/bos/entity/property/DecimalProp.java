/* Stand-in for the platform (kd.bos): a decimal field. */
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    @Override
    public Object getDefaultValue() {
        return BigDecimal.ZERO;
    }
}
