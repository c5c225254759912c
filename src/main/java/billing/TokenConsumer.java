/*
 * Consumer that casts each result to BillingResult and hands it to the ConsumeCallback, together
 * with the token read from the stored library ConsumeParams on that call.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;

import java.util.function.Consumer;

public final class TokenConsumer implements Consumer {
    public final ConsumeCallback listener;
    public final ConsumeParams params;

    public TokenConsumer(ConsumeCallback listener, ConsumeParams params) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public final void accept(Object result) {
        this.listener.onConsume((BillingResult) result, this.params.getPurchaseToken());
    }
}
