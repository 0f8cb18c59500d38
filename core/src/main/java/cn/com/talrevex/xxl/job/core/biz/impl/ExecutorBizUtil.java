/*
 * Queues job trigger requests and prepares each one on a background pool before it runs. addQueue
 * is the producer: it puts a request on a bounded queue and records its jobId in loadJobMap, so
 * the same job cannot wait in the queue twice. Nothing is consumed until start is called; each
 * worker loop then takes a request, removes its jobId, asks the admin to reload the request's
 * project, picks or creates the job's thread and pushes the request onto it. Failures are sent
 * back through TriggerCallbackThread with code 500, and destroy stops the loops.
 */
package cn.com.talrevex.xxl.job.core.biz.impl;

import cn.com.talrevex.xxl.job.common.dto.HandleCallbackParam;
import cn.com.talrevex.xxl.job.core.biz.model.TriggerParam;
import cn.com.talrevex.xxl.job.core.executor.XxlJobExecutor;
import cn.com.talrevex.xxl.job.core.handler.IJobHandler;
import cn.com.talrevex.xxl.job.core.thread.JobThread;
import cn.com.talrevex.xxl.job.core.thread.TriggerCallbackThread;

import com.alibaba.ttl.threadpool.TtlExecutors;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

public class ExecutorBizUtil implements DisposableBean {

    private static Logger logger = LoggerFactory.getLogger(ExecutorBizUtil.class);

    /**
     * Capacity of initHandlerQueue; once it is full, add throws IllegalStateException instead of
     * blocking.
     */
    private static final int MAX_SIZE = 5000;

    /**
     * 初始化handler队列
     */
    private final BlockingQueue<TriggerParam> initHandlerQueue = new LinkedBlockingQueue<>(MAX_SIZE);
    /**
     * 队列里的job
     */
    private final ConcurrentMap<Long, TriggerParam> loadJobMap = new ConcurrentHashMap<>();

    /**
     * 开关
     */
    private volatile boolean isWork = true;

