package cn.com.talrevex.xxl.job.core.biz.model;

/**
 * Asks for the log of one run from a line on; lines count from 1.
 */
public class LogParam {

    /**
     * Together with logId, locates the file through JobThread.logFile.
     */
    private long logDateTim;

    private long logId;

    /**
     * Lines before this number are skipped; 0 and 1 both mean from the start.
     */
    private int fromLineNum;

    public long getLogDateTim() {
        return logDateTim;
    }

    public void setLogDateTim(long logDateTim) {
        this.logDateTim = logDateTim;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public int getFromLineNum() {
        return fromLineNum;
    }

    public void setFromLineNum(int fromLineNum) {
        this.fromLineNum = fromLineNum;
    }
}
