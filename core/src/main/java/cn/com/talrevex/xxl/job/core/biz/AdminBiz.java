package cn.com.talrevex.xxl.job.core.biz;

import cn.com.talrevex.xxl.job.common.dto.HandleCallbackParam;
import cn.com.talrevex.xxl.job.common.dto.RegistryParam;
import cn.com.talrevex.xxl.job.common.dto.ReturnT;

import java.util.List;

/**
 * Calls an executor makes to the admin side: report finished runs, register or unregister itself,
 * refresh a project's code and drop a job whose handler cannot be found.
 */
public interface AdminBiz {


    // ---------------------- callback ----------------------
    /**
     * 回调任务列表
     *
     * @param callbackParamList
     * @return
     */
    ReturnT<String> callback(List<HandleCallbackParam> callbackParamList);


    // ---------------------- registry ----------------------
    /**
     * 执行器注册
     *
     * @param registryParam
     * @return
     */
    ReturnT<String> registry(RegistryParam registryParam);

    /**
     * 执行器注册摘除
     *
     * @param registryParam
     * @return
     */
    ReturnT<String> registryRemove(RegistryParam registryParam);


    /**
     * 拉取最新的project代码
     *
     * @param projectName
     * @return
     */
    Boolean reloadProject(String projectName);


    /**
     * 删除job
     *
     * @param jobId
     */
    void removeJob(Long jobId);
}
