/* Stand-in for the platform (kd.bos): a field holding a plain value. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty implements ISimpleProperty {
    private static final long serialVersionUID = 1L;
}
