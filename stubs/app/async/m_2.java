// Stands in for the billing library's SKU details timeout: reports SERVICE_TIMEOUT with no list.
package app.async;

public final class m_2 implements Runnable {
    private final SkuDetailsResponseListener listener;

    public m_2(SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onSkuDetailsResponse(p_2.l, null);
    }
}
