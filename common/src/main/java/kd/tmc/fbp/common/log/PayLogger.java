package kd.tmc.fbp.common.log;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.TmcEntityConst;
import kd.tmc.fbp.common.log.bean.RepeatCtrlLog;

/**
 * 收付款日志记录器. Each log goes to the platform log of the owning class as JSON and is saved as a
 * fcs_repeatctrllog record, where it can be queried later.
 */
public class PayLogger {

    private final Log logger;

    private PayLogger(Class<?> type) {
        this.logger = LogFactory.getLog(type);
    }

    public static PayLogger create(Class<?> type) {
        return new PayLogger(type);
    }

    /**
     * Writes all logs, then saves them in one call.
     */
    public void logBatch(List<RepeatCtrlLog> logs) {
        DynamicObject[] records = new DynamicObject[logs.size()];
        for (int i = 0; i < records.length; i++) {
            RepeatCtrlLog log = logs.get(i);
            logger.info(SerializationUtils.toJsonString(log));
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject(TmcEntityConst.FCS_REPEATCTRLLOG);
            record.set("logtype", log.getLogType());
            record.set("sourcebilltype", log.getSourceBillType());
            record.set("sourcebillid", log.getSourceBillId());
            record.set("destbilltype", log.getDestBillType());
            record.set("destbillid", log.getDestBillId());
            record.set("exception", log.getException());
            record.set("traceid", log.getTraceId());
            record.set("createtime", new Date(log.getTime()));
            records[i] = record;
        }
        SaveServiceHelper.save(records);
    }
}
