/*
 * Plain holder for one upgrade run, filled by the ITmcSyncData implementation and read back
 * through its getters. Both counts start at 0 and the dates and message at null until they are
 * set. The setters store the given Date objects themselves, so changing those objects later also
 * changes what this result reports.
 */
package kd.tmc.fbp.common.init;

import java.util.Date;

/**
 * Outcome of one data upgrade run: its begin and end time, the counts and a result message.
 */
public class SyncDataResult {

    private Date beginDate;
    private Date endDate;
    private int successCount;
    private int failCount;
    private String result;

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
