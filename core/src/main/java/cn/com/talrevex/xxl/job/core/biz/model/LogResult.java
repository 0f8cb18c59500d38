/*
 * Immutable answer to a log request; its values are set only by the constructor.
 */
package cn.com.talrevex.xxl.job.core.biz.model;

/**
 * Lines of a run's log; isEnd once the run has finished.
 */
public class LogResult {

    private int fromLineNum;

    /**
     * ExecutorBizImpl fills this with the file's total line count. It can therefore be below
     * fromLineNum, and then logContent is empty.
     */
    private int toLineNum;

    private String logContent;

    private boolean isEnd;

    public LogResult(int fromLineNum, int toLineNum, String logContent, boolean isEnd) {
        this.fromLineNum = fromLineNum;
        this.toLineNum = toLineNum;
        this.logContent = logContent;
        this.isEnd = isEnd;
    }

    public int getFromLineNum() {
        return fromLineNum;
    }

    public int getToLineNum() {
        return toLineNum;
    }

    public String getLogContent() {
        return logContent;
    }

    public boolean isEnd() {
        return isEnd;
    }
}