    /**
     * 单独的线程池
     */
    private final ExecutorService executorService = TtlExecutors.getTtlExecutorService(
            Executors.newFixedThreadPool(2, new ThreadFactory() {
                // Numbers the pool's threads, giving the names InitHandler-1 and InitHandler-2.
                private int count = 1;

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "InitHandler-" + count++);
                }
            }));

    /**
     * Created eagerly when the class loads, so every getInstance call returns this one object.
     */
    private static ExecutorBizUtil instance = new ExecutorBizUtil();

    public static ExecutorBizUtil getInstance() {
        return instance;
    }

    /**
     * 开启线程
     */
    public void start() {
        logger.info("init handler start");
        // Each call to start submits one looping task; the pool has two threads, so at most two
        // loops consume at the same time.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // isWork is volatile, so the false written by destroy is seen by the loop on its
                // next check.
                while (isWork) {
                    try {
                        initHandler();
                    }
                    //must capture exception ,otherwise exit...
                    catch (Exception e) {
                        logger.warn("init handler failed", e);
                    }
                }
            }
        });
    }

    private void initHandler() {
        TriggerParam triggerParam = null;
        try {
            // take blocks until a request arrives; removing the jobId right away lets the same job
            // be queued again while this request is still being prepared.
            triggerParam = initHandlerQueue.take();
            loadJobMap.remove(triggerParam.getJobId());
        } catch (InterruptedException e) {
            logger.warn("initHandler", e);
        }
        // triggerParam is still null here when take was interrupted, for example by destroy's
        // shutdownNow.
        if (triggerParam == null || StringUtils.isBlank(triggerParam.getExecutorHandler())) {
            logger.warn("xxl-job initHandler, handler is null");
            return;
        }

        long s = System.currentTimeMillis();

        // project_class_method
        String executorHandler = triggerParam.getExecutorHandler();
        // Example: "p12_OrderTask_run" splits into ["p12","OrderTask","run"], passes the check,
        // and "p12" goes to reloadProject; "OrderTask_run" gives only two parts and is dropped.
        String[] arr = executorHandler.split("_");
        if (arr.length < 3 || !arr[0].startsWith("p")) {
            logger.warn("xxl-job initHandler, handler length error, {}", executorHandler);
            return;
        }

        //重新校验并获取最新的project
        Boolean ret = null;
        try {
            ret = XxlJobExecutor.getAdminBiz().reloadProject(arr[0]);
        } catch (Exception e) {
            logger.warn("xxl-job initHandler, reload project fail", e);
        }
        // A null result or a failed call counts as failure, so the run is reported failed with code
        // 500 instead of using stale project code.
        if (BooleanUtils.isNotTrue(ret)) {
            logger.warn("xxl-job initHandler, reload project error, {}", arr[0]);
            TriggerCallbackThread.pushCallBack(new HandleCallbackParam(triggerParam.getLogId(),
                    triggerParam.getLogDateTime(), 500, "xxl-job initHandler, reload project error"));
            return;
        }

        // jobHandler is the handler the job's current thread runs, or null when the job has no
        // thread yet.
        JobThread jobThread = XxlJobExecutor.loadJobThread(triggerParam.getJobId());
        IJobHandler jobHandler = jobThread != null ? jobThread.getHandler() : null;
        String removeOldReason = null;

        // valid handler
        //重新从加载现成的jobhandler,或新建jobhandler
        IJobHandler newJobHandler = XxlJobExecutor.loadJobHandler(triggerParam.getExecutorHandler());

        // valid jobThread
        if (jobThread != null && jobHandler != newJobHandler) {
            // change handler or gluesource updated, need kill old thread
            removeOldReason = "change jobhandler or glue type, and terminate the old job thread.";

            // Handlers are compared by identity, so a different instance from loadJobHandler drops
            // the old thread; removeOldReason is then passed to registJobThread.
            jobThread = null;
            jobHandler = null;
        }

        if (jobHandler == null) {
            jobHandler = newJobHandler;

            if (jobHandler == null) {
                // No handler exists for this name: the run is reported failed, and the admin is
                // asked to delete the job; an exception from removeJob reaches the loop's catch.
                logger.error("job handler [" + triggerParam.getExecutorHandler() + "] not found.");
                TriggerCallbackThread.pushCallBack(new HandleCallbackParam(triggerParam.getLogId(),
                        triggerParam.getLogDateTime(), 500,
                        "job handler [" + triggerParam.getExecutorHandler() + "] not found."));
                //xxl-job删除该handler不存在的job
                XxlJobExecutor.getAdminBiz().removeJob(triggerParam.getJobId());
                return;
            }

        }

        if (jobThread == null) {
            // Reached with a new or replaced handler; the registered thread then receives the
            // request below.
            jobThread = XxlJobExecutor.registJobThread(triggerParam.getJobId(), jobHandler, removeOldReason);
        }

        //添加到执行队列
        jobThread.pushTriggerQueue(triggerParam);

        // Time from just after the take to the push, including the project reload call.
        long cost = System.currentTimeMillis() - s;
        logger.info("init handler execute cost {}ms, jobId={}, handler={}",
                cost, triggerParam.getJobId(), triggerParam.getExecutorHandler());
    }


    @Override
    public void destroy() throws Exception {
        // shutdownNow interrupts a blocked take, so the loops end.
        isWork = false;
        // loadJobMap is cleared afterwards, so no jobIds stay marked as queued.
        executorService.shutdownNow();
        loadJobMap.clear();
        logger.info("xxl-job initHandler thread pool shutdown success.");
    }

    /**
     * 加入初始化队列
     *
     * @param triggerParam
     */
    public boolean addQueue(TriggerParam triggerParam) {
        if (initHandlerQueue.size() > MAX_SIZE) {
            logger.warn("init handler queue size exceeds {}", MAX_SIZE);
        }
        // The class lock makes the check and the put one step between addQueue callers; the
        // consumer's remove in initHandler does not take this lock.
        synchronized (ExecutorBizUtil.class) {
            if (loadJobMap.get(triggerParam.getJobId()) == null) {
                loadJobMap.put(triggerParam.getJobId(), triggerParam);
                try {
                    // Returns true once the request is queued; the map entry is written first, so
                    // a concurrent caller already sees the job as queued.
                    return initHandlerQueue.add(triggerParam);
                } catch (IllegalStateException e) {
                    // a full queue keeps no entry, so the job can be triggered again
                    loadJobMap.remove(triggerParam.getJobId());
                    throw e;
                }
            }
        }
        logger.info("xxl-job jobId:{} 已加入过队列.", triggerParam.getJobId());
        // false means the job is already waiting in the queue and this request is not added.
        return false;
    }
}
