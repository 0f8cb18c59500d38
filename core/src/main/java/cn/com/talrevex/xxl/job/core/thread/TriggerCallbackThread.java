/*
 * A single static sender drains a shared queue, which job threads fill through pushCallBack, and
 * posts each batch through XxlJobExecutor's AdminBiz. start must run before toStop, which sets the
 * flag, interrupts the thread and waits for it to finish.
 */
package cn.com.talrevex.xxl.job.core.thread;

import cn.com.talrevex.xxl.job.common.dto.HandleCallbackParam;
import cn.com.talrevex.xxl.job.core.executor.XxlJobExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One background thread that sends the results of runs, batched, to the admin side.
 */
public class TriggerCallbackThread {

    private static final Logger logger = LoggerFactory.getLogger(TriggerCallbackThread.class);

    private static final LinkedBlockingQueue<HandleCallbackParam> callBackQueue = new LinkedBlockingQueue<>();

    private static volatile boolean toStop = false;

    private static Thread triggerCallbackThread;

    public static void pushCallBack(HandleCallbackParam callback) {
        callBackQueue.add(callback);
    }

    public static void start() {
        // Resetting the flag lets the sender start again after toStop.
        toStop = false;
        triggerCallbackThread = new Thread(() -> {
            // once stopping, what is still queued, such as the job threads' last results, goes too
            while (!toStop || !callBackQueue.isEmpty()) {
                List<HandleCallbackParam> callbackParamList = new ArrayList<>();
                try {
                    // Blocks for the first result, then drainTo adds everything else already
                    // queued, so one callback call carries the whole batch.
                    callbackParamList.add(callBackQueue.take());
                } catch (InterruptedException e) {
                    // toStop is set
                }
                callBackQueue.drainTo(callbackParamList);
                try {
                    if (!callbackParamList.isEmpty()) {
                        XxlJobExecutor.getAdminBiz().callback(callbackParamList);
                    }
                } catch (Exception e) {
                    // A failed send is not retried, and that batch's results are dropped after
                    // logging.
                    logger.error("xxl-job callback fail, {} results lost", callbackParamList.size(), e);
                }
            }
        }, "xxl-job, executor TriggerCallbackThread");
        // Daemon, so this thread alone does not keep the JVM running.
        triggerCallbackThread.setDaemon(true);
        triggerCallbackThread.start();
    }

    public static void toStop() throws InterruptedException {
        toStop = true;
        triggerCallbackThread.interrupt();
        triggerCallbackThread.join();
    }
}
