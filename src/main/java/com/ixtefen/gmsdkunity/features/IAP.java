/*
 * Bridges game requests to the PaymentFacade payment API and reports each outcome back to the game
 * as a message. Each public instance method checks or converts its arguments, starts one
 * asynchronous facade call with SdkUnity's game activity, and reports from the callback.
 * Conversions include splitting "xx_YY" strings into a Locale, wrapping arrays into lists and
 * filling a builder. The callback fills a BaseResult subclass with either the success data or the
 * failure error and passes it to SdkUnity.sendToGame under a fixed MsgType. Failed argument checks
 * send a BaseResult with resultCode -2 instead of calling the facade. The nested static classes
 * are the flat result shapes sent to the game, plus converters that copy library model objects
 * into them.
 */
package com.ixtefen.gmsdkunity.features;

import app.callback.Result2;
import app.device.LocaleUtils;
import com.ixtefen.sdk.android.payment.model.AppItem;
import com.ixtefen.sdk.android.payment.model.ConsumptionFailure;
import app.payment.billing.EventInitInfo;
import app.payment.billing.LessIsMoreEvent;
import app.payment.billing.PaymentChannel;
import app.payment.billing.PaymentChannelInfo;
import app.payment.billing.PaymentDetails;
import app.payment.billing.PaymentEligibility;
import app.payment.billing.PaymentItem;
import app.payment.billing.PricingEvent;
import app.payment.billing.PricingEventInfo;
import app.payment.billing.ProductQuantity;
import app.payment.billing.PurchaseItem;
import app.payment.billing.PurchaseResult;
import app.payment.billing.StoreItem;
import com.ixtefen.sdk.android.payment.model.TransactionInfo;
import app.payment.billing.UserPurchaseInfo;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.sdk.android.payment.PaymentFacade;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class IAP {

    /**
     * Static switch passed straight to PaymentFacade; isTestChannelEnabled reads the same flag
     * back from the facade.
     */
    public static void setTestChannel(boolean enable){
        PaymentFacade.setTestChannel(enable);
    }

    /**
     * Needs a game activity. When SdkUnity has none, the method only logs and returns, so the game
     * gets no OnGetPaymentCountryCode message at all. The value comes from
     * PaymentFacade.restorePurchases, whose success payload is cast to String.
     */
    public static void GetPaymentCountryCode() {
        if (SdkUnity.getGameActivity() == null) {
            SdkUnity.log("GetCountryCode: Activity is null");
            return;
        }
        PaymentFacade.restorePurchases(SdkUnity.getGameActivity(), (result) -> {
            GetPaymentCountryCodeResult rs = new GetPaymentCountryCodeResult();
            if (result.isSuccess()) {
                // The cast expects a String payload; any other type throws ClassCastException
                // inside the callback before a message is sent.
                rs.data = (String) result.getSuccessData();
            } else {
                rs.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnGetPaymentCountryCode, rs);
        });
    }

    public static boolean isTestChannelEnabled() {
        return PaymentFacade.isTestChannel();
    }


    /**
     * Initializes PaymentFacade for a region and forwards the event list it returns. A null or
     * empty region sends resultCode -2 at once, so initialize is never reached without a region.
     */
    public void LoadEventConfigs(String Region, boolean isDev) {
        if (TextUtils.isEmpty(Region)) {
            BaseResult rs = new BaseResult();
            rs.resultCode = -2;
            rs.message = "region cannot be empty";
            SdkUnity.sendToGame(MsgType.OnLoadEventConfigsResult, rs);
            return;
        }

        // Each callback logs first, then sends one OnLoadEventConfigsResult carrying either the
        // LessIsMoreEvent list or the failure error.
        PaymentFacade.initialize(SdkUnity.getGameActivity(), Region, isDev, result -> {

            logResult("Event Configs Result", result);
            LoadEventConfigsResult rs = new LoadEventConfigsResult();
            if (result.isSuccess()) {
                // Unchecked cast: element types are not verified here, so a list of another type
                // fails only when its elements are read.
                rs.data = (List<LessIsMoreEvent>) result.getSuccessData();
            } else {
                rs.setMSDKError(result.getFailureError());

            }
            SdkUnity.sendToGame(MsgType.OnLoadEventConfigsResult, rs);
        });
    }

    /**
     * Builds a PaymentDetails request for PaymentFacade.checkout. Only the locale argument is
     * checked; it goes to setTitle, while region is the string parsed into a Locale. The two ints
     * go to setCount and setStartOffset, and the boolean goes to setActive.
     */
    public void LoadEventPaymentOptions(int eventServer, int eventRole, String locale, String region, boolean isPrivateOffer) {
        if (TextUtils.isEmpty(locale)) {
            BaseResult rs = new BaseResult();
            rs.resultCode = -2;
            rs.message = "region cannot be empty";
            SdkUnity.sendToGame(MsgType.OnEventPaymentOptionsLoaded, rs);
            return;
        }
        PaymentDetails.PaymentDetailsBuilder request = new PaymentDetails.PaymentDetailsBuilder();

        request.setCount(eventServer);
        request.setStartOffset(eventRole);
        request.setActive(isPrivateOffer);
        if (!TextUtils.isEmpty(region)) {
            // A Locale is set only when the string splits into exactly two parts. For example,
            // "en_US" gives new Locale("en", "US"), while "en" or "en_US_x" split into 1 or 3
            // parts and setLocale is not called.
            String[] codes = region.split("_");
            if (codes.length == 2) {
                request.setLocale(new Locale(codes[0], codes[1]));
            }
        }
        request.setTitle(locale);

        PaymentDetails info = request.build();
        PaymentFacade.checkout(SdkUnity.getGameActivity(), info, result -> {
            logResult("Event Pricing Result", result);
            GetEventsPricingResult rs = new GetEventsPricingResult();
            if (result.isSuccess()){
                // On success the payload is cast to PricingEventInfo. Events are forwarded as they
                // are, and denominations go through CompatibleIAPItem.convertList. localizeResult
                // is sent as the enum's ordinal, so the game must decode it in the same
                // declaration order.
                PricingEventInfo pricingEventInfo = (PricingEventInfo)result.getSuccessData();
                rs.events = pricingEventInfo.getEvents();
                rs.items = CompatibleIAPItem.convertList(pricingEventInfo.getDenomination());
                rs.localizeResult = pricingEventInfo.getLocalizeResult().ordinal();
            }else{
                rs.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnEventPaymentOptionsLoaded, rs);

        });
    }

    /**
     * Queries app items for the given ids. A null or empty itemIds array becomes an empty list
     * rather than null, so queryItems always receives a list.
     */
    public void GetAppItems(int count, int offset, String countryCode, String[] itemIds) {
        List<String> items = new ArrayList<>();
        if (itemIds != null && itemIds.length > 0) {
            items.addAll(Arrays.asList(itemIds));
        }

        // Starts from the device's current locale. A countryCode such as "en_US" that splits into
        // two parts replaces it; anything else keeps the default.
        Locale loc = LocaleUtils.INSTANCE.getCurrentLocale();
        if(!TextUtils.isEmpty(countryCode)) {
            String[] codes = countryCode.split("_");
            if (codes.length == 2)
                loc = new Locale(codes[0], codes[1]);
        }
        PaymentFacade.queryItems(SdkUnity.getGameActivity(), count, offset, loc, items, result -> {
            GetAppItemsResult rs = new GetAppItemsResult();
            if (result.isSuccess()) {
                // Copies each AppItem into a flat CompatibleAppItem, keeping the order of the
                // returned list.
                rs.data = CompatibleAppItem.convertList((List<AppItem>) result.getSuccessData());
            } else {
                rs.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnGetAppItems, rs);
        });

    }

    /**
     * Claims the rebate for one topup card id and forwards the library result. totalRedeemed is
     * filled from getResultCode and errorMessage from getMessage.
     */
    public void Redeem(int count, int offset, long topupCardId) {
        PaymentFacade.claimRebate(SdkUnity.getGameActivity(), topupCardId, count, offset, result -> {
            logResult("Redeem", result);
            RedeemResult rs = new RedeemResult();

            if (result.isSuccess()) {
                // Fully qualified because the nested RedeemResult class below hides the library
                // class of the same simple name.
                app.payment.billing.RedeemResult r = (app.payment.billing.RedeemResult) result.getSuccessData();
                rs.redeemList = r.getItems();
                rs.totalRedeemed = r.getResultCode();
                rs.errorMessage = r.getMessage();
            } else {
                rs.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnRedeemResultObtained, rs);
        });
    }

    /**
     * Same result mapping as Redeem, but through PaymentFacade.queryRebateStatus with no card id,
     * and reported under OnRedeemAll instead.
     */
    public void RedeemAll(int count, int offset) {
        PaymentFacade.queryRebateStatus(SdkUnity.getGameActivity(), count, offset, (result) -> {
            logResult("Redeem All Result", result);

            RedeemResult rs = new RedeemResult();

            if (result.isSuccess()) {
                app.payment.billing.RedeemResult r = (app.payment.billing.RedeemResult) result.getSuccessData();
                rs.redeemList = r.getItems();
                rs.totalRedeemed = r.getResultCode();
                rs.errorMessage = r.getMessage();
            } else {
                rs.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnRedeemAll, rs);

        });
    }


    /**
     * 1.get the Channel list
     * 2.get the denomination list of the first Payment Channel
     * 3.return the result to game via callback
     */
    public void LoadPaymentOptions(int count, int offset, int offerVer, boolean isPrivateOffer, String locale, String[] universalTags, String[] rebateTags, String[] userTags) {
        SdkUnity.log("LoadPaymentOptions() called with: serverId = [" + count + "], roleId = [" + offset + "], localizedPrice = [" + isPrivateOffer + "], itemIds = [" + Arrays.toString(universalTags) + "], rebateIds = [" + Arrays.toString(rebateTags) + "], appItemIds = [" + Arrays.toString(userTags) + "]");

        // count and offset go to setCount and setStartOffset, and offerVer goes to setStartTime.
        // Each tag array is passed only when it is non-null and non-empty, so an empty array
        // leaves that builder field untouched rather than setting an empty list.
        PaymentDetails.PaymentDetailsBuilder request = new PaymentDetails.PaymentDetailsBuilder();
        request.setCount(count);
        request.setStartOffset(offset);
        if (!TextUtils.isEmpty(locale)) {
            String[] codes = locale.split("_");
            if (codes.length == 2) {
                request.setLocale(new Locale(codes[0], codes[1]));
            }
        }
        request.setStartTime(offerVer);
        if (universalTags != null && universalTags.length > 0) {
            request.setCategories(Arrays.asList(universalTags));
        }
        if (rebateTags != null && rebateTags.length > 0) {
            request.setTags(Arrays.asList(rebateTags));
        }
        if (userTags != null && userTags.length > 0) {
            request.setOptionalIds(Arrays.asList(userTags));
        }
        request.setActive(isPrivateOffer);
        // The request goes through PaymentFacade.pay, and its success payload is a
        // PaymentChannelInfo.
        PaymentFacade.pay(SdkUnity.getGameActivity(), request.build(), result -> {
            logResult("Channel List Result ", result);

            GetPurchaseItemsResult rs = new GetPurchaseItemsResult();
            if (result.isSuccess()) {
                List<PaymentChannel> channelList = ((PaymentChannelInfo) result.getSuccessData()).getChannels();
                // Only the first channel is reported, with its denominations and metadata; any
                // further channels are dropped. An empty channel list still counts as success:
                // message becomes "No channels", data stays null and localizeResult is still
                // filled.
                if (!channelList.isEmpty()) {
                    PaymentChannel channels = channelList.get(0);
                    rs.data = CompatibleIAPItem.convertList(channels.getDenominations());
                    rs.channelId = channels.getChannelId();
                    rs.channelDescription = channels.getDescription();
                    rs.channelFlag = channels.getPriority();
                    rs.channelIconUrl = channels.getIconUrl();
                    rs.channelName = channels.getName();
                } else {
                    rs.message = "No channels";
                }
                // Sent as an ordinal, like localizeResult in LoadEventPaymentOptions.
                rs.localizeResult = ((PaymentChannelInfo) result.getSuccessData()).getLocalizeResult().ordinal();
            } else {
                rs.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnPaymentOptionsLoaded, rs);

        });
    }

    /**
     * Rebate tags are required: a null or empty array sends resultCode -2 without a facade call.
     * The locale string is handled the same way as countryCode in GetAppItems.
     */
    public void GetRebateOptions(int count, int offset, String locale, String[] rebateTags) {
        SdkUnity.log("GetRebateOptionsForRebateIds() called with: serverId = [" + count + "], roleId = [" + offset + "], rebateIds = [" + Arrays.toString(rebateTags) + "]");
        // Created before the check because both the error path and the later callback send this
        // same object.
        GetRebateOptionsResult resView = new GetRebateOptionsResult();
        if (rebateTags == null || rebateTags.length == 0) {
            resView.resultCode = -2;
            resView.message = "rebateIds cannot be empty";
            SdkUnity.sendToGame(MsgType.OnGetRebateOptions, resView);
            return;
        }
        // Copied into a new ArrayList, so the list handed to queryRebates does not share storage
        // with the caller's array.
        List<String> tags = new ArrayList<>(Arrays.asList(rebateTags));
        Locale loc = LocaleUtils.INSTANCE.getCurrentLocale();
        if(!TextUtils.isEmpty(locale)) {
            String[] codes = locale.split("_");
            if (codes.length == 2)
                loc = new Locale(codes[0], codes[1]);
        }
        PaymentFacade.queryRebates(SdkUnity.getGameActivity(), count, offset, loc, tags, result -> {
            logResult("Rebate Options Result", result);
            if (result.isSuccess()) {
                // convertList returns null for a null payload, so data can be null even on
                // success.
                resView.data = CompatibleRebateOptionItem.convertList((List<UserPurchaseInfo>) result.getSuccessData());
            } else {
                resView.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnGetRebateOptions, resView);
        });
    }

    /**
     * Starts a purchase of productId; an empty productId is reported as a -2 error under
     * OnPaymentProcessed.
     */
    public void purchase(int count, int offset, String productId, String gameData, int qty, String paymentChannel){
        SdkUnity.log("purchase() called with: serverId = [" + count
                + "], roleId = [" + offset + "], itemId = [" + productId
                + "], region = [" + gameData
                + "], topupLimit = [" + qty + "], gameData = [" + paymentChannel + "]");

        if (TextUtils.isEmpty(productId)) {
            sendIAPError(MsgType.OnPaymentProcessed, "Empty param : ItemId");
            return;
        }

        // count goes to setStartTime and offset to setEndTime. gameData goes to setItemId and
        // paymentChannel to setCategory, each only when non-empty. qty goes to setCount only when
        // positive, so 0 or a negative value leaves the builder's count as it was.
        StoreItem.StoreItemBuilder itemDetails = new StoreItem.StoreItemBuilder(productId);
        itemDetails.setEndTime(offset);
        itemDetails.setStartTime(count);
        if(!TextUtils.isEmpty(gameData)) {
            itemDetails.setItemId(gameData);
        }
        if(qty>0) {
            itemDetails.setCount(qty);
        }
        if(!TextUtils.isEmpty(paymentChannel)){
            itemDetails.setCategory(paymentChannel);
        }

        // The callback gets a Result2 and a ProductQuantity. The quantity part is read whether or
        // not the result succeeded, so paymentStep, and paymentEligibility when present, are sent
        // alongside either the transaction or the error.
        PaymentFacade.queryPaymentMethods(SdkUnity.getGameActivity(), itemDetails.build(), (result, productQuantity) -> {
            ProcessPaymentResult ppr = new ProcessPaymentResult();

            if (result.isSuccess()) {
                ppr.transactionInfo = (TransactionInfo) result.getSuccessData();
            } else {
                ppr.setMSDKError(result.getFailureError());
            }
            PaymentEligibility eligibility = productQuantity.getItem();
            if (eligibility!= null){
                ppr.paymentEligibility = eligibility;
            }
            ppr.paymentStep = productQuantity.getQuantity();
            SdkUnity.sendToGame(MsgType.OnPaymentProcessed, ppr);

        });
    }



    /**
     * Parses jsonExtralInfo with Gson into UnityPurchaseParams, converts that to PaymentDetails
     * and opens PaymentFacade.purchaseVirtualCurrency for itemId.
     */
    public void ShowPurchasePage(String itemId, String jsonExtralInfo) {

        // Keys missing from the JSON keep Java defaults (0, false, null);
        // castToPaymentInfoRequestParams then skips a null or empty locale and a topupLimit of 0.
        UnityPurchaseParams paramsView = (new Gson()).fromJson(jsonExtralInfo, UnityPurchaseParams.class);
        PaymentDetails info = paramsView.castToPaymentInfoRequestParams();
        PaymentFacade.purchaseVirtualCurrency(SdkUnity.getGameActivity(), itemId, info, (result, qty) -> {
                    logResult("Embedded Window Result", result);
                    ProcessPaymentResult rs = new ProcessPaymentResult();
                    if (result.isSuccess()) {
                        rs.transactionInfo = (TransactionInfo) result.getSuccessData();
                    } else {
                        rs.setMSDKError(result.getFailureError());
                    }
                    SdkUnity.sendToGame(MsgType.OnPaymentProcessed, rs);
                });
    }

    /**
     * Starts an event payment; region is the required item id, and an empty region sends a -2
     * error under OnEventPaymentProcessed.
     */
    public void ProcessEventPayment(int eventServer, int eventRole, String locale, String region, String userId, int topup, String userData) {
        SdkUnity.log("ProcessEventPayment() called with: region = ["+locale+"], itemId = ["+region+"], eventId = ["+userId+"], topupLimit = ["+topup+"], serverId = ["+eventServer+"], roleId = ["+eventRole+"], gameData = ["+userData+"]");

        if (TextUtils.isEmpty(region)) {
            sendIAPError(MsgType.OnEventPaymentProcessed, "Empty param : ItemId");
            return;
        }

        // The builder takes region and userId. locale goes to setItemId, the server and role ints
        // to start and end time, topup to setCount only when positive, and userData to
        // setCategory.
        StoreItem.StoreItemBuilder request = new StoreItem.StoreItemBuilder(region, userId);
        if(!TextUtils.isEmpty(locale)) {
            request.setItemId(locale);
        }
        request.setStartTime(eventServer);
        request.setEndTime(eventRole);
        if(topup>0) {
            request.setCount(topup);
        }
        if(!TextUtils.isEmpty(userData)){
            request.setCategory(userData);
        }

        // Two-stage callback. onInitResult only logs on success and sends the error on failure.
        // onResult sends the final transaction outcome. Both use OnEventPaymentProcessed, so the
        // game cannot tell an init failure from a payment failure by message type.
        PaymentFacade.init(SdkUnity.getGameActivity(), request.build(), new PaymentFacade.InitCallback() {
            @Override
            public void onInitResult(@NonNull Result2 result) {
                if(result.isSuccess()) {
                    EventInitInfo info = (EventInitInfo) result.getSuccessData();
                    SdkUnity.log("onEventInit result: success, eventTransactionId = "+info.getEventId());
                }else {
                    ProcessPaymentResult ppr = new ProcessPaymentResult();
                    ppr.setMSDKError(result.getFailureError());
                    SdkUnity.sendToGame(MsgType.OnEventPaymentProcessed, ppr);
                }
            }
            @Override
            public void onResult(@NonNull Result2 result, @NonNull ProductQuantity qty) {

                ProcessPaymentResult ppr = new ProcessPaymentResult();
                if(result.isSuccess()){
                    ppr.transactionInfo = (TransactionInfo)result.getSuccessData();
                }
                else {
                    ppr.setMSDKError(result.getFailureError());
                }
                SdkUnity.sendToGame(MsgType.OnEventPaymentProcessed, ppr);

            }
        });
    }


    /**
     * Reads order status for count and offset and wraps the success payload in
     * CompatibleScanResult before sending.
     */
    public void ScanGoogleInAppPurchaseInventory(int count, int offset) {
        PaymentFacade.queryOrderStatus(SdkUnity.getGameActivity(), count, offset, result -> {
            ScanGoogleInAppPurchaseInventoryResult rs = new ScanGoogleInAppPurchaseInventoryResult();
            if (result.isSuccess()) {
                rs.data = new CompatibleScanResult((PurchaseResult) result.getSuccessData());

            } else {
                rs.setMSDKError(result.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnScanGoogleInAppPurchaseInventoryResult, rs);

        });
    }

    /**
     * Logs the success payload's toString or the failure error under the tag; callbacks call it
     * before building their result.
     */
    private <T> void logResult(String tag, Result2 result) {
        if (result.isSuccess()) {
            SdkUnity.log(tag + ":" + result.getSuccessData().toString());
        } else {
            SdkUnity.log(tag + ":" + result.getFailureError());
        }
    }

    /**
     * Shared failure for missing arguments: resultCode -2 with the given reason, sent under the
     * caller's message type.
     */
    private void sendIAPError(MsgType msgType, String reason) {
        BaseResult rs = new BaseResult();
        rs.resultCode = -2;
        rs.message = reason;
        SdkUnity.sendToGame(msgType, rs);

    }

    /**
     * Gson target for ShowPurchasePage; the JSON keys must match these field names exactly, or the
     * fields keep their defaults.
     */
    public static class UnityPurchaseParams {
        public int rebateFlag;
        public int serverId;
        public boolean localizeProductPrice;
        public String locale;
        public int topupLimit;
        public boolean isOfferPersonalized;
        public int roleId;
        public List<String> appItemIds;
        public List<String> itemsIds;
        public List<String> rebateIds;
        public String region;


        /**
         * serverId goes to count, roleId to start offset and rebateFlag to start time.
         * localizeProductPrice goes to setActive, isOfferPersonalized to setPrivate and region to
         * setTitle. The three id lists are passed even when null. locale is parsed the same way as
         * elsewhere, and topupLimit becomes the max count only when positive.
         */
        public PaymentDetails castToPaymentInfoRequestParams() {
            PaymentDetails.PaymentDetailsBuilder param = new PaymentDetails.PaymentDetailsBuilder();

            param.setCount(this.serverId);
            param.setStartOffset(this.roleId);
            param.setStartTime(this.rebateFlag);
            param.setActive(this.localizeProductPrice);
            param.setCategories(this.itemsIds);
            param.setOptionalIds(this.appItemIds);
            param.setTags(this.rebateIds);
            param.setTitle(this.region);
            param.setPrivate(this.isOfferPersonalized);
            if (!TextUtils.isEmpty(this.locale)) {
                String[] codes = this.locale.split("_");
                if (codes.length == 2) {
                    param.setLocale(new Locale(codes[0], codes[1]));
                }
            }
            if (this.topupLimit > 0) {
                param.setMaxCount(this.topupLimit);
            }

            return param.build();
        }
    }

    /**
     * Succeeded purchases are passed through as they are; each failure is flattened into a
     * CompatibleConsumptionFailure, keeping the order.
     */
    public static class CompatibleScanResult {
        public List<PurchaseItem> succeedPurchases;
        public List<CompatibleConsumptionFailure> failedPurchases;
        public CompatibleScanResult(PurchaseResult result) {
            succeedPurchases = result.getSucceedPurchases();
            failedPurchases = new ArrayList<>();
            for(ConsumptionFailure f : result.getFailedPurchases()){
                failedPurchases.add(new CompatibleConsumptionFailure(f));
            }
        }
    }

    public static class CompatibleConsumptionFailure {
        public String productId;
        public int errorCode;
        public String errorMessage;
        /**
         * Copies the error's code and localized message into plain fields, so the game receives
         * numbers and text rather than the error object.
         */
        public CompatibleConsumptionFailure(ConsumptionFailure f){
            this.productId = f.getProductId();
            this.errorCode = f.getError().getCode();
            this.errorMessage = f.getError().getLocalizedMessage();
        }
    }

    //region views for unity

    public static class ProcessPaymentResult extends BaseResult{
        public PaymentEligibility paymentEligibility;
        public TransactionInfo transactionInfo;
        /**
         * Set from ProductQuantity.getQuantity in purchase; stays 0 in the other senders of
         * ProcessPaymentResult.
         */
        public int paymentStep;
    }

    public static class GetRebateOptionsResult extends BaseResult {
        public List<CompatibleRebateOptionItem> data;
    }

    public static class GetEventsPricingResult extends BaseResult {
        public List<PricingEvent> events;
        public List<CompatibleIAPItem> items;
        public int localizeResult;
    }

    public static class GetPaymentCountryCodeResult extends BaseResult {
        public String data;
    }

    public static class GetAppItemsResult extends BaseResult {
        List<CompatibleAppItem> data;
    }

    public static class LoadEventConfigsResult extends BaseResult {
        public List<LessIsMoreEvent> data;
    }

    public static class GetPurchaseItemsResult extends BaseResult {
        public String channelId;
        public String channelDescription;
        public String channelIconUrl;
        public String channelName;
        public int channelFlag;
        public List<CompatibleIAPItem> data;
        public int localizeResult;
    }

    public static class ScanGoogleInAppPurchaseInventoryResult extends BaseResult {
        public CompatibleScanResult data;
    }

    public static class RedeemResult extends BaseResult {
        public List<app.payment.billing.RedeemResult.RedeemItem> redeemList;
        public int totalRedeemed;
        public String errorMessage;
    }

    //endregion

    //region Views for API result -----------


    public static class CompatibleIAPItem {
        public int appPoints;
        public String itemId;
        public String name;
        public String iconUrl;
        public long appItemId;
        public long rebateCardId;
        public String price;
        public long microPrice;
        public String priceCode;
        public String pointName;
        public boolean isPromo;
        public int promoPoints;
        public int oneTimePromoPoints;
        public boolean localized;
        public String eventId;
        public PaymentItem.Subscription subscription;
        public boolean isSubscription;

        /**
         * Field names differ from their sources. appPoints comes from getQuantity and isPromo from
         * isAvailable. rebateCardId comes from getPriceMicros, appItemId from getStartTime,
         * microPrice from getValidUntil and localized from isPriceOverride. Check this mapping
         * before renaming either side.
         */
        public CompatibleIAPItem(PaymentItem p) {
            this.name = p.getName();
            this.itemId = p.getItemId();
            this.appPoints = p.getQuantity();
            this.iconUrl = p.getIconUrl();
            this.price = p.getPrice();
            this.isPromo = p.isAvailable();
            this.promoPoints = p.getPointAmount();
            this.oneTimePromoPoints = p.getBonusAmount();
            this.rebateCardId = p.getPriceMicros();
            this.appItemId = p.getStartTime();
            this.pointName = p.getPointName();
            this.priceCode = p.getPriceCode();
            this.eventId = p.getEventId();
            this.microPrice = p.getValidUntil();
            this.localized = p.isPriceOverride();
            this.subscription = p.getSubscription();
            this.isSubscription = p.hasSubscription();
        }

        /**
         * Builds one CompatibleIAPItem per PaymentItem, keeping the input order.
         */
        public static List<CompatibleIAPItem> convertList(List<PaymentItem> items) {
            List<CompatibleIAPItem> list = new ArrayList<>();
            for (PaymentItem p : items) {
                list.add(new CompatibleIAPItem(p));
            }
            return list;
        }
    }

    static class CompatibleAppItem {
        public long id;
        public String name;
        public String desc;
        public String icon;

        /**
         * Name, description and icon are read from each item's getDetails(), while id comes from
         * the item itself.
         */
        public static List<CompatibleAppItem> convertList(List<AppItem> items) {
            List<CompatibleAppItem> list = new ArrayList<>();
            for (AppItem p : items) {
                CompatibleAppItem item = new CompatibleAppItem();
                item.id = p.getId();
                item.name = p.getDetails().getName();
                item.desc = p.getDetails().getDescription();
                item.icon = p.getDetails().getIconUrl();
                list.add(item);
            }
            return list;
        }
    }

    public static class CompatibleRebateOptionItem {
        public long rebateId = 0L;
        public int rebateAmount = 0;
        public int remainingDays = 0;
        public int rebateDays = 0;
        public boolean validToPurchase = false;
        public boolean validToRedeem = false;
        public boolean owned = false;
        public String name = "";
        public String description = "";

        /**
         * A null input gives null, otherwise one item per entry. rebateId comes from getTimestamp.
         * rebateDays and rebateAmount come from the item info's quantity and limit. owned,
         * validToPurchase, validToRedeem and remainingDays come from the user info's isVip, isNew,
         * isVerified and getLevel.
         */
        public static List<CompatibleRebateOptionItem> convertList(List<UserPurchaseInfo> list){
            if (list==null) return null;
            List<CompatibleRebateOptionItem> ans = new ArrayList<>();
            for(UserPurchaseInfo p : list){
                CompatibleRebateOptionItem item = new CompatibleRebateOptionItem();
                item.rebateId = p.getTimestamp();
                UserPurchaseInfo.ItemInfo itemInfo = p.getInfo();
                item.name = itemInfo.getName();
                item.description = itemInfo.getDescription();
                item.rebateDays = itemInfo.getQuantity();
                item.rebateAmount = itemInfo.getLimit();
                UserPurchaseInfo.UserInfo userInfo = p.getUser();
                item.owned = userInfo.isVip();
                item.validToPurchase = userInfo.isNew();
                item. validToRedeem = userInfo.isVerified();
                item.remainingDays = userInfo.getLevel();
                ans.add(item);
            }
            return ans;
        }
    }
    //endregion
}
