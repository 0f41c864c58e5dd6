/*
 * Adapts a WebSocketCall into a no-argument Kotlin function: invoking it reruns that call's token
 * refresh and WebSocket start through the static WebSocketCall entry point, then returns Unit.
 */
package app.calls;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class TokenRenewalAction extends FunctionReferenceImpl implements Function0 {
    TokenRenewalAction(Object receiver) {
        super(0, receiver, WebSocketCall.class, "renewTokenAndStartWebSocket", "renewTokenAndStartWebSocket()V", 0);
    }

    @Override
    public Object invoke() {
        this.renewToken();
        return Unit.INSTANCE;
    }

    public final void renewToken() {
        WebSocketCall.renewTokenAndStartWebSocket((WebSocketCall) this.receiver);
    }
}
