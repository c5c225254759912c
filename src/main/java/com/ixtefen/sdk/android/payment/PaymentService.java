package com.ixtefen.sdk.android.payment;

import android.app.Activity;

import app.payment.billing.StoreItem;

import com.ixtefen.sdk.android.login.model.AuthToken;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Each Object method taking a trailing Continuation is a Kotlin suspend function; a call may
 * return the coroutine-suspended marker instead of a result.
 */
public interface PaymentService {

    Object initialize(Continuation continuation);

    Object startPayment(Activity activity, String extra, AuthToken authToken, StoreItem storeItem, PaymentFacade.ResultCallback resultCallback, Continuation continuation);

    Object queryProducts(Activity activity, List list, Continuation continuation);

    Object restorePurchases(Activity activity, AuthToken authToken, Continuation continuation);

    void setPaymentStatus(int paymentStatus);
}
