/*
 * Drives the executor's endpoints through MockMvc with AdminBiz replaced by a Mockito mock. It
 * checks the JSON answers and, for runs, the callbacks the mock receives. Tests use distinct job
 * ids, and each logId is LOG_ID plus the job id.
 */
package cn.com.talrevex.xxl.job.core;

import cn.com.talrevex.xxl.job.core.biz.AdminBiz;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

@SpringBootTest(properties = "xxl.job.accessToken=test-token")
@AutoConfigureMockMvc
class XxlJobControllerTest {

    /**
     * Handler prefix for project ptest and the TestJobHandler class; tests append the method name.
     */
    private static final String HANDLER = "ptest_cn.com.talrevex.xxl.job.core.TestJobHandler_";

    // added to each jobId: a logId that no earlier run's log file has
    private static final long LOG_ID = System.currentTimeMillis() * 10;

    @Autowired
    private MockMvc mockMvc;

    @MockBean
    private AdminBiz adminBiz;

    @BeforeEach
    void reloadSucceeds() {
        // Every HANDLER name belongs to project ptest, so reloadProject is stubbed to true for it
        // before each test.
        when(adminBiz.reloadProject("ptest")).thenReturn(true);
    }

    private ResultActions perform(String endpoint, String body, String remoteAddr) throws Exception {
        // Sends the token from the test properties and lets the caller choose the remote address,
        // so tests can act as both accepted and refused callers.
        return mockMvc.perform(post("/projectx-job/" + endpoint).header("XXL-JOB-ACCESS-TOKEN", "test-token")
                .contentType(MediaType.APPLICATION_JSON).content(body).with(r -> {
                    r.setRemoteAddr(remoteAddr);
                    return r;
                }));
    }

    private ResultActions perform(String endpoint, String body) throws Exception {
        return perform(endpoint, body, "127.0.0.1");
    }

    private ResultActions run(long jobId, String handler) throws Exception {
        // logDateTime 0 puts every run's log under the day folder for the epoch.
        return perform("run", "{\"jobId\":" + jobId + ",\"executorHandler\":\"" + handler
                + "\",\"executorParams\":\"hi\",\"logId\":" + (LOG_ID + jobId) + ",\"logDateTime\":0}");
    }

    private void verifyCallback(long jobId, int code, String msg) {
        // Waits up to five seconds for any callback batch holding a result with this logId, code
        // and message. Objects.equals also matches a null message.
        verify(adminBiz, timeout(5000)).callback(argThat(list -> list.stream().anyMatch(p ->
                p.getLogId() == LOG_ID + jobId && p.getHandleCode() == code && Objects.equals(msg, p.getHandleMsg()))));
    }

    @Test
    void beatRefusesOutsideLanAndWrongToken() throws Exception {
        // Expected: loopback with the token answers 200, another address answers 500, and a
        // request without the token gets the wrong-token message.
        perform("beat", "").andExpect(jsonPath("$.code").value(200));
        perform("beat", "", "203.0.113.5").andExpect(jsonPath("$.code").value(500));
        mockMvc.perform(post("/projectx-job/beat"))
                .andExpect(jsonPath("$.msg").value("The access token is wrong."));
    }

    @Test
    void idleBeatRefusesWhileJobRuns() throws Exception {
        perform("idleBeat", "{\"jobId\":1}").andExpect(jsonPath("$.code").value(200));
        // block holds job 1's thread until release opens, so idleBeat must report 500 in between
        // and 200 again after the callback.
        run(1, HANDLER + "block").andExpect(jsonPath("$.code").value(200));
        assertTrue(TestJobHandler.started.await(5, TimeUnit.SECONDS));
        perform("idleBeat", "{\"jobId\":1}").andExpect(jsonPath("$.code").value(500));
        TestJobHandler.release.countDown();
        verifyCallback(1, 200, "hi");
        perform("idleBeat", "{\"jobId\":1}").andExpect(jsonPath("$.code").value(200));
    }

    @Test
    void runCallsHandlerBackWithResult() throws Exception {
        run(2, HANDLER + "echo").andExpect(jsonPath("$.code").value(200));
        verifyCallback(2, 200, "echo hi");
    }

    @Test
    void runCallsBackFailures() throws Exception {
        run(3, HANDLER + "fail");
        verifyCallback(3, 500, "failed hi");
    }

    @Test
    void runAfterFullQueueIsQueued() throws Exception {
        CountDownLatch reload = new CountDownLatch(1);
        // Each pfull reload waits on the latch for up to nine seconds, and answers false once it
        // opens, so triggers pile up meanwhile.
        when(adminBiz.reloadProject("pfull")).thenAnswer(i -> !reload.await(9, TimeUnit.SECONDS));
        long jobId = 10;
        try {
            while (true) {
                // Runs new job ids until a request throws, which the test takes as the queue being
                // full. jobId then holds the refused id.
                run(++jobId, "pfull_x_y");
            }
        } catch (Exception full) {
            reload.countDown();
        }
        // The last accepted job is expected to fail with the reload error, and the refused job id
        // must be accepted afterwards.
        verifyCallback(jobId - 1, 500, "xxl-job initHandler, reload project error");
        run(jobId, HANDLER + "echo").andExpect(jsonPath("$.code").value(200));
    }

    @Test
    void runOfUnknownHandlerRemovesJob() throws Exception {
        run(5, HANDLER + "missing");
        verifyCallback(5, 500, "job handler [" + HANDLER + "missing] not found.");
        // An unknown handler is expected to be called back as not found and to have its job
        // removed on the admin side.
        verify(adminBiz, timeout(5000)).removeJob(5L);
    }

    @Test
    void killStopsJobThread() throws Exception {
        run(6, HANDLER + "echo");
        verifyCallback(6, 200, "echo hi");
        // The first kill finds the thread and answers SUCCESS with no msg; the second finds none.
        perform("kill", "{\"jobId\":6}").andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.msg").doesNotExist());
        perform("kill", "{\"jobId\":6}").andExpect(jsonPath("$.msg").value("job thread already killed."));
    }

    @Test
    void logShowsFinishedRun() throws Exception {
        run(7, HANDLER + "echo");
        verifyCallback(7, 200, "echo hi");
        perform("log", "{\"logId\":" + (LOG_ID + 7) + ",\"logDateTim\":0,\"fromLineNum\":2}")
                .andExpect(jsonPath("$.content.logContent").value("end: code=200, msg=echo hi\n"))
                .andExpect(jsonPath("$.content.toLineNum").value(2))
                .andExpect(jsonPath("$.content.end").value(true));
    }

    @Test
    void callerNotAdminInstanceRefused() throws Exception {
        perform("run", "{\"jobId\":8}", "10.0.0.9").andExpect(jsonPath("$.code").value(500));
        perform("log", "{\"logId\":8}", "10.0.0.9").andExpect(content().string(""));
    }
}
