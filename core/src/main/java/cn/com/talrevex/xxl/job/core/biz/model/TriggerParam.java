/*
 * Mutable bean for one trigger. jobId selects the job's thread, executorHandler and executorParams
 * name the code to run and its single string argument, and logId with logDateTime locate the run's
 * log file and tag its callback.
 */
package cn.com.talrevex.xxl.job.core.biz.model;

/**
 * One run of a job, as the admin side triggers it.
 */
public class TriggerParam {

    private Long jobId;

    private String executorHandler;

    private String executorParams;

    private long logId;

    /**
     * Milliseconds since the epoch, which JobThread.logFile turns into the day folder.
     */
    private long logDateTime;

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public String getExecutorHandler() {
        return executorHandler;
    }

    public void setExecutorHandler(String executorHandler) {
        this.executorHandler = executorHandler;
    }

    public String getExecutorParams() {
        return executorParams;
    }

    public void setExecutorParams(String executorParams) {
        this.executorParams = executorParams;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getLogDateTime() {
        return logDateTime;
    }

    public void setLogDateTime(long logDateTime) {
        this.logDateTime = logDateTime;
    }
}
