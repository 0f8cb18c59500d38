package cn.com.talrevex.xxl.job.core.handler;

import cn.com.talrevex.xxl.job.common.dto.ReturnT;

/**
 * The code a job runs; its result goes back to the admin side.
 */
public abstract class IJobHandler {

    /**
     * Implementations may throw; handlers built in XxlJobExecutor rethrow the invoked method's own
     * exception.
     */
    public abstract ReturnT<String> execute(String param) throws Exception;
}
