package cn.com.talrevex.xxl.job.api.remoteservice;

import cn.com.talrevex.boot.exception.BizException;
import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.xxl.job.api.dto.XxlJobInfoDto;
import cn.com.talrevex.xxl.job.api.dto.XxlJobStatusDto;
import cn.com.talrevex.xxl.job.common.dto.HandleCallbackParam;
import cn.com.talrevex.xxl.job.common.dto.RegistryParam;
import cn.com.talrevex.xxl.job.common.dto.ReturnT;

import java.util.List;

/**
 * 外部接口
 */
@AdvancedFeignClient
public interface RemoteJobService {

    /**
     * 增加job 或者 更新job
     *
     * @param xxlJobInfoDto
     */
    XxlJobStatusDto addUpdateJob(XxlJobInfoDto xxlJobInfoDto) throws BizException;

    /**
     * 根据用户输入条件启动jobId
     *
     * @param entityNo
     * @return
     * @throws BizException
     */
    Boolean startJob(String entityNo) throws BizException;

    /**
     * 根据Job名称将删除的Class下的Job停掉
     *
     * @param classFullName
     */
    List<XxlJobInfoDto> removeJobList(String classFullName);

    /**
     * 根据JOB名称获取job信息
     *
     * @param JobName
     * @return
     */
    List<XxlJobInfoDto> queryJobNameList(String JobName);

    /**
     * 根据id删除任务
     *
     * @param id
     */
    Boolean removeJob(Long id);


	/**
	 * 根据handler删除任务
	 *
	 * @param handler
	 * @return
	 */
	Boolean removeByHandler(String handler);

    /**
     * callback接口
     */
    ReturnT<String> callback(List<HandleCallbackParam> callbackParams);

    /**
     * registry接口
     *
     * @param registryParam
     * @return
     */
    ReturnT<String> registry(RegistryParam registryParam);

    /**
     * registryRemove
     *
     * @param registryParam
     * @return
     */
    ReturnT<String> registryRemove(RegistryParam registryParam);

	/**
	 * 发送钉钉群信息
	 * 任务名 content
	 */
	Boolean sendDingDingMsg(String title, String content);


}
