/*
 * Bridges three storefront calls from the game to MShopPaymentManager and reports their outcomes
 * back through SdkUnity.sendToGame. Each call runs against the current game activity and answers
 * asynchronously. On success the unwrapped value fills a result field, on failure the error is
 * copied in with setMSDKError, and one message type tags each report. The embedded variant instead
 * listens for two events and can send twice.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.model.MSDKError;
import com.ixtefen.sdk.android.payment.mshop.MShopPaymentManager;

@SuppressWarnings({"unused", "rawtypes"})
public class MShopPay {
    public static void getMShopLink(String purchaseInfoJson, long transactionTime, long mshopProductId, boolean isSandbox) {
        // Created before the request and captured by the callback, so it is filled only when the
        // callback runs.
        final GetMShopLinkResult payResult = new GetMShopLinkResult();

        MShopPaymentManager.getMShopLink(
                SdkUnity.getGameActivity(),
                purchaseInfoJson,
                transactionTime,
                mshopProductId,
                isSandbox,
                itemResult -> {
                    if (itemResult.isSuccess()) {
                        payResult.link = itemResult.unwrap();
                    } else {
                        MSDKError msdkError = itemResult.getErrorInfo();
                        payResult.setMSDKError(msdkError);
                    }
                    SdkUnity.sendToGame(MsgType.OnGetMShopLink, payResult);
                }
        );
    }

    public static void openEmbeddedMShop(String purchaseInfoJson, long transactionTime, long mshopProductId) {
        // One result object is shared by both listener methods; if onError runs first, a later
        // onDismiss sends the same object with its error fields still set.
        final BaseResult payResult = new BaseResult();
        MShopPaymentManager.openEmbeddedMShop(
                SdkUnity.getGameActivity(),
                purchaseInfoJson,
                transactionTime,
                mshopProductId,
                new MShopPaymentManager.MShopInteractionListener() {
                    @Override
                    public void onError(MSDKError e) {
                        payResult.setMSDKError(e);
                        SdkUnity.sendToGame(MsgType.OnOpenMShopInWebViewError, payResult);
                    }

                    @Override
                    public void onDismiss() {
                        SdkUnity.sendToGame(MsgType.OnMShopClosed, payResult);
                    }
                }
        );
    }

    public static void openMShop(String purchaseInfoJson, long transactionTime, long mshopProductId) {
        MShopPaymentManager.openMShop(
                SdkUnity.getGameActivity(),
                purchaseInfoJson,
                transactionTime,
                mshopProductId,
                booleanResult -> {
                    // A fresh result is built for each callback, unlike the embedded flow above.
                    BaseResult payResult = new BaseResult();
                    if (booleanResult.isSuccess()) {
                        payResult.message = booleanResult.unwrap();
                    } else {
                        MSDKError msdkError = booleanResult.getErrorInfo();
                        payResult.setMSDKError(msdkError);
                    }
                    SdkUnity.sendToGame(MsgType.OnOpenMShopInNativeBrowser, payResult);
                }
        );
    }

    // Adds a link field to the base result fields so the game receives the link alongside any
    // error.
    public static class GetMShopLinkResult extends BaseResult {
        public String link;
    }
}
