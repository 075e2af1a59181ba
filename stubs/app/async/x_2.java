// Stands in for the billing library's consume timeout: reports SERVICE_TIMEOUT for the token.
package app.async;

public final class x_2 implements Runnable {
    private final ConsumeResponseListener listener;
    private final g_2 params;

    public x_2(ConsumeResponseListener listener, g_2 params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.onConsumeResponse(p_2.l, params.a);
    }
}
