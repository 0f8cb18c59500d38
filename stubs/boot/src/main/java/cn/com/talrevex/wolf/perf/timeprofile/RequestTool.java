package cn.com.talrevex.wolf.perf.timeprofile;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the company's boot library: request helpers.
 */
public class RequestTool {

    /**
     * The caller's address as the container saw it.
     */
    public static String getIpAddr(HttpServletRequest request) {
        return request.getRemoteAddr();
    }
}
