/*
 * Builds the query filters that link business bills to their margin bills, choosing the linking
 * field by the bill's entity, and checks whether a margin release bill was made from a given bill.
 */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 保证金帮助类：业务单据与保证金单据（担保单、追加单、释放单）的关联条件。
 * A credit limit is linked through entry_credit.creditbillid; any other bill through
 * entry.debtbillid together with entry.debttype equal to its entity name.
 */
public class SuretyHelper {

    private static final String CREDITLIMIT = "cfm_creditlimit";

    /**
     * 业务单据关联的保证金单据过滤条件（不限单据状态），用于fbd_suretybill、fbd_surety_append、fbd_suretyreleasebill
     */
    public static QFilter getSuretyEntryFilterWithSave(Long bizBillId, String entity) {
        // A credit limit links through its own entry field with no type check; every other entity
        // also needs the entry's debt type to equal the entity name.
        if (CREDITLIMIT.equals(entity)) {
            return new QFilter("entry_credit.creditbillid", "=", bizBillId);
        }
        return new QFilter("entry.debtbillid", "=", bizBillId).and("entry.debttype", "=", entity);
    }

    /**
     * 多个业务单据关联的保证金单据过滤条件
     */
    public static QFilter getBatchSuretyEntryFilter(List<Long> bizBillIds, String entity) {
        if (CREDITLIMIT.equals(entity)) {
            return new QFilter("entry_credit.creditbillid", "in", bizBillIds);
        }
        return new QFilter("entry.debtbillid", "in", bizBillIds).and("entry.debttype", "=", entity);
    }

    /**
     * 单据是否已做保证金抵扣：存在以它为来源（sourcebillid、sourcebilltype）的保证金释放单
     */
    public static boolean alreadySuretyRepay(Long bizBillId, String entity) {
        // Only existence is checked, whatever the release bill's status.
        QFilter filter = new QFilter("sourcebillid", "=", bizBillId).and("sourcebilltype", "=", entity);
        return QueryServiceHelper.exists("fbd_suretyreleasebill", filter.toArray());
    }
}
