/*
 * Reads one field of the single decision-analysis parameter record, cast to the requested type.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 决策分析参数配置（tda_sysparam，一条记录，字段见TdaSysParamProp）帮助类
 */
public class SysParamHelper {

    /**
     * 参数值；未配置参数记录时取字段默认值（布尔为false，数值为0）
     * @param key 参数标识，TdaSysParamProp中的常量
     * @param type 值类型
     */
    public static <T> T getSysParamValue(String key, Class<T> type) {
        DynamicObject param = TmcDataServiceHelper.loadSingle("tda_sysparam", key, new QFilter[0]);
        // With no stored record, a new unsaved object supplies the field's default value.
        if (param == null) {
            param = TmcDataServiceHelper.newDynamicObject("tda_sysparam");
        }
        // type.cast throws ClassCastException if the stored value is of a different type.
        return type.cast(param.get(key));
    }
}
