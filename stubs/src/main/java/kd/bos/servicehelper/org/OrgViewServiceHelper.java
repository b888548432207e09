/* Stand-in for the platform (kd.bos): org views (org structures) from bos_org_structure records in the store. */
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * bos_org_structure records: view (long, the org view id), org (org) and parent (org; empty for the root),
 * one per org of the view.
 */
public class OrgViewServiceHelper {

    /** The orgs of the view with their parent org ids (0 for the root), in record order. */
    public static Map<Long, Long> getParentMap(long viewId) {
        Map<Long, Long> parents = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org,parent",
                new QFilter("view", "=", viewId).toArray())) {
            parents.put(row.getLong("org"), row.getLong("parent"));
        }
        return parents;
    }

    /** The views that hold any of the orgs. */
    public static List<Long> getViewIds(Collection<Long> orgIds) {
        List<Long> viewIds = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "view",
                new QFilter("org", "in", orgIds).toArray())) {
            if (!viewIds.contains(row.getLong("view"))) {
                viewIds.add(row.getLong("view"));
            }
        }
        return viewIds;
    }
}
