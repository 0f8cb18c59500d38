/**
 * Points this package's Feign clients at the projectx-xxl-job service and sets the Hystrix
 * coreSize property to 150.
 */
@AdvancedFeignClient("projectx-xxl-job")
@FeignHystrixProperty(name = "coreSize", value = "150")
package cn.com.talrevex.xxl.job.api.remoteservice;

import cn.com.talrevex.boot.netflix.feign.AdvancedFeignClient;
import cn.com.talrevex.boot.netflix.feign.hystrix.FeignHystrixProperty;
