/*
 * Serves the admin interfaces over a local HTTP server. The request path names a public method,
 * and the body is a JSON array with one element per parameter, which Gson decodes to the parameter
 * types. The return value goes back as JSON, or as a 500 carrying the exception text. Jobs live
 * only in a TreeMap and are numbered from 1 when they arrive without an id, while callbacks and
 * registrations are printed.
 */
package cn.com.talrevex.xxl.job.admin;

import cn.com.talrevex.xxl.job.api.dto.XxlJobInfoDto;
import cn.com.talrevex.xxl.job.api.dto.XxlJobStatusDto;
import cn.com.talrevex.xxl.job.api.remoteservice.RemoteJobService;
import cn.com.talrevex.xxl.job.common.dto.HandleCallbackParam;
import cn.com.talrevex.xxl.job.common.dto.RegistryParam;
import cn.com.talrevex.xxl.job.common.dto.ReturnT;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Stand-in for the projectx-xxl-job admin service: jobs in memory, callbacks printed, nothing
 * scheduled; serves RemoteJobService and AdminBiz as FeignClientFactory calls them.
 */
public class AdminServiceStub implements RemoteJobService {

    private static final Gson GSON = new Gson();

    private final Map<Long, XxlJobInfoDto> jobs = new TreeMap<>();

    private final Set<Long> startedJobIds = new HashSet<>();

    private long lastJobId;

    public static void main(String[] args) throws IOException {
        AdminServiceStub admin = new AdminServiceStub();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", admin::handle);
        server.start();
        System.out.println("admin stand-in listening on http://127.0.0.1:" + port);
    }

    /**
     * Runs on the server's one thread, so calls never overlap.
     */
    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            String name = exchange.getRequestURI().getPath().substring(1);
            Method method = Arrays.stream(getClass().getMethods()).filter(m -> m.getName().equals(name))
                    .findFirst().get();
            JsonArray json = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray();
            Type[] types = method.getGenericParameterTypes();
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                arguments[i] = GSON.fromJson(json.get(i), types[i]);
            }
            answer = GSON.toJson(method.invoke(this, arguments));
        } catch (Exception e) {
            status = 500;
            answer = GSON.toJson(String.valueOf(e));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public XxlJobStatusDto addUpdateJob(XxlJobInfoDto xxlJobInfoDto) {
        if (xxlJobInfoDto.getId() == null) {
            xxlJobInfoDto.setId(++lastJobId);
        }
        jobs.put(xxlJobInfoDto.getId(), xxlJobInfoDto);
        return new XxlJobStatusDto(String.valueOf(xxlJobInfoDto.getId()),
                !startedJobIds.contains(xxlJobInfoDto.getId()));
    }

    @Override
    public Boolean startJob(String entityNo) {
        List<Long> ids = jobs.values().stream().filter(job -> job.getJobName().equals(entityNo))
                .map(XxlJobInfoDto::getId).collect(Collectors.toList());
        startedJobIds.addAll(ids);
        return !ids.isEmpty();
    }

    @Override
    public List<XxlJobInfoDto> removeJobList(String classFullName) {
        List<XxlJobInfoDto> removed = queryJobNameList(classFullName);
        removed.forEach(job -> removeJob(job.getId()));
        return removed;
    }

    @Override
    public List<XxlJobInfoDto> queryJobNameList(String JobName) {
        return jobs.values().stream().filter(job -> job.getJobName().startsWith(JobName))
                .collect(Collectors.toList());
    }

    @Override
    public Boolean removeJob(Long id) {
        startedJobIds.remove(id);
        return jobs.remove(id) != null;
    }

    @Override
    public Boolean removeByHandler(String handler) {
        boolean found = jobs.values().removeIf(job -> handler.equals(job.getExecutorHandler()));
        startedJobIds.retainAll(jobs.keySet());
        return found;
    }

    @Override
    public ReturnT<String> callback(List<HandleCallbackParam> callbackParams) {
        for (HandleCallbackParam param : callbackParams) {
            System.out.println("callback: logId=" + param.getLogId() + ", code=" + param.getHandleCode()
                    + ", msg=" + param.getHandleMsg());
        }
        return ReturnT.SUCCESS;
    }

    @Override
    public ReturnT<String> registry(RegistryParam registryParam) {
        System.out.println("registry: " + registryParam.getRegistryKey() + " " + registryParam.getRegistryValue());
        return ReturnT.SUCCESS;
    }

    @Override
    public ReturnT<String> registryRemove(RegistryParam registryParam) {
        System.out.println("registryRemove: " + registryParam.getRegistryKey() + " " + registryParam.getRegistryValue());
        return ReturnT.SUCCESS;
    }

    @Override
    public Boolean sendDingDingMsg(String title, String content) {
        System.out.println("dingding: " + title + "\n" + content);
        return true;
    }

    /**
     * Answers the executor's AdminBiz.reloadProject: true while a kept job's handler belongs to the
     * project.
     */
    public Boolean reloadProject(String projectName) {
        return jobs.values().stream().anyMatch(job -> job.getExecutorHandler().startsWith(projectName + "_"));
    }
}
