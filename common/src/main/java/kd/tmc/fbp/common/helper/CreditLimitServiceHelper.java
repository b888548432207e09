/*
 * Finds the credit usage bill created for a business bill by matching both its source bill id and
 * its source bill type.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 授信额度帮助类
 */
public class CreditLimitServiceHelper {

    /**
     * 业务单据的授信额度占用单（cfm_credituse，来源单据id为srcbillid、来源单据类型为srcbilltype），含占用比例creditratio；没有时返回null
     */
    public static DynamicObject getCreditUseBill(Long bizBillId, String formId) {
        QFilter filter = new QFilter("srcbillid", "=", bizBillId).and("srcbilltype", "=", formId);
        // All fields are loaded; if several usage bills match, only the first is returned.
        return TmcDataServiceHelper.loadSingle("cfm_credituse", filter.toArray());
    }
}
