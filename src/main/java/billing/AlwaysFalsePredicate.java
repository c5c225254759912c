/*
 * Predicate that casts its argument to BillingFlowParams.ProductDetailsParams and returns false
 * for every input the cast accepts.
 */
package billing;

import com.android.billingclient.api.BillingFlowParams;

import java.util.function.Predicate;

public final class AlwaysFalsePredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        BillingFlowParams.ProductDetailsParams params = (BillingFlowParams.ProductDetailsParams) obj;
        return false;
    }
}
