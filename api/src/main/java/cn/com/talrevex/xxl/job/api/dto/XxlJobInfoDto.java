/*
 * Plain bean for one job record: a Long id that may be null, a job name and an executor handler
 * string, each read and written through its own getter and setter with no checks or defaults.
 */
package cn.com.talrevex.xxl.job.api.dto;

/**
 * A job as the admin service keeps it; executorHandler is project_class_method.
 */
public class XxlJobInfoDto {

    private Long id;

    private String jobName;

    private String executorHandler;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getExecutorHandler() {
        return executorHandler;
    }

    public void setExecutorHandler(String executorHandler) {
        this.executorHandler = executorHandler;
    }
}
