/*
 * Declares the operations a payment backend offers: connecting with a store item, checkout,
 * confirming, submitting and querying orders, and querying items, history and balance. It also
 * covers redeeming codes, restoring purchases and toggling a subscription. Every method returns
 * void, so results reach the caller only through the callback argument.
 */
package com.ixtefen.sdk.android.payment;

import android.app.Activity;

import app.payment.billing.PaymentDetails;
import app.payment.billing.StoreItem;
import app.callback.ResultCallback;

import java.util.List;
import java.util.Locale;

public interface PaymentGateway {
    /**
     * Two callback types appear. confirmPayment and startCheckout take
     * PaymentFacade.ResultCallback and connect takes PaymentFacade.InitCallback, while the rest
     * take the imported ResultCallback.
     */
    void confirmPayment(Activity activity, String token, PaymentDetails paymentDetails, PaymentFacade.ResultCallback resultCallback);

    void connect(Activity activity, StoreItem storeItem, PaymentFacade.InitCallback initCallback);

    void queryBalance(Activity activity, long appId, long serverId, ResultCallback resultCallback);

    void queryHistory(Activity activity, long appId, long serverId, Locale locale, List<String> list, ResultCallback resultCallback);

    void queryItems(Activity activity, long appId, long serverId, Locale locale, List<String> list, ResultCallback resultCallback);

    void queryOrder(Activity activity, PaymentDetails paymentDetails, ResultCallback resultCallback);

    void redeemCode(Activity activity, Long roleId, long appId, long serverId, ResultCallback resultCallback);

    void restorePurchases(Activity activity, ResultCallback resultCallback);

    void startCheckout(Activity activity, StoreItem storeItem, PaymentFacade.ResultCallback resultCallback);

    void submitOrder(Activity activity, PaymentDetails paymentDetails, ResultCallback resultCallback);

    void updateSubscription(Activity activity, String subscriptionId, boolean enabled, ResultCallback resultCallback);

}
