// Stand-in for xUtils3 (org.xutils): the target of an HTTP request.
package org.xutils.http;

public class RequestParams {
    private final String uri;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
