/*
 * Immutable outcome of one run: the log id and time that identify it, a handle code and a message,
 * all fixed by the constructor.
 */
package cn.com.talrevex.xxl.job.common.dto;

/**
 * The result of one run, sent back to the admin side.
 */
public class HandleCallbackParam {

    private long logId;

    /**
     * Stored, but no getter here exposes it.
     */
    private long logDateTim;

    private int handleCode;

    private String handleMsg;

    public HandleCallbackParam(long logId, long logDateTim, int handleCode, String handleMsg) {
        this.logId = logId;
        this.logDateTim = logDateTim;
        this.handleCode = handleCode;
        this.handleMsg = handleMsg;
    }

    public long getLogId() {
        return logId;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public String getHandleMsg() {
        return handleMsg;
    }
}
