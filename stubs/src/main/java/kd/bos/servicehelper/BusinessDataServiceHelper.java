/* Stand-in for the platform (kd.bos): loads whole entity objects from the stand-in store. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.EntityStore;
import kd.bos.orm.ObjectQuery;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return ObjectQuery.load(entityName, selectProperties, filters, orderBy, -1).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject obj = EntityStore.load(entityName, pk);
        if (obj == null) {
            throw new kd.bos.exception.KDBizException("数据不存在: " + entityName + " " + pk);
        }
        return obj;
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        DynamicObject[] objs = load(entityName, selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
        if (objs.length == 0) {
            throw new kd.bos.exception.KDBizException("数据不存在: " + entityName + " " + pk);
        }
        return objs[0];
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, selectProperties, filters);
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return EntityStore.load(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        DynamicObject[] objs = load(entityName, selectProperties, new QFilter[]{new QFilter("id", "=", pk)});
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> objs = ObjectQuery.load(entityName, selectProperties, filters, null, -1);
        return ObjectQuery.byId(objs);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }
}
