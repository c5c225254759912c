/*
 * Consumer that throws IllegalArgumentException for a null ProductDetailsParams and does nothing
 * for a non-null one.
 */
package billing;

import com.android.billingclient.api.BillingFlowParams;

import java.util.function.Consumer;

public final class ProductDetailsParamsValidator implements Consumer {
    @Override
    public final void accept(Object obj) {
        if (((BillingFlowParams.ProductDetailsParams) obj) == null) {
            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
        }
    }
}
