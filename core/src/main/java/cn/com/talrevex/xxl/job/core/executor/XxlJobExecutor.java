/*
 * Holds the executor's process-wide state in static fields. These are the two concurrent
 * registries, plus the AdminBiz client and token that the constructor stores for static callers
 * such as TriggerCallbackThread. Every instance shares them, and the last one constructed sets the
 * client and token. Spring calls afterPropertiesSet after construction and destroy at shutdown,
 * and destroy undoes the start steps in reverse.
 */
package cn.com.talrevex.xxl.job.core.executor;

import cn.com.talrevex.xxl.job.common.dto.RegistryParam;
import cn.com.talrevex.xxl.job.common.dto.ReturnT;
import cn.com.talrevex.xxl.job.core.biz.AdminBiz;
import cn.com.talrevex.xxl.job.core.biz.impl.ExecutorBizUtil;
import cn.com.talrevex.xxl.job.core.handler.IJobHandler;
import cn.com.talrevex.xxl.job.core.thread.JobThread;
import cn.com.talrevex.xxl.job.core.thread.TriggerCallbackThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * The executor: registers with the admin side, keeps one JobThread per job and one handler per
 * handler name; its start and stop are the bean's.
 */
public class XxlJobExecutor implements InitializingBean, DisposableBean {

    private static final Logger logger = LoggerFactory.getLogger(XxlJobExecutor.class);

    private static final ConcurrentMap<Long, JobThread> jobThreadRepository = new ConcurrentHashMap<>();

    private static final ConcurrentMap<String, IJobHandler> jobHandlerRepository = new ConcurrentHashMap<>();

    private static AdminBiz adminBiz;

    private static String accessToken;

    private final RegistryParam registryParam;

    public XxlJobExecutor(AdminBiz adminBiz, String accessToken, String appName, String address) {
        XxlJobExecutor.adminBiz = adminBiz;
        XxlJobExecutor.accessToken = accessToken;
        // The group is always EXECUTOR; the key is the application name and the value is the
        // address built in XxlJobExecutorApplication.
        this.registryParam = new RegistryParam("EXECUTOR", appName, address);
    }

    public static AdminBiz getAdminBiz() {
        return adminBiz;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    @Override
    public void afterPropertiesSet() {
        // The callback sender starts first so every run's result has somewhere to go. Registering
        // comes last, once both background parts are running.
        TriggerCallbackThread.start();
        ExecutorBizUtil.getInstance().start();
        try {
            adminBiz.registry(registryParam);
        } catch (Exception e) {
            logger.error("xxl-job registry fail, {}", registryParam.getRegistryValue(), e);
        }
    }

    @Override
    public void destroy() throws Exception {
        // Unregisters first, then tells every job thread to stop, which turns their queued
        // triggers into 500 callbacks. The callback thread is stopped last.
        try {
            adminBiz.registryRemove(registryParam);
        } catch (Exception e) {
            logger.error("xxl-job registryRemove fail, {}", registryParam.getRegistryValue(), e);
        }
        // Removing entries while iterating is allowed here because the ConcurrentHashMap key set's
        // iterator is weakly consistent.
        for (Long jobId : jobThreadRepository.keySet()) {
            removeJobThread(jobId, "executor destroy.");
        }
        ExecutorBizUtil.getInstance().destroy();
        TriggerCallbackThread.toStop();
    }

    /**
     * The new thread is started and stored before the old one is stopped, so the job id never maps
     * to nothing. The old thread's waiting triggers get 500 callbacks carrying removeOldReason.
     */
    public static JobThread registJobThread(Long jobId, IJobHandler handler, String removeOldReason) {
        JobThread jobThread = new JobThread(jobId, handler);
        jobThread.start();
        JobThread oldJobThread = jobThreadRepository.put(jobId, jobThread);
        if (oldJobThread != null) {
            oldJobThread.toStop(removeOldReason);
        }
        return jobThread;
    }

    // null when the job had no thread
    public static JobThread removeJobThread(Long jobId, String removeOldReason) {
        JobThread oldJobThread = jobThreadRepository.remove(jobId);
        if (oldJobThread != null) {
            oldJobThread.toStop(removeOldReason);
        }
        return oldJobThread;
    }

    public static JobThread loadJobThread(Long jobId) {
        return jobThreadRepository.get(jobId);
    }

    /**
     * project_class_method: the public method(String) of class, static or on a new instance; null
     * when missing. Kept per name, as callers compare handlers by identity.
     */
    public static IJobHandler loadJobHandler(String name) {
        return jobHandlerRepository.computeIfAbsent(name, key -> {
            // With limit 3, ptest_cn.com.talrevex.xxl.job.core.TestJobHandler_echo splits into
            // ptest, the class name and echo. Any underscores after the second one stay in the
            // method name.
            String[] arr = key.split("_", 3);
            try {
                Method method = Class.forName(arr[1]).getMethod(arr[2], String.class);
                // For instance methods, one object is built once per handler name and shared by
                // every run of that name.
                Object target = Modifier.isStatic(method.getModifiers()) ? null
                        : method.getDeclaringClass().getConstructor().newInstance();
                return new IJobHandler() {
                    @Override
                    public ReturnT<String> execute(String param) throws Exception {
                        try {
                            // The return value is passed through String.valueOf, so a method
                            // returning null reports the text null with code 200.
                            return new ReturnT<String>(200, String.valueOf(method.invoke(target, param)));
                        } catch (InvocationTargetException e) {
                            // An Exception thrown by the method is rethrown as itself, so
                            // JobThread reports its own message, for example "failed hi" from
                            // TestJobHandler.fail. An Error stays wrapped.
                            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                        }
                    }
                };
            } catch (ReflectiveOperationException e) {
                // computeIfAbsent records no mapping for a null result, so a missing handler is
                // looked up again on the next call.
                logger.warn("xxl-job load handler fail, {}", key, e);
                return null;
            }
        });
    }
}
