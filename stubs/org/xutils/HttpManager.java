// Stand-in for xUtils3 (org.xutils): asynchronous HTTP GET over HttpURLConnection, results posted to the main thread.
package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
    private static final int TIMEOUT_MS = 15000;

    /** Background threads shared by http and image loading. */
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "xutils-stub");
        t.setDaemon(true);
        return t;
    });

    /**
     * Starts a GET; the callback runs on the main looper: onSuccess(body) for 2xx, otherwise
     * onError(HttpException or IOException, false); then onFinished.
     */
    public void get(RequestParams params, Callback.CommonCallback<String> callback) {
        // Unlike xUtils3, whose get returns a Callback.Cancelable, this stub gives the caller
        // nothing to cancel with, so the request always runs to its end and onCancelled is never
        // called.
        EXECUTOR.execute(new GetTask(params.getUri(), callback));
    }

    static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Opens a GET connection; the caller disconnects it. */
    static HttpURLConnection open(String uri) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod("GET");
        return conn;
    }

    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private static final class GetTask implements Runnable {
        private final String uri;
        private final Callback.CommonCallback<String> callback;

        GetTask(String uri, Callback.CommonCallback<String> callback) {
            this.uri = uri;
            this.callback = callback;
        }

        @Override
        public void run() {
            String body = null;
            Throwable error = null;
            HttpURLConnection conn = null;
            try {
                conn = open(uri);
                int code = conn.getResponseCode();
                if (code >= 200 && code < 300) {
                    body = new String(readAll(conn.getInputStream()), charsetOf(conn.getContentType()));
                } else {
                    error = new HttpException(code, conn.getResponseMessage());
                }
            } catch (IOException | RuntimeException e) {
                error = e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final String result = body;
            final Throwable failure = error;
            postToMain(() -> {
                try {
                    if (failure != null) {
                        callback.onError(failure, false);
                    } else {
                        try {
                            callback.onSuccess(result);
                        } catch (Throwable t) {
                            callback.onError(t, true);
                        }
                    }
                } finally {
                    callback.onFinished();
                }
            });
        }
    }
}
