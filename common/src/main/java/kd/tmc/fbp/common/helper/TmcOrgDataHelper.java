/*
 * Reads organisations for a user and for one organisation view, and turns them into F7 filters, a
 * tree data set and id lists. Every view method starts from OrgViewServiceHelper.getParentMap,
 * which maps each organisation id in the view to its parent id, with roots having parent 0.
 * getOrgDateSet builds one row per organisation and finds each level by walking up that map.
 * getOrgIds and getOrgRootId read its keys and roots, and getAllSubordinateOrgsForCache gathers
 * descendants by scanning it repeatedly. No state is kept between calls, so each method loads the
 * map again.
 */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgViewServiceHelper;
import kd.bos.servicehelper.permission.PermOrgServiceHelper;

/**
 * 组织数据帮助类：用户的授权组织、组织视图（组织架构）的组织树。
 */
public class TmcOrgDataHelper {

    /**
     * 用户有权限的组织id
     * @param permItem 权限项，如查询 47150e89000000ac
     */
    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entity, String permItem) {
        return PermOrgServiceHelper.getAuthorizedOrgIds(userId);
    }

    /** 组织F7过滤：用户有权限的组织 */
    public static QFilter getAuthorizedBankOrgFilter(Long userId, String appId, String entity, String permItem) {
        return new QFilter("id", "in", getAuthorizedBankOrgId(userId, appId, entity, permItem));
    }

    /** 组织视图F7过滤：含用户有权限组织的组织视图 */
    public static QFilter getBankOrgViewQFilter(Long userId, String appId, String entity, String permItem) {
        return new QFilter("id", "in", OrgViewServiceHelper.getViewIds(getAuthorizedBankOrgId(userId, appId, entity, permItem)));
    }

    /**
     * 组织视图的组织树数据集：orgid、rowid（均为组织id）、pid（上级组织id，根为0）、level（根为1）、
     * orgname、isgroupnode（有下级为'1'，否则'0'）、sumlevel（0，明细行）
     */
    public static DataSet getOrgDateSet(Long orgViewId) {
        Map<Long, Long> parents = OrgViewServiceHelper.getParentMap(orgViewId);
        // All names come from one query over every id in the map rather than one query per
        // organisation; an id with no bos_org row gets no entry here.
        Map<Long, String> names = new HashMap<>(parents.size());
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id,name", new QFilter("id", "in", parents.keySet()).toArray())) {
            names.put(org.getLong("id"), org.getString("name"));
        }
        RowMeta meta = new RowMeta(new String[]{"orgid", "rowid", "pid", "level", "orgname", "isgroupnode", "sumlevel"},
                new DataType[]{DataType.LongType, DataType.LongType, DataType.LongType, DataType.IntegerType,
                        DataType.StringType, DataType.StringType, DataType.IntegerType});
        DataSetBuilder builder = Algo.create(TmcOrgDataHelper.class.getName()).createDataSetBuilder(meta);
        for (Map.Entry<Long, Long> org : parents.entrySet()) {
            int level = 1;
            // Counts the ancestors present in the view: each step that finds the current parent as
            // a key adds one and moves up. With A under root R (parent 0) and B under A, B walks
            // A, then R, then stops at 0, giving level 3; R stops at once and keeps 1.
            for (Long pid = org.getValue(); parents.containsKey(pid); pid = parents.get(pid)) {
                level++;
            }
            // containsValue scans all parent ids, so an organisation is a group node exactly when
            // some entry names it as its parent.
            String isGroupNode = parents.containsValue(org.getKey()) ? "1" : "0";
            // orgid and rowid both carry the organisation id; orgname is null when the query
            // returned no row for that id.
            builder.append(new Object[]{org.getKey(), org.getKey(), org.getValue(), level, names.get(org.getKey()), isGroupNode, 0});
        }
        return builder.build();
    }

    /** 组织视图中的全部组织id */
    public static List<Long> getOrgIds(long orgViewId) {
        return new ArrayList<>(OrgViewServiceHelper.getParentMap(orgViewId).keySet());
    }

    /** 组织视图的根组织id；视图没有组织时为null */
    public static String getOrgRootId(long orgViewId) {
        for (Map.Entry<Long, Long> org : OrgViewServiceHelper.getParentMap(orgViewId).entrySet()) {
            // If several entries have parent 0, the first one in the map's iteration order is
            // returned.
            if (org.getValue() == 0L) {
                return String.valueOf(org.getKey());
            }
        }
        return null;
    }

    /**
     * 组织在组织视图中的全部下级组织（逐级）
     * @param includeSelf 是否包含组织本身
     */
    public static List<Long> getAllSubordinateOrgsForCache(Long orgViewId, List<Long> orgIds, boolean includeSelf) {
        Map<Long, Long> parents = OrgViewServiceHelper.getParentMap(orgViewId);
        // result starts as a copy, so the caller's list is left unchanged. The index loop also
        // visits ids appended during the scan, so every level below is reached: for orgIds [A]
        // with B under A and C under B, i=0 adds B, i=1 adds C and i=2 adds nothing. The contains
        // check stops an id being added twice.
        List<Long> result = new ArrayList<>(orgIds);
        for (int i = 0; i < result.size(); i++) {
            for (Map.Entry<Long, Long> org : parents.entrySet()) {
                if (org.getValue().equals(result.get(i)) && !result.contains(org.getKey())) {
                    result.add(org.getKey());
                }
            }
        }
        if (!includeSelf) {
            // The given ids fill the first orgIds.size() positions, so clearing that prefix leaves
            // only the descendants.
            result.subList(0, orgIds.size()).clear();
        }
        return result;
    }
}
