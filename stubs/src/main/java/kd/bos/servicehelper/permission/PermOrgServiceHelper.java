/* Stand-in for the platform (kd.bos): the orgs a user is authorized for, from perm_userorg records in the store. */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * perm_userorg records: user (bos_user) and org (org), one per authorized org. The stand-in grants per user;
 * apps, forms and permission items are not told apart.
 */
public class PermOrgServiceHelper {

    public static List<Long> getAuthorizedOrgIds(long userId) {
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("perm_userorg", "org", new QFilter("user", "=", userId).toArray())) {
            if (!orgIds.contains(row.getLong("org"))) {
                orgIds.add(row.getLong("org"));
            }
        }
        return orgIds;
    }
}
