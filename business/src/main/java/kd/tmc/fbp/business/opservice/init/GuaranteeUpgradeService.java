/*
 * Moves the single guarantor and guaranteed-party fields on the guarantee apply and guarantee
 * contract headers into first rows of the guarantee entry and guaranteed entry tables. syncData
 * runs dataUpgrade on the apply table, then on the contract table. dataUpgrade reads every header,
 * asks getEntryMap which headers already own entry rows, and inserts rows only for the others. A
 * header that already has an entry row gets no new one.
 */
package kd.tmc.fbp.business.opservice.init;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.init.ITmcSyncData;
import kd.tmc.fbp.common.init.SyncDataResult;
import kd.tmc.fbp.common.util.EmptyUtil;

public class GuaranteeUpgradeService implements ITmcSyncData {
    private static final Log logger = LogFactory.getLog(GuaranteeUpgradeService.class);

    @Override
    public SyncDataResult syncData() {
        SyncDataResult result = new SyncDataResult();
        result.setBeginDate(new Date());
        logger.info("start upgrade guarantee type and value");

        try {
            dataUpgrade("t_gm_guaranteeapply");
            dataUpgrade("t_gm_guarcontract");
            // Reached only if both tables finish without an exception, so this is 1 for the whole
            // run, not a row count. An exception in the apply table also skips the contract table.
            result.setSuccessCount(1);
        } catch (Exception e) {
            result.setResult(e.getMessage());
            logger.info(e.getMessage());
        }
        result.setEndDate(new Date());
        logger.info("end upgrade guarantee type and value");
        return result;
    }

    private void dataUpgrade(String tableName) {
        String applyQuerySql = "select fid, fguaranteetype, fguaranteeorgid, fguaranteeorgtext, freguaranteetype, fguaranteedorgid, fguaranteedorgtext, famount from " + tableName;
        DataSet guaranteeData = DB.queryDataSet("GuaranteeUpgradeService", DBRouteConst.TMC, applyQuerySql);
        // Returning here means getEntryMap is never handed an empty id list, which would build an
        // IN clause with nothing in it.
        if (guaranteeData.isEmpty()) {
            guaranteeData.close();
            return;
        }
        //查询担保分录已存在
        List<Long> existIds = new ArrayList<>();
        // The rows are walked three times, each time through copy(), so both insert passes can
        // still read every row after the ids are collected.
        for (Row guaranteeDatum : guaranteeData.copy()) {
            existIds.add(guaranteeDatum.getLong("fid"));
        }
        logger.info("existIds:{}", existIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
        String querySql = "select fid from t_gm_guarantee_entry where fid in (%s)";
        //担保方已存在
        Set<Long> fidEntrySet = getEntryMap(existIds, querySql);
        String insertSql = "insert into t_gm_guarantee_entry(fid, fentryid, fseq, fguaranteetype, fguaranteeorgid, fguaranteeorgtext, fgratio, fgamount) values (?, ?, ?, ?, ?, ?, ?, ?)";
        // One new id per header that lacks a guarantor entry. For example, 5 headers of which 2
        // already have entries give 3 ids, used in row order through i.
        long[] entryIds = DB.genLongIds("t_gm_guarantee_entry", existIds.size() - fidEntrySet.size());
        int i = 0;
        List<String> upgradeIds = new ArrayList<>();
        for (Row guaranteeDatum : guaranteeData.copy()) {

            if (fidEntrySet.contains(guaranteeDatum.getLong("fid"))) {
                //担保分录已存在不需要升级
                continue;
            }

            // Each migrated header gets one entry with sequence 1, ratio 100 and the whole header
            // amount.
            Object[] params = {guaranteeDatum.getLong("fid"), entryIds[i], 1, guaranteeDatum.getString("fguaranteetype"), guaranteeDatum.getLong("fguaranteeorgid"), guaranteeDatum.getString("fguaranteeorgtext"), 100, guaranteeDatum.getBigDecimal("famount")};
            upgradeIds.add( guaranteeDatum.getString("fid"));
            DB.execute(DBRouteConst.TMC, insertSql, params);
            i++;
        }

        querySql = "select fid from t_gm_guaranteed_entry where fid in (%s)";
        //被担保方已存在
        fidEntrySet = getEntryMap(existIds, querySql);
        insertSql = "insert into t_gm_guaranteed_entry(fid, fentryid, fseq, freguaranteetype, fguaranteedorgid, fguaranteedorgtext, fgratio, fgamount) values (?, ?, ?, ?, ?, ?, ?, ?)";
        entryIds = DB.genLongIds("t_gm_guaranteed_entry", existIds.size() - fidEntrySet.size());
        i = 0;
        for (Row guaranteedDatum : guaranteeData.copy()) {
            if (fidEntrySet.contains(guaranteedDatum.getLong("fid"))) {
                //被担保分录已存在不需要升级
                continue;
            }
            Object[] params = {guaranteedDatum.getLong("fid"), entryIds[i], 1, guaranteedDatum.getString("freguaranteetype"), guaranteedDatum.getLong("fguaranteedorgid"), guaranteedDatum.getString("fguaranteedorgtext"), 100, guaranteedDatum.getBigDecimal("famount")};
            // Fids from both passes go into upgradeIds, so a header upgraded twice appears twice
            // in the log.
            upgradeIds.add( guaranteedDatum.getString("fid"));
            DB.execute(DBRouteConst.TMC, insertSql, params);
            i++;
        }
        guaranteeData.close();
        logger.info("upgrade upgradeIds:{}", String.join(",", upgradeIds));
    }

    /**
     * 根据id查询有数据的担保分录id
     *
     * @param ids 担保id集合
     * @return Set<Long>
     * @Description <查询有数据的担保分录id>
     */
    private Set<Long> getEntryMap(List<Long> ids, String querySql) {
        // The ids are comma-joined into the %s of querySql; for example, 11 and 12 give "fid in
        // (11,12)".
        StringJoiner sj = new StringJoiner(",");
        ids.forEach(v -> sj.add(v.toString()));
        DataSet entryDataSet = DB.queryDataSet("getEntryMap", DBRouteConst.TMC, String.format(querySql, sj.toString()));
        Set<Long> fidSet = new HashSet<>();
        // With no matching rows the set is empty, and every header is treated as needing an entry.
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
