package cn.com.talrevex.boot.exception;

/**
 * Stand-in for the company's boot library: the business exception that RemoteJobService declares.
 */
public class BizException extends Exception {

    private static final long serialVersionUID = 1L;
}
