/*
 * Keeps a numbered history of snapshots of a business bill in the fcs_changehistory entity, and
 * highlights on a form what changed between two versions of a bill. addChangeHistory first clears
 * the latest-version flag on the bill's existing rows with direct SQL, then saves a new row
 * holding the serialized, gzip-compressed bill, a sequence number and a version string.
 * deserializeBillInfo reverses that encoding for every reader. genDelChangeHistory undoes the
 * newest step by deleting that row and moving the flag back to the previous sequence number, so
 * the flag follows the newest row as long as history changes only through these two methods. The
 * show methods compare two bills field by field and mark differing header fields or grid cells.
 */
package kd.tmc.fbp.common.helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.report.CellStyle;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.metadata.util.GzipUtils;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/* 单据变更历史帮助类
 */
public class BillChangeHistoryHelper {

    public static final String CHANGE_HISTORY_ENTITY = "fcs_changehistory";
    /**
     * Field list used by every load in this class; deserializeBillInfo needs billinfo_tag from it,
     * and getNextChangeHistory needs seqnumber, lastversion, bizid and bizentity.
     */
    private static final String CHANGE_HISTORY_PROPS = "id, bizid, bizentity, billinfo_tag,creator, createtime, seqnumber, lastversion, applyentity, applyid, applybillno, reason, version, applycreate";
    /**
     * Translucent background that buildCellStyle gives to each changed grid cell.
     */
    private static final String COLOR_THEMECOLOR = "rgba(85, 130, 243, .2)";

    /**
     * 比较新旧单据 将差异字段提示修改
     * @param lastBill 最新单据
     * @param nextBill 旧单据
     */
    public static void showChangePropForFormView(DynamicObject lastBill, DynamicObject nextBill, IFormView formView) {
        // Both bills are flattened to property maps so that entriesDiffering can report the keys
        // whose values differ; each such key gets a modify tip, and nothing is shown when the maps
        // match.
        Map<String, Object> lastDataMap = DynamicObjectCompareHelper.dynamicObj2Map(lastBill);
        Map<String, Object> nextDataMap = DynamicObjectCompareHelper.dynamicObj2Map(nextBill);
        Map<String, List<Object>> entriesDiffering = DynamicObjectCompareHelper.entriesDiffering(lastDataMap, nextDataMap);
        if (CollectionUtils.isEmpty(entriesDiffering)) return;

        for (Map.Entry<String, List<Object>> entry : entriesDiffering.entrySet()) {
            TmcViewInputHelper.showModifyTip(formView, entry.getKey(), ResManager.loadKDString("字段有修改", "BillChangeHistoryHelper_1", "tmc-fbp-formplugin"));
        }
    }

    /**
     * 比较新旧单据分录 将每行分录字段差异字段表格
     * @param lastBill  最新单据
     * @param nextBill  旧单据
     * @param entryName 分录标识
     * @param entryKey  分录key
     * @param formView  前端视图对象
     */
    public static boolean showChangePropForEntryGrid(DynamicObject lastBill, DynamicObject nextBill, String entryName, String entryKey, IFormView formView) {
        boolean isModify = false;
        EntryGrid entryGrid = (EntryGrid) formView.getControl(entryName);//分录
        DynamicObjectCollection lastEntitys = lastBill.getDynamicObjectCollection(entryName);//最新分录数据
        DynamicObjectCollection nextEntitys = nextBill.getDynamicObjectCollection(entryName);//旧分录数据
        // Old rows are indexed by their entryKey value so each new row can find its counterpart
        // whatever its position; when rows share a key, only the last one is kept. The index is
        // built only when the latest collection has rows, since otherwise the loop below never
        // runs.
        Map<Object, Map<String, Object>> nextRecord = new HashMap<>(nextEntitys.size());
        //将旧分录每行以key,map格式存储
        if (lastEntitys.size() > 0) {
            for (DynamicObject nextEntity : nextEntitys) {
                Map<String, Object> nextObjMap = DynamicObjectCompareHelper.dynamicObj2Map(nextEntity, true);
                nextRecord.put(nextObjMap.get(entryKey), nextObjMap);
            }
        }
        //遍历最新分录每行
        for (int row = 0, size = lastEntitys.size(); row < size; row++) {
            DynamicObject entry = lastEntitys.get(row);
            Map<String, Object> lastObjMap = DynamicObjectCompareHelper.dynamicObj2Map(entry, true);
            // With no old rows there is nothing to compare against, so the method returns false on
            // the first iteration without marking anything.
            if (nextRecord.isEmpty()) return isModify;//无旧分录数据

            Map<String, Object> nextObjMap = nextRecord.get(lastObjMap.get(entryKey));//根据entryKey获取同一组分录
            // A row whose key is absent from the old data counts as added: every column of that
            // row is highlighted and the method returns true at once, so rows after it are not
            // compared.
            if (null == nextObjMap) {//新增分录行 列全标记
                List<CellStyle> cellStyles = new ArrayList<>(16);
                for (Map.Entry<String, Object> lastEntry : lastObjMap.entrySet()) {
                    cellStyles.add(buildCellStyle(lastEntry.getKey(), row));
                }
                isModify = true;
                entryGrid.setCellStyle(cellStyles);
                return isModify;
            }

            // Only the differing fields of a matched row are highlighted, and isModify becomes
            // true as soon as any row has at least one difference.
            Map<String, List<Object>> entriesDiffering = DynamicObjectCompareHelper.entriesDiffering(lastObjMap, nextObjMap);//比较新旧分录 返回差异字段map
            if (!CollectionUtils.isEmpty(entriesDiffering)) {
                List<CellStyle> cellStyles = new ArrayList<>(16);
                for (Map.Entry<String, List<Object>> diffEntry : entriesDiffering.entrySet()) {
                    cellStyles.add(buildCellStyle(diffEntry.getKey(), row));
                    isModify = true;
                }
                entryGrid.setCellStyle(cellStyles);
            }
        }
        return isModify;
    }

