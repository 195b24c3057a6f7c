// Stand-in for xUtils3 (org.xutils): a non-2xx HTTP answer; its message starts with the status code.
package org.xutils.ex;

public class HttpException extends Exception {
    /**
     * No getCode() here, unlike xUtils3.
     */
    public HttpException(int code, String message) {
        super(code + " " + message);
    }
}
