/*
 * Forwards a font fetch outcome to the caller's FontCallback by posting to the stored handler, so
 * the callback runs on that handler's thread. On success it passes the typeface, and otherwise the
 * result code.
 */
package app.fonts;

import android.os.Handler;

/** Delivers a fetch result to the caller's FontCallback on the caller's handler. */
final class CallbackHandler {
    private final FontsContractCompat.FontCallback callback;
    private final Handler handler;

    CallbackHandler(FontsContractCompat.FontCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    void onTypefaceResult(FontRequestWorker.FontResult result) {
        if (result.isSuccess()) {
            handler.post(() -> callback.onSuccess(result.typeface));
        } else {
            handler.post(() -> callback.onError(result.resultCode));
        }
    }
}