    /**
     * @param applyId 业务申请单ID
     * @param applyentity 申请单类型
     * @param applybillno 业务申请单号
     * @param applyReason 变更原因
     * @param versionPrefix 版本前缀
     * @param bizBillInfo 业务单据数据
     */
    public static void addChangeHistory(Long applyId, String applyentity, String applybillno, String applyReason, String versionPrefix, DynamicObject bizBillInfo) {
        // The bill's primary key is cast straight to Long, so bills with other key types cannot be
        // recorded here.
        Long pkValue = (Long) bizBillInfo.getPkValue();
        String bizEntityName = bizBillInfo.getDataEntityType().getName();
        // 修改上一个版本不为最新
        String updateSql = "update t_fcs_changehistory set flastversion  = ? where fbizid = ? and fbizentity = ? and flastversion = ? ";
        // The previous latest row is un-flagged before the new row is saved with lastversion true,
        // which keeps the flag on the newest row for this bill id and entity.
        DB.execute(DBRouteConst.TMC, updateSql, new Object[]{'0', pkValue, bizEntityName, "1"});
        DynamicObject changeHistory = TmcDataServiceHelper.newDynamicObject(CHANGE_HISTORY_ENTITY);
        changeHistory.set("applyid", applyId);
        changeHistory.set("applyentity", applyentity);
        changeHistory.set("applybillno",applybillno);
        changeHistory.set("bizid", pkValue);
        changeHistory.set("bizentity", bizEntityName);
        changeHistory.set("reason", applyReason);
        // applycreate is set only when a non-empty apply entity differs from the bill's own
        // entity.
        if(EmptyUtil.isNoEmpty(applyentity) && !bizEntityName.equals(applyentity)){
            changeHistory.set("applycreate",true);
        }
        // The whole bill is stored as a Base64 serialization that is then gzip-compressed; an
        // IOException during compression is rethrown as a business exception before anything is
        // saved.
        String serialize = SerializationUtils.serializeToBase64(bizBillInfo);
        try {
            changeHistory.set("billinfo_tag", GzipUtils.compress(serialize, "UTF-8"));
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
        // The version is the prefix, the current date as yyyyMMdd and the four-digit sequence, so
        // prefix V with sequence 3 gives V-<date>-0003.
        String version = versionPrefix + "-" + DateUtils.formatString(DateUtils.getCurrentDate(), "yyyyMMdd");
        Map<String, Object> map = genSerialNumber(pkValue);
        changeHistory.set("version", version + "-" + map.get("version"));
        changeHistory.set("seqnumber", map.get("seqnumber"));
        changeHistory.set("creator", RequestContext.get().getCurrUserId());
        changeHistory.set("lastversion", true);
        // A failed save throws a business exception whose message joins all error messages with
        // newlines.
        OperationResult result = TmcOperateServiceHelper.execOperate("save", CHANGE_HISTORY_ENTITY, new DynamicObject[]{changeHistory}, OperateOption.create());
        if (!result.isSuccess()) {
            throw new KDBizException(String.join("\n", result.getAllErrorInfo()));
        }
    }

    /**
     * del undo 撤回时 删除历史对象 解析上个版本的BillInfo
     */

    public static DynamicObject genDelChangeHistory(Long bizId, String bizEntityName) {
        // Expects a row flagged latest for this bill. That row is deleted, and when its sequence
        // number is above 1 the row with the preceding number gets the flag back. The returned
        // bill is the snapshot stored in the deleted row.
        DynamicObject history = getLastChangeHistory(bizId, bizEntityName);
        int seqNumber = history.getInt("seqnumber");
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(CHANGE_HISTORY_ENTITY), new Object[]{history.getPkValue()});
        if (seqNumber > 1) {
            String updateSql = "update t_fcs_changehistory set flastversion  = ? where fbizid = ? and fbizentity = ? and fseqnumber = ? ";
            DB.execute(DBRouteConst.TMC, updateSql, new Object[]{'1', bizId, bizEntityName, seqNumber - 1});
        }
        return deserializeBillInfo(history);
    }


