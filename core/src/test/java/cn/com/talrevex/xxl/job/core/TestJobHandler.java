/*
 * Methods the tests reach by handler name. echo is an instance method, so it is built through the
 * no-argument constructor; fail and block are static, and block holds its job thread until
 * released.
 */
package cn.com.talrevex.xxl.job.core;

import java.util.concurrent.CountDownLatch;

/**
 * Handlers for the tests, named ptest_cn.com.talrevex.xxl.job.core.TestJobHandler_{method}.
 */
public class TestJobHandler {

    static final CountDownLatch started = new CountDownLatch(1);

    /**
     * Opened once, so any later block call returns at once.
     */
    static final CountDownLatch release = new CountDownLatch(1);

    public String echo(String param) {
        return "echo " + param;
    }

    public static String fail(String param) {
        throw new IllegalStateException("failed " + param);
    }

    public static String block(String param) throws InterruptedException {
        started.countDown();
        release.await();
        return param;
    }
}
