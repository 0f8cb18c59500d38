package cn.com.talrevex.xxl.job.common.dto;

/**
 * Result of a call between the admin side and an executor: code 200 on success.
 */
public class ReturnT<T> {

    /**
     * Shared by every caller; both have a null msg and a null content, and no setter can change
     * them.
     */
    public static final ReturnT<String> SUCCESS = new ReturnT<String>(null);
    public static final ReturnT<String> FAIL = new ReturnT<String>(500, null);

    private int code;

    private String msg;

    private T content;

    public ReturnT(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * A content-only result is always a success, with code 200 and msg left null.
     */
    public ReturnT(T content) {
        this.code = 200;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getContent() {
        return content;
    }
}
