/*
 * Each instance takes triggers from its own blocking queue and runs one at a time, in arrival
 * order. For each run it appends a start line and a LOG_END line to the file from logFile, which
 * ExecutorBizImpl.log reads back, then pushes the code and message to TriggerCallbackThread.
 * toStop sets a flag and interrupts; once the loop exits, every trigger still queued is called
 * back as a 500 without running.
 */
package cn.com.talrevex.xxl.job.core.thread;

import cn.com.talrevex.xxl.job.common.dto.HandleCallbackParam;
import cn.com.talrevex.xxl.job.common.dto.ReturnT;
import cn.com.talrevex.xxl.job.core.biz.model.TriggerParam;
import cn.com.talrevex.xxl.job.core.handler.IJobHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one job's triggers one after another, writing a log file for each run and calling each
 * result back to the admin side.
 */
public class JobThread extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(JobThread.class);

    // starts the last line of a finished run's log
    public static final String LOG_END = "end: ";

    private final IJobHandler handler;

    private final LinkedBlockingQueue<TriggerParam> triggerQueue = new LinkedBlockingQueue<>();

    private volatile boolean toStop = false;

    /**
     * Read by idleBeat from request threads. It is set after a trigger is taken and cleared once
     * that trigger's end line is written.
     */
    private volatile boolean running = false;

    /**
     * Not volatile, but toStop writes it before the volatile flag, and run reads it only after
     * seeing the flag, so the reason is visible.
     */
    private String stopReason;

    public JobThread(Long jobId, IJobHandler handler) {
        super("xxl-job, JobThread-" + jobId);
        this.handler = handler;
    }

    // one folder a day, one file a logId
    public static Path logFile(long logDateTime, long logId) {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe. The
        // day uses the default time zone, so logDateTime 0 under UTC gives
        // tmpdir/xxl-job/1970-01-01/{logId}.log.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(logDateTime));
        return Paths.get(System.getProperty("java.io.tmpdir"), "xxl-job", day, logId + ".log");
    }

    public IJobHandler getHandler() {
        return handler;
    }

    public void pushTriggerQueue(TriggerParam triggerParam) {
        triggerQueue.add(triggerParam);
    }

    public boolean isRunningOrHasQueue() {
        return running || !triggerQueue.isEmpty();
    }

    public void toStop(String stopReason) {
        this.stopReason = stopReason;
        this.toStop = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!toStop) {
            TriggerParam triggerParam;
            try {
                triggerParam = triggerQueue.take();
            } catch (InterruptedException e) {
                continue;
            }
            running = true;
            Path logFile = logFile(triggerParam.getLogDateTime(), triggerParam.getLogId());
            appendLog(logFile, "start: handler=" + triggerParam.getExecutorHandler()
                    + ", params=" + triggerParam.getExecutorParams());
            ReturnT<String> result;
            try {
                // A thrown exception becomes a 500 with its message, which may be null. A handler
                // that returns reports its own code and message.
                result = handler.execute(triggerParam.getExecutorParams());
            } catch (Exception e) {
                logger.warn("xxl-job job execute fail, jobId={}", triggerParam.getJobId(), e);
                result = new ReturnT<String>(500, e.getMessage());
            }
            appendLog(logFile, LOG_END + "code=" + result.getCode() + ", msg=" + result.getMsg());
            // Cleared before the callback is queued, so by the time the admin side sees the
            // result, an idle beat already reports the job as idle; the idleBeat test relies on
            // this.
            running = false;
            TriggerCallbackThread.pushCallBack(new HandleCallbackParam(triggerParam.getLogId(),
                    triggerParam.getLogDateTime(), result.getCode(), result.getMsg()));
        }
        TriggerParam triggerParam;
        // Triggers left after stopping are not run. Each is called back as a 500 whose message
        // starts with the stop reason.
        while ((triggerParam = triggerQueue.poll()) != null) {
            TriggerCallbackThread.pushCallBack(new HandleCallbackParam(triggerParam.getLogId(),
                    triggerParam.getLogDateTime(), 500, stopReason + " [job not executed, in the job queue, killed.]"));
        }
    }

    private static void appendLog(Path logFile, String line) {
        try {
            // The day folder is created on every write, so the first run of a new day still finds
            // it. A failure is only logged, and the run goes on.
            Files.createDirectories(logFile.getParent());
            Files.write(logFile, Collections.singletonList(line), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            logger.warn("xxl-job write log fail, {}", logFile, e);
        }
    }
}
