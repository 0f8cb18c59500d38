/*
 * Spring Boot entry point that wires two beans: an AdminBiz client aimed at a discovered admin
 * instance, and the XxlJobExecutor built on that client with the access token, the application
 * name and this server's own address.
 */
package cn.com.talrevex.xxl.job.core;

import cn.com.talrevex.boot.netflix.feign.FeignClientFactory;
import cn.com.talrevex.xxl.job.core.biz.AdminBiz;
import cn.com.talrevex.xxl.job.core.executor.XxlJobExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.context.annotation.Bean;

/**
 * The executor, calling the first projectx-xxl-job instance through AdminBiz.
 */
@SpringBootApplication
public class XxlJobExecutorApplication {

    public static void main(String[] args) {
        SpringApplication.run(XxlJobExecutorApplication.class, args);
    }

    @Bean
    public AdminBiz adminBiz(DiscoveryClient discoveryClient) {
        // The URI comes from the first instance that DiscoveryClient lists when the bean is
        // created. With no instance the list is empty, so get(0) throws and startup fails.
        return FeignClientFactory.create(AdminBiz.class,
                discoveryClient.getInstances("projectx-xxl-job").get(0).getUri().toString());
    }

    @Bean
    public XxlJobExecutor xxlJobExecutor(AdminBiz adminBiz, @Value("${xxl.job.accessToken}") String accessToken,
            @Value("${spring.application.name}") String appName,
            @Value("http://${server.address}:${server.port}/projectx-job") String address) {
        return new XxlJobExecutor(adminBiz, accessToken, appName, address);
    }
}
