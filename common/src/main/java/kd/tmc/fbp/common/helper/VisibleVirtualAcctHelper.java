/*
 * Builds query filters that leave out virtual bank accounts and virtual banks by their isvirtual
 * flag. Each call returns a new QFilter, so a caller can combine it with other filters without
 * affecting other callers.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.orm.query.QFilter;

/**
 * 虚拟户过滤帮助类：银行账户（bd_accountbanks）和银行（bd_finorginfo）以布尔字段isvirtual标识虚拟户、虚拟行。
 */
public class VisibleVirtualAcctHelper {

    /** 银行账户排除虚拟户 */
    public static QFilter notVirtualAcctQf() {
        return new QFilter("isvirtual", "=", false);
    }

    /** 银行排除虚拟行 */
    public static QFilter notVirtualBankQf() {
        return new QFilter("isvirtual", "=", false);
    }

    /** 单据列表排除银行账户（accountbank）为虚拟户的单据，没有银行账户的单据保留 */
    public static QFilter notVirtualAcctToBillQf() {
        // The null test is joined with or, so a bill with no bank account passes as well as one
        // whose account is not virtual.
        return QFilter.isNull("accountbank").or("accountbank.isvirtual", "=", false);
    }
}
