package cn.com.talrevex.xxl.job.common.dto;

/**
 * An executor registering with the admin side: its group, app name and address.
 */
public class RegistryParam {

    /**
     * XxlJobExecutor always passes "EXECUTOR"; the key is the application name and the value is
     * the executor's base URL.
     */
    private String registryGroup;

    private String registryKey;

    private String registryValue;

    public RegistryParam(String registryGroup, String registryKey, String registryValue) {
        this.registryGroup = registryGroup;
        this.registryKey = registryKey;
        this.registryValue = registryValue;
    }

    public String getRegistryKey() {
        return registryKey;
    }

    public String getRegistryValue() {
        return registryValue;
    }
}
