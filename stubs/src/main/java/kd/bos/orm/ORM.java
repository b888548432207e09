/* Stand-in for the platform (kd.bos): the ORM entry; turns a data set into plain objects. */
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.FieldProp;

public class ORM {
    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /** One plain object per remaining row, with one property per field of the data set; reads the set. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        DynamicObjectType type = new DynamicObjectType("dataset");
        String[] names = ds.getRowMeta().getFieldNames();
        for (String name : names) {
            FieldProp p = new FieldProp();
            p.setName(name);
            type.addProperty(p);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Row row : ds) {
            DynamicObject obj = new DynamicObject(type);
            for (String name : names) {
                obj.getValues().put(name, row.get(name));
            }
            result.add(obj);
        }
        return result;
    }
}
