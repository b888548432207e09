/*
 * Turns each map of repeated-submission check data into a RepeatCtrlLog tagged bizcheck, then
 * writes the whole list in a single PayLogger batch call.
 */
package kd.tmc.fbp.service.log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.tmc.fbp.common.log.PayLogger;
import kd.tmc.fbp.common.log.bean.RepeatCtrlLog;
import kd.tmc.fbp.common.util.DateUtils;

/**
 *  说明:收付款单控件重复提交时业务校验日志记录
 */
public class RepeatLogService{

    private static final PayLogger payLogger = PayLogger.create(RepeatLogService.class);

    public void creatAndSaveRepeatLogs(List<Map<String, Object>> logDatas){
        List<RepeatCtrlLog> logs = new ArrayList<>(10);

        // A null list throws NullPointerException; an empty list still reaches logBatch, with no
        // entries.
        for(Map<String, Object> logData : logDatas){
            RepeatCtrlLog ctrlLog = new RepeatCtrlLog();
            ctrlLog.setLogType("bizcheck");
            ctrlLog.setSourceBillType((String) logData.get("sourcebilltype"));
            // The id values are cast straight to Long, so a map holding an Integer here throws
            // ClassCastException.
            ctrlLog.setSourceBillId((Long) logData.get("sourcebillid"));
            ctrlLog.setDestBillType((String) logData.get("destbilltype"));
            ctrlLog.setDestBillId((Long) logData.get("destbillid"));
            ctrlLog.setException((String) logData.get("exception"));
            ctrlLog.setTraceId((String) logData.get("traceid"));
            // A missing createtime falls back to the current time in epoch milliseconds, so every
            // log entry carries a timestamp.
            ctrlLog.setTime(logData.get("createtime") != null ? (Long) logData.get("createtime") :
                    DateUtils.getCurrentTime().getTime());
            logs.add(ctrlLog);
        }
        payLogger.logBatch(logs);
    }
}
