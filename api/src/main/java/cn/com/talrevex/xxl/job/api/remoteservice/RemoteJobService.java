/*
 * Declares, as a Feign client interface, the calls this service makes to the job admin backend.
 * One group manages jobs: add or update one, start one by name, list jobs for an app, and remove
 * jobs by name prefix or by id. The group below the divider carries the executor protocol, with
 * task callbacks, registration and deregistration each answering with a ReturnT<String>. It also
 * sends a DingTalk markdown message.
 */
package cn.com.talrevex.xxl.job.api.remoteservice;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.xxl.job.api.dto.XxlJobInfoDto;
import cn.com.talrevex.xxl.job.common.dto.HandleCallbackParam;
import cn.com.talrevex.xxl.job.common.dto.RegistryParam;
import cn.com.talrevex.xxl.job.common.dto.ReturnT;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 通过RemoteJobService连接admin后台
 */
@AdvancedFeignClient
public interface RemoteJobService {
    /**
     * 新建/修改任务
     */
    Pair<String,Boolean> addUpdateJob(XxlJobInfoDto jobInfoDto) throws BizException;

    /**
     * 开启任务
     * result:true/false
     * -true:开启成功
     * -false:开启失败
     */
    Boolean startJob(String jobName) throws BizException;

    /**
     * 根据开头为jobName的列表删除指定任务
     * 返回删除任务的ids集合
     */
    List<Long> removeJobList(String job_head_name);

    /**
     * 查询任务名列表
     */
    List<XxlJobInfoDto> queryJobNameList(String app_name);

    /**
     * Removes one job by its Long id, the same id type that removeJobList returns. Unlike
     * addUpdateJob and startJob, it declares no BizException.
     */
    Boolean removeJob(Long jobId);

    //----------------------------------------------------------------------------------------------------------------
    /**
     * 任务回调接口
     */
    ReturnT<String> callback(List<HandleCallbackParam> callbackParamList);

    /**
     * 执行器注册/运行执行器中的任务的注册接口
     */
    ReturnT<String> registry(RegistryParam registryParam);

    /**
     * 执行器下线/运行执行器中的任务的下线接口
     */
    ReturnT<String> registryRemove(RegistryParam registryParam);

    /**
     * 发送钉钉信息
     */
    Boolean sendDingDingMsg(String markdownTilte, String markdownText);
}
