/*
 * Serves the admin's calls to this executor as POST endpoints, passing each accepted request to a
 * new ExecutorBizImpl. Rejected calls get ReturnT.FAIL, a 500 result for a wrong token, or null
 * from the log endpoint. The admin-address check asks EurekaDiscoveryService for the addresses
 * registered under ADMIN_APP_NAME.
 */
package cn.com.talrevex.xxl.job.core.controller;

import cn.com.talrevex.boot.utils.NetUtils;
import cn.com.talrevex.wolf.perf.timeprofile.RequestTool;
import cn.com.talrevex.xxl.job.common.dto.ReturnT;
import cn.com.talrevex.xxl.job.core.biz.impl.ExecutorBizImpl;
import cn.com.talrevex.xxl.job.core.biz.model.IdleBeatParam;
import cn.com.talrevex.xxl.job.core.biz.model.KillParam;
import cn.com.talrevex.xxl.job.core.biz.model.LogParam;
import cn.com.talrevex.xxl.job.core.biz.model.LogResult;
import cn.com.talrevex.xxl.job.core.biz.model.TriggerParam;
import cn.com.talrevex.xxl.job.core.executor.XxlJobExecutor;
import cn.com.talrevex.xxl.job.core.service.EurekaDiscoveryService;

import com.google.gson.Gson;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 注册调用xxl-job的接口的rest
 *
 * Endpoints the admin side calls on this executor; each checks LAN source address, then the
 * access token, then (except beat) that the caller is a registered admin instance.
 */
@RestController
@RequestMapping("/projectx-job")
public class XxlJobController {

    private static final Logger log = LoggerFactory.getLogger(XxlJobController.class);

    @Autowired
    private EurekaDiscoveryService eurekaDiscovery;

    /**
     * Service name used to look up the admin instances' addresses in discovery.
     */
    private static final String ADMIN_APP_NAME = "projectx-xxl-job";


    @PostMapping(value = "/beat")
    public ReturnT<String> beat(HttpServletRequest request) {
        // The caller's address comes from RequestTool and is checked against LAN ranges before
        // anything else.
        String ipAddr = RequestTool.getIpAddr(request);
        if (!NetUtils.isLanIp(ipAddr)) {
            log.warn("接收到非内网beat请求,{}", ipAddr);
            return ReturnT.FAIL;
        }
        ReturnT<String> failCode = checkAccessToken(request);
        if (failCode != null) {
            return failCode;
        }
        log.info("接收到beat请求, ip:{}", ipAddr);
        // beat skips the admin-address check, so any LAN caller with the right token gets an
        // answer.
        return new ExecutorBizImpl().beat();
    }

    @Nullable
    private ReturnT<String> checkAccessToken(HttpServletRequest request) {
        // The header is compared only when a non-blank token is configured; with a null or blank
        // token every request passes.
        if (XxlJobExecutor.getAccessToken() != null
                && XxlJobExecutor.getAccessToken().trim().length() > 0
                && !XxlJobExecutor.getAccessToken().equals(request.getHeader("XXL-JOB-ACCESS-TOKEN"))) {
            // A non-null result is the rejection callers return; null means the token check
            // passed.
            return new ReturnT<String>(500, "The access token is wrong.");
        }
        return null;
    }

    @PostMapping(value = "/idleBeat")
    public ReturnT<String> idleBeat(HttpServletRequest request, @RequestBody IdleBeatParam param) {
        String ipAddr = RequestTool.getIpAddr(request);
        if (!NetUtils.isLanIp(ipAddr)) {
            log.warn("接收到非内网idleBeat请求,{}", ipAddr);
            return ReturnT.FAIL;
        }
        ReturnT<String> failCode = checkAccessToken(request);
        if (failCode != null) {
            return failCode;
        }
        // The cached address list is checked first; the second lookup runs only when the cached
        // list lacks the caller's address.
        if (!eurekaDiscovery.getCachedServerAddressList(ADMIN_APP_NAME).contains(ipAddr) &&
                !eurekaDiscovery.getServerAddressList(ADMIN_APP_NAME).contains(ipAddr)) {
            log.warn("接收到非合法idleBeat请求,{}", ipAddr);
            return ReturnT.FAIL;
        }
        // The request body is written to the log as JSON through Gson.
        log.info("接收到idleBeat请求，{}, ip:{}", new Gson().toJson(param), ipAddr);
        return new ExecutorBizImpl().idleBeat(param);
    }

    @PostMapping(value = "/run")
    public ReturnT<String> run(HttpServletRequest request, @RequestBody TriggerParam param) {
        String ipAddr = RequestTool.getIpAddr(request);
        if (!NetUtils.isLanIp(ipAddr)) {
            log.warn("接收到非内网run请求,{}", ipAddr);
            return ReturnT.FAIL;
        }
        ReturnT<String> failCode = checkAccessToken(request);
        if (failCode != null) {
            return failCode;
        }
        if (!eurekaDiscovery.getCachedServerAddressList(ADMIN_APP_NAME).contains(ipAddr) &&
                !eurekaDiscovery.getServerAddressList(ADMIN_APP_NAME).contains(ipAddr)) {
            log.warn("接收到非合法run请求,{}", ipAddr);
            return ReturnT.FAIL;
        }
        log.info("接收到run请求，{}, ip:{}", new Gson().toJson(param), ipAddr);
        // Reached only after the LAN, token and admin-address checks have all passed.
        return new ExecutorBizImpl().run(param);
    }

    @PostMapping(value = "/kill")
    public ReturnT<String> kill(HttpServletRequest request, @RequestBody KillParam param) {
        String ipAddr = RequestTool.getIpAddr(request);
        if (!NetUtils.isLanIp(ipAddr)) {
            log.warn("接收到非内网kill请求,{}", ipAddr);
            return ReturnT.FAIL;
        }
        ReturnT<String> failCode = checkAccessToken(request);
        if (failCode != null) {
            return failCode;
        }
        if (!eurekaDiscovery.getCachedServerAddressList(ADMIN_APP_NAME).contains(ipAddr) &&
                !eurekaDiscovery.getServerAddressList(ADMIN_APP_NAME).contains(ipAddr)) {
            log.warn("接收到非合法kill请求,{}", ipAddr);
            return ReturnT.FAIL;
        }
        log.info("接收到kill请求，{}, ip:{}", new Gson().toJson(param), ipAddr);
        // The kill request gets the same three checks as run before it is handed on.
        return new ExecutorBizImpl().kill(param);
    }

    @PostMapping(value = "/log")
    public ReturnT<LogResult> log(HttpServletRequest request, @RequestBody LogParam param) {
        String ipAddr = RequestTool.getIpAddr(request);
        if (!NetUtils.isLanIp(ipAddr)) {
            log.warn("接收到非内网log请求,{}", ipAddr);
            // The return type is ReturnT<LogResult>, so the String-typed FAIL and token results
            // cannot be returned here; every rejection returns null instead.
            return null;
        }
        ReturnT<String> failCode = checkAccessToken(request);
        if (failCode != null) {
            // The failCode object is not returned; the caller receives null instead.
            return null;
        }
        if (!eurekaDiscovery.getCachedServerAddressList(ADMIN_APP_NAME).contains(ipAddr) &&
                !eurekaDiscovery.getServerAddressList(ADMIN_APP_NAME).contains(ipAddr)) {
            log.warn("接收到非合法log请求,{}", ipAddr);
            return null;
        }
        // Unlike the other endpoints, only the caller's address is logged here, not the request
        // body.
        log.info("接收到log请求,ip:{}", ipAddr);
        return new ExecutorBizImpl().log(param);
    }
}
