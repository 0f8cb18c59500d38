/**
 * Binds the package's Feign clients to the "projectx-xxl-job" service and sets Hystrix coreSize to
 * 100.
 */
@AdvancedFeignClient("projectx-xxl-job")
@FeignHystrixProperty(name = "coreSize", value = "100")
package cn.com.talrevex.xxl.job.api.remoteservice;

import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.boot.netflix.feign.hystrix.FeignHystrixProperty;
