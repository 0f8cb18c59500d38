/*
 * Serializable carrier pairing a job's id with a flag saying whether the job has stopped running.
 */
package cn.com.talrevex.xxl.job.api.dto;

import java.io.Serializable;

public class XxlJobStatusDto implements Serializable {

    private static final long serialVersionUID = 4112916005057652861L;

    /**
     * The primitive flag is autoboxed into the Boolean field, so only setHasStop(null) can leave
     * hasStop null.
     */
    public XxlJobStatusDto(String jobId, boolean hasStop) {
        this.jobId = jobId;
        this.hasStop = hasStop;
    }

    /**
     * job的Id
     */
    private String jobId;

    /**
     * 任务是否已经停止执行
     */
    private Boolean hasStop;

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public Boolean getHasStop() {
        return hasStop;
    }

    public void setHasStop(Boolean hasStop) {
        this.hasStop = hasStop;
    }
}
