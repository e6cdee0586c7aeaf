// Stand-in for the Task<ShortDynamicLink> that Firebase Dynamic Links returns (see
// FirebaseDynamicLinks); it is already complete when it is returned.
package com.google.firebase.dynamiclinks;

import android.app.Activity;

public class ShortLinkTask {

    public interface OnCompleteListener {
        void onComplete(ShortLinkTask task);
    }

    private final ShortDynamicLink result;
    private final Exception exception;

    ShortLinkTask(ShortDynamicLink result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public ShortDynamicLink getResult() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public ShortLinkTask addOnCompleteListener(Activity activity, OnCompleteListener listener) {
        listener.onComplete(this);
        return this;
    }
}
