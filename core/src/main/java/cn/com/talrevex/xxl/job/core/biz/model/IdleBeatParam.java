/*
 * Request body naming, by its Long jobId, the job whose idleness is asked about.
 */
package cn.com.talrevex.xxl.job.core.biz.model;

public class IdleBeatParam {

    private Long jobId;

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }
}
