/* Stand-in for the platform (kd.bos): deletes objects from the stand-in store. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.ObjectQuery;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : ObjectQuery.load(entityName, "id", filters, null, -1)) {
            if (EntityStore.delete(entityName, obj.getPkValue())) {
                count++;
            }
        }
        return count;
    }

    public static int delete(IDataEntityType type, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            if (EntityStore.delete(type.getName(), pk)) {
                count++;
            }
        }
        return count;
    }
}
