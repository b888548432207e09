/*
 * Plain holder for one repeat-submission log entry, filled by callers and handed to
 * PayLogger.logBatch. logBatch writes the whole bean as JSON to the platform log and copies each
 * field into the fcs_repeatctrllog column of the same lower-case name, turning time into a Date.
 * Every field is null until set.
 */
package kd.tmc.fbp.common.log.bean;

/**
 * 收付款重复提交校验日志：source and target bills, the error and trace id, and the time in epoch
 * milliseconds.
 */
public class RepeatCtrlLog {

    private String logType;
    private String sourceBillType;
    private Long sourceBillId;
    private String destBillType;
    private Long destBillId;
    private String exception;
    private String traceId;
    /**
     * Epoch milliseconds; logBatch unboxes this into new Date(...), so it must be set before the
     * bean is logged, or the batch fails before anything is saved.
     */
    private Long time;

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getSourceBillType() {
        return sourceBillType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public Long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(Long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getDestBillType() {
        return destBillType;
    }

    public void setDestBillType(String destBillType) {
        this.destBillType = destBillType;
    }

    public Long getDestBillId() {
        return destBillId;
    }

    public void setDestBillId(Long destBillId) {
        this.destBillId = destBillId;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
