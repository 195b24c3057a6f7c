// Stand-in for xUtils3 (org.xutils): callback types of asynchronous requests.
package org.xutils.common;

public interface Callback {

    /** Results of one request, all delivered on the main thread; onFinished comes last. */
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        /** isOnCallback is true when the error was thrown by onSuccess itself. */
        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
    }
}