    /**
     * The sequence is one more than the number of history rows with this bizid, whatever their
     * entity: a count of 2 gives seqnumber 3 and version text 0003. Zero-padding stops at four
     * characters, so a count of 9999 or more gives five or more digits.
     */
    private static Map<String, Object> genSerialNumber(Long pkValue) {
        Map<String, Object> returnMap = new HashMap<>(16);
        QFilter filter = new QFilter("bizid", "=", pkValue);
        int count = TmcDataServiceHelper.count(CHANGE_HISTORY_ENTITY, filter.toArray());
        String seq = count == 0 ? "1" : String.valueOf(count + 1);
        StringBuilder number = new StringBuilder(seq);
        for (int index = number.length(); index < 4; index++) {
            number.insert(0, "0");
        }
        returnMap.put("seqnumber", Integer.parseInt(seq));
        returnMap.put("version", number.toString());
        return returnMap;
    }

    public static DynamicObject getChangeHistoryById(Long historyId) {
        return TmcDataServiceHelper.loadSingle(historyId, CHANGE_HISTORY_ENTITY, CHANGE_HISTORY_PROPS);
    }

    /**
     * Loads the single row still flagged latest for the bill id and entity name.
     */
    public static DynamicObject getLastChangeHistory(Long bizId, String bizEntityName) {
        QFilter qFilter = new QFilter("bizid", "=", bizId);
        qFilter.and("bizentity", "=", bizEntityName);
        qFilter.and("lastversion", "=", Boolean.TRUE);
        return TmcDataServiceHelper.loadSingle(CHANGE_HISTORY_ENTITY, CHANGE_HISTORY_PROPS, qFilter.toArray());
    }

    /**
     * Same lookup, keyed by the application bill id instead of the business bill id.
     */
    public static DynamicObject getLastChangeHistoryByApplyId(Long applyId,String bizEntityName) {
        QFilter qFilter = new QFilter("applyid", "=", applyId);
        qFilter.and("bizentity", "=", bizEntityName);
        qFilter.and("lastversion", "=", Boolean.TRUE);
        return TmcDataServiceHelper.loadSingle(CHANGE_HISTORY_ENTITY, CHANGE_HISTORY_PROPS, qFilter.toArray());
    }


    /**
     * 获取当前单据的下一个修订版本
     */
    public static Pair<Boolean, DynamicObject> getNextChangeHistory(DynamicObject historyBill) {
        int seqNumber = historyBill.getInt("seqnumber");
        boolean isLastVersion = historyBill.getBoolean("lastversion");
        Long bizId = historyBill.getLong("bizid");
        // bizentity is read as a referenced object here, and its number is what the filter below
        // matches on.
        String bizEntity = historyBill.getDynamicObject("bizentity").getString("number");
        // A row that is already the latest has no later version, so the pair is true and null;
        // otherwise it is false and the deserialized bill of the row with the next sequence
        // number.
        if (isLastVersion){
            return Pair.of(isLastVersion, null);
        }
        QFilter qFilter = new QFilter("bizid", "=", bizId);
        qFilter.and("bizentity.number", "=", bizEntity);
        qFilter.and("seqnumber", "=", seqNumber + 1);
        DynamicObject historyNextBill = TmcDataServiceHelper.loadSingle(CHANGE_HISTORY_ENTITY, CHANGE_HISTORY_PROPS, qFilter.toArray());
        return Pair.of(isLastVersion, deserializeBillInfo(historyNextBill));
    }

    /**
     * Reverses the encoding from addChangeHistory: billinfo_tag is decompressed and then
     * Base64-deserialized to a DynamicObject, and an IOException becomes a KDBizException.
     */
    public static DynamicObject deserializeBillInfo( DynamicObject historyBill){
        try {
            String billinfoJson = historyBill.getString("billinfo_tag");
            String uncompress = GzipUtils.uncompress(billinfoJson, "UTF-8");
            return (DynamicObject)SerializationUtils.deSerializeFromBase64(uncompress);
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static DynamicObject[] getChangeHistoryByBizId(Long bizId, String bizEntityName) {
        QFilter qFilter = new QFilter("bizid", "=", bizId);
        qFilter.and("bizentity", "=", bizEntityName);
        // Returns every version of the bill, oldest first by sequence number.
        return TmcDataServiceHelper.load(CHANGE_HISTORY_ENTITY, CHANGE_HISTORY_PROPS, qFilter.toArray(), "seqnumber asc");
    }



    /**
     * 构建单元格样式
     *
     * @param propertyName 字段值
     * @param index        第几行
     * @return CellStyle
     */
    private static CellStyle buildCellStyle(String propertyName, int index) {
        CellStyle style = new CellStyle();
        style.setFieldKey(propertyName);
        style.setRow(index);
        style.setBackColor(COLOR_THEMECOLOR);
        return style;
    }

    public static boolean loadEntrysInfo(IFormView view){
       // True when the form was opened with an openHistoryId custom parameter.
       return view.getFormShowParameter().getCustomParams().containsKey("openHistoryId");
    }
}
