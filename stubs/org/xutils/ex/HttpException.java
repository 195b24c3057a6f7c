// Stand-in for xUtils3 (org.xutils): a non-2xx HTTP answer, with its status code.
package org.xutils.ex;

public class HttpException extends Exception {
    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
