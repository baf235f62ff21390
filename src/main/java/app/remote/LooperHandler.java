/*
 * Handler bound to a caller-chosen Looper, optionally with a Callback; dispatchMessage is final,
 * so subclasses keep Handler's standard routing of messages to the callback or handleMessage.
 */
package app.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LooperHandler extends Handler {
    public LooperHandler(Looper looper) {
        super(looper);
    }

    public LooperHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    @Override // android.os.Handler
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }
}
