/*
 * Fills the debt-responsibility org column fgdebtorg on guarantee use headers from the bills they
 * came from. For each header, dataUpgrade resolves the source bill type to an entity and picks
 * which org property to read. It then loads that one field of the source bill by id and updates
 * the header when the value is non-empty. syncData reports the count of updated headers plus one.
 * getEntryMap collects, for a list of ids, the fids that have rows in the re-guarantee quota entry
 * table.
 */
package kd.tmc.fbp.business.opservice.init;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.ProductTypeEnum;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.init.ITmcSyncData;
import kd.tmc.fbp.common.init.SyncDataResult;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @description: <使用单表头增加债务责任组织>
 *
 */

public class GuaranteeUseUpgradeService implements ITmcSyncData {
    private static final Log logger = LogFactory.getLog(GuaranteeUseUpgradeService.class);

    @Override
    public SyncDataResult syncData() {
        SyncDataResult result = new SyncDataResult();
        result.setBeginDate(new Date());
        logger.info("start upgrade guaranteeuse type and value");

        try {
            // A run that updates nothing still reports 1, and an empty table makes dataUpgrade
            // return 0.
            result.setSuccessCount(dataUpgrade("t_gm_guaranteeuse") +1);
        } catch (Exception e) {
            result.setResult(e.getMessage());
            logger.info(e.getMessage());
        }
        result.setEndDate(new Date());
        logger.info("end upgrade guaranteeuse type and value");
        return result;
    }

    private int dataUpgrade(String tableName) {
        String querySql = "select fid, fgsrcbilltype, fgsrcbillid from " + tableName;
        DataSet guaranteeUseData = DB.queryDataSet("GuaranteeUseUpgradeService", DBRouteConst.TMC, querySql);
        if (guaranteeUseData.isEmpty()) {
            guaranteeUseData.close();
            return 0;
        }
        int updatedCount = 0;

        List<String> upgradeIds = new ArrayList<>();
        for (Row guaranteeUseDatum : guaranteeUseData.copy()) {
            String formId = guaranteeUseDatum.getString("fgsrcbilltype");
            // A header with no source bill type cannot be resolved to an entity, so it is left
            // unchanged.
            if (EmptyUtil.isEmpty(formId)){
                continue;
            }
            String entityName = formId;
            // A form id known to ProductTypeEnum maps to that entry's entity name; any other form
            // id is used directly as the entity name.
            ProductTypeEnum productTypeEnum = ProductTypeEnum.getEnumByFormId(formId);
            if (productTypeEnum != null) {
                entityName = productTypeEnum.getEntity();
            }
            // ifm贷款合同使用cfm贷款合同实体查询
            if ("ifm_loancontractbill".equals(formId)) {
                entityName = "cfm_loancontractbill";
            }
            Long pkValue = guaranteeUseDatum.getLong("fgsrcbillid");
            // The helper names the entity's debtor property; when it returns null, the bill's org
            // property is read instead.
            String orgPropName = GuaranteeUseHelper.getBizPropName(entityName, "debtor");
            if (orgPropName == null) {
                orgPropName = "org";
            }
            DynamicObject srcBill;
            try {
                QFilter pkFilter = new QFilter("id", "=", pkValue);
                srcBill = QueryServiceHelper.queryOne(entityName, orgPropName, pkFilter.toArray());
                // A missing source bill or an empty org leaves the header unchanged and uncounted.
                if (EmptyUtil.isEmpty(srcBill) || EmptyUtil.isEmpty(srcBill.getLong(orgPropName))){
                   continue;
                }
                String updateSql = "update " + tableName + " set fgdebtorg = ? where fid = ?";
                Object[] params = {srcBill.getLong(orgPropName), guaranteeUseDatum.getLong("fid")};
                upgradeIds.add( guaranteeUseDatum.getString("fid"));
                DB.execute(DBRouteConst.TMC, updateSql, params);
                updatedCount++;
            }  catch (Exception e){
                logger.info("query exception:{}", e.getMessage() );
            }

        }
        guaranteeUseData.close();
        logger.info("upgrade upgradeIds:{}", String.join(",", upgradeIds));
        return updatedCount;
    }

    /**
     * 根据id查询有数据的担保分录id
     *
     * @param ids 担保id集合
     * @return Set<Long>
     * @Description <查询有数据的担保分录id>
     */
    private Set<Long> getEntryMap(List<Long> ids) {
        // The ids are comma-joined into the IN list; for example, 7 and 8 give "fid in (7,8)". No
        // matching rows yields an empty set.
        String querySql = "select fid from t_gm_reguaquota_entry where fid in (%s)";
        StringJoiner sj = new StringJoiner(",");
        ids.forEach(v -> sj.add(v.toString()));
        DataSet entryDataSet = DB.queryDataSet("getEntryMap", DBRouteConst.TMC, String.format(querySql, sj.toString()));
        Set<Long> fidSet = new HashSet<>();
        if (EmptyUtil.isEmpty(entryDataSet)) {
            return fidSet;
        }
        for (Row row : entryDataSet) {
            Long fid = row.getLong("fid");
            fidSet.add(fid);
        }
        entryDataSet.close();
        return fidSet;
    }
}
