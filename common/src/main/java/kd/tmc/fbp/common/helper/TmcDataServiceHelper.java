/*
 * Forwards loads, cached loads, counts and existence checks to the platform data services, so
 * callers reach them through one class. Plain loads read the database, the FromCache variants go
 * through the platform cache, and newDynamicObject builds an unsaved object of the entity that
 * must be saved separately.
 */
package kd.tmc.fbp.common.helper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据读取帮助类：平台数据服务的统一入口。
 * load returns an empty array when nothing matches; loadSingle with filters and every
 * loadSingleFromCache return null when nothing matches; loadSingle by primary key needs the record.
 */
public class TmcDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectProps, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entity, selectProps, filters);
    }

    /**
     * orderBy is a platform order string such as "snapdate desc", which is what SnapDataHelper
     * passes.
     */
    public static DynamicObject[] load(String entity, String selectProps, QFilter[] filters, String orderBy) {
        return BusinessDataServiceHelper.load(entity, selectProps, filters, orderBy);
    }

    /** 按条件加载第一条，无数据返回null */
    public static DynamicObject loadSingle(String entity, String selectProps, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(entity, selectProps, filters);
    }

    /** 按条件加载第一条（全部字段），无数据返回null */
    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        // A null property list asks the platform for all fields.
        return BusinessDataServiceHelper.loadSingle(entity, null, filters);
    }

    /** 按主键加载（全部字段），数据不存在时抛出异常 */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    /** 按主键加载指定字段，数据不存在时抛出异常 */
    public static DynamicObject loadSingle(Object pk, String entity, String selectProps) {
        return BusinessDataServiceHelper.loadSingle(pk, entity, selectProps);
    }

    /** 按主键从缓存加载，不存在返回null */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProps) {
        return BusinessDataServiceHelper.loadSingleFromCache(pk, entity, selectProps);
    }

    /** 按条件从缓存加载第一条，无数据返回null */
    public static DynamicObject loadSingleFromCache(String entity, String selectProps, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entity, selectProps, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingleFromCache(entity, filters);
    }

    /** 按条件从缓存加载，主键为key */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProps, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache(entity, selectProps, filters);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return BusinessDataServiceHelper.newDynamicObject(entity);
    }

    /** 满足条件的数据条数 */
    public static int count(String entity, QFilter[] filters) {
        // Counts by loading the id of every matching record, so the cost grows with the number of
        // matches.
        return BusinessDataServiceHelper.load(entity, "id", filters).length;
    }

    public static boolean exists(Object pk, String entity) {
        // The argument order is swapped here, because QueryServiceHelper takes the entity first.
        return QueryServiceHelper.exists(entity, pk);
    }
}
