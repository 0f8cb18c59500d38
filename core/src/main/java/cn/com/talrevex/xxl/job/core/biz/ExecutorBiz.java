package cn.com.talrevex.xxl.job.core.biz;

import cn.com.talrevex.xxl.job.common.dto.ReturnT;
import cn.com.talrevex.xxl.job.core.biz.model.IdleBeatParam;
import cn.com.talrevex.xxl.job.core.biz.model.KillParam;
import cn.com.talrevex.xxl.job.core.biz.model.LogParam;
import cn.com.talrevex.xxl.job.core.biz.model.LogResult;
import cn.com.talrevex.xxl.job.core.biz.model.TriggerParam;

/**
 * Calls the admin side makes on an executor; every result is wrapped in ReturnT except what the
 * transport itself fails on.
 */
public interface ExecutorBiz {

    /**
     * beat
     * @return
     */
    ReturnT<String> beat();

    /**
     * idle beat
     *
     * @param idleBeatParam
     * @return
     */
    ReturnT<String> idleBeat(IdleBeatParam idleBeatParam);

    /**
     * run
     *
     * @param triggerParam
     * @return
     */
    ReturnT<String> run(TriggerParam triggerParam);

    /**
     * kill
     *
     * @param killParam
     * @return
     */
    ReturnT<String> kill(KillParam killParam);

    /**
     * log
     *
     * @param logParam
     * @return
     */
    ReturnT<LogResult> log(LogParam logParam);


}
