/*
 * Looks up the host names of a service's instances through Spring Cloud's DiscoveryClient and
 * remembers the latest list per service name. A caller can then read that list later without a new
 * lookup.
 */
package cn.com.talrevex.xxl.job.core.service;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.stereotype.Service;

/**
 * The hosts of a service's instances, from the DiscoveryClient; the last answer is kept per service.
 */
@Service
public class EurekaDiscoveryService {

    @Autowired
    private DiscoveryClient discoveryClient;

    private final Map<String, List<String>> serverAddressCache = new ConcurrentHashMap<>();

    public List<String> getServerAddressList(String appName) {
        List<String> serverAddressList = discoveryClient.getInstances(appName).stream()
                .map(ServiceInstance::getHost).collect(Collectors.toList());
        serverAddressCache.put(appName, serverAddressList);
        return serverAddressList;
    }

    public List<String> getCachedServerAddressList(String appName) {
        // Gives an empty list until getServerAddressList has run once for that name. An empty
        // lookup also overwrites an earlier list.
        return serverAddressCache.getOrDefault(appName, Collections.<String>emptyList());
    }
}
