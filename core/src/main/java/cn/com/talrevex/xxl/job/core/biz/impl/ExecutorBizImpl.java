/*
 * Answers the admin side's calls on this executor from two sources: XxlJobExecutor's static
 * registry of job threads and the per-run log files that JobThread writes. run only hands the
 * trigger to ExecutorBizUtil, and every answer is a ReturnT whose code, 200 or 500, carries the
 * outcome.
 */
package cn.com.talrevex.xxl.job.core.biz.impl;

import cn.com.talrevex.xxl.job.common.dto.ReturnT;
import cn.com.talrevex.xxl.job.core.biz.ExecutorBiz;
import cn.com.talrevex.xxl.job.core.biz.model.IdleBeatParam;
import cn.com.talrevex.xxl.job.core.biz.model.KillParam;
import cn.com.talrevex.xxl.job.core.biz.model.LogParam;
import cn.com.talrevex.xxl.job.core.biz.model.LogResult;
import cn.com.talrevex.xxl.job.core.biz.model.TriggerParam;
import cn.com.talrevex.xxl.job.core.executor.XxlJobExecutor;
import cn.com.talrevex.xxl.job.core.thread.JobThread;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

/**
 * The executor's answers to the admin side.
 */
public class ExecutorBizImpl implements ExecutorBiz {

    @Override
    public ReturnT<String> beat() {
        return ReturnT.SUCCESS;
    }

    @Override
    public ReturnT<String> idleBeat(IdleBeatParam idleBeatParam) {
        // A job with no thread counts as idle. A job with a thread counts as busy while a trigger
        // runs or any trigger waits in its queue.
        JobThread jobThread = XxlJobExecutor.loadJobThread(idleBeatParam.getJobId());
        if (jobThread != null && jobThread.isRunningOrHasQueue()) {
            return new ReturnT<String>(500, "job thread is running or has trigger queue.");
        }
        return ReturnT.SUCCESS;
    }

    @Override
    public ReturnT<String> run(TriggerParam triggerParam) {
        // A false from addQueue becomes a 500 that names the job id.
        if (ExecutorBizUtil.getInstance().addQueue(triggerParam)) {
            return ReturnT.SUCCESS;
        }
        return new ReturnT<String>(500, "job " + triggerParam.getJobId() + " already waits in the queue.");
    }

    @Override
    public ReturnT<String> kill(KillParam killParam) {
        // Both outcomes carry code 200. A removed thread gives SUCCESS with no message, and a job
        // without a thread gives this message, so callers can only tell them apart by msg.
        if (XxlJobExecutor.removeJobThread(killParam.getJobId(), "scheduling center kill job.") == null) {
            return new ReturnT<String>(200, "job thread already killed.");
        }
        return ReturnT.SUCCESS;
    }

    @Override
    public ReturnT<LogResult> log(LogParam logParam) {
        Path logFile = JobThread.logFile(logParam.getLogDateTim(), logParam.getLogId());
        List<String> lines;
        try {
            // A missing file reads as empty, which gives toLineNum 0 and isEnd false. A read
            // failure becomes a 500 carrying the exception's message.
            lines = Files.exists(logFile) ? Files.readAllLines(logFile, StandardCharsets.UTF_8)
                    : Collections.<String>emptyList();
        } catch (IOException e) {
            return new ReturnT<LogResult>(500, e.getMessage());
        }
        StringBuilder logContent = new StringBuilder();
        boolean isEnd = false;
        for (int i = 0; i < lines.size(); i++) {
            // fromLineNum counts from 1, and any value of 1 or less returns every line. For a
            // two-line file and fromLineNum 2, only index 1, the end line, is sent.
            if (i + 1 >= logParam.getFromLineNum()) {
                logContent.append(lines.get(i)).append('\n');
            }
            // Checked on every line, including those before fromLineNum, so isEnd is true whenever
            // the run has finished.
            isEnd |= lines.get(i).startsWith(JobThread.LOG_END);
        }
        return new ReturnT<LogResult>(new LogResult(logParam.getFromLineNum(), lines.size(), logContent.toString(), isEnd));
    }
}
