/*
 * Connects the game's announcement requests to an AnnouncementDialogManager and reports each
 * dialog and request event back to the game through SdkUnity.sendToGame. getAnnouncementList maps
 * the game's numeric type and locale string and creates the manager on first use. It then records
 * the request id the manager returns under the game's job id, and the cancel and close methods
 * look job ids up in that map. The manager is the shared state: until the first list request
 * creates it, every cancel and close call does nothing. Results are copied into plain classes with
 * public fields before they are sent.
 */
package com.ixtefen.gmsdkunity.features;

import app.announcement.AnnouncementDialogManager;
import announcement.StatusCallback;
import app.callback.Result2;
import app.device.LocaleUtils;

import announcementtype.AnnouncementType;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.model.BaseResult;
import com.ixtefen.gmsdkunity.utils.UnityUrlCallback;
import com.ixtefen.sdk.android.announcement.model.AnnouncementEntity;
import com.ixtefen.sdk.android.announcement.model.AnnouncementList;
import com.ixtefen.sdk.android.announcement.model.AnnouncementNavigationBar;
import com.ixtefen.sdk.android.announcement.model.AnnouncementPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AnnouncementFeature {

    /**
     * Created lazily with the game activity current at the first getAnnouncementList call, then
     * reused for all later requests.
     */
    private AnnouncementDialogManager announcementManager;

    /**
     * Read each time a dialog asks whether to override a URL, so setting it later still affects
     * dialogs already shown.
     */
    private UnityUrlCallback unityUrlCallback;

    /** Unity's job id → the manager's request id, for cancel and close. */
    private final Map<Integer, Integer> requestIds = new HashMap<>();

    /**
     * Cancel all on-going requests
     */
    public void cancelAllRequests() {
        if (announcementManager != null) {
            announcementManager.cancelAllJobs();
        }
    }

    /**
     * Cancel pending/on-going request of {@param jobId}
     *
     * @param jobId Unique id of that request
     */
    public void cancelRequest(int jobId) {
        if (announcementManager != null) {
            // A job id that was never passed to getAnnouncementList is looked up as request id 0.
            announcementManager.cancelJob(requestIds.getOrDefault(jobId, 0));
            // Also dismiss all shown dialogs
            announcementManager.dismissAllDialogs();
        }
    }

    /**
     * Close all announcement dialogs shown
     */
    public void closeAllDialogs() {
        if (announcementManager != null) {
            announcementManager.dismissAllDialogs();
        }
    }

    /**
     * Close announcement dialog with id {@param jobId}
     *
     * @param jobId Unique id of that request
     */
    public void closeDialog(int jobId) {
        if (announcementManager != null) {
            // Same lookup as cancelRequest: an unknown job id becomes request id 0.
            announcementManager.dismissDialog(requestIds.getOrDefault(jobId, 0));
        }
    }

    /**
     * Get and show announcement list
     *
     * @param type   Announcement list to be shown
     * @param jobId  Id of that request
     * @param region Current region of the player
     * @param locale Current locale
     */
    public void getAnnouncementList(int type, int jobId, String region, String locale) {
        SdkUnity.log("getAnnouncementList() called with: type = [" + type + "], serverId = [" + jobId
                + "], region = [" + region + "], locale = [" + locale + "]");
        // 1 gives INDEPENDENT, 2 gives SPLASH, and any other value, 0 and negatives included,
        // keeps NAVIGABLE.
        AnnouncementType announcementType = AnnouncementType.NAVIGABLE;
        if (type == 1) {
            announcementType = AnnouncementType.INDEPENDENT;
        } else if (type == 2) {
            announcementType = AnnouncementType.SPLASH;
        }
        // region parse
        if (TextUtils.isEmpty(region)) {
            // Null and empty are both normalised to an empty string, so the manager never receives
            // a null region.
            region = "";
        }
        // locale parse
        Locale l = LocaleUtils.instance.getCurrentLocale();
        // Only a two-part string overrides the device locale: "en_US" becomes Locale("en", "US"),
        // while "en" or "zh_Hant_TW" split into 1 or 3 parts and leave the current locale in
        // place.
        if (!TextUtils.isEmpty(locale)) {
            String[] lar = locale.split("_");
            if (lar.length == 2) {
                l = new Locale(lar[0], lar[1]);
            }
        }
        if (announcementManager == null) {
            announcementManager = new AnnouncementDialogManager(SdkUnity.getGameActivity());
        }
        // The game's jobId is passed to the manager and also used as the key; the manager's
        // returned id is the value later used by cancelRequest and closeDialog. A repeated jobId
        // replaces the earlier mapping.
        requestIds.put(jobId, announcementManager.showAnnouncement(announcementType, jobId, region, l, new StatusCallback() {
            @Override
            public void onDialogClosed(int requestId, @NonNull AnnouncementType announcementType) {
                // Every callback reports the jobId captured from the enclosing call rather than
                // the manager's requestId argument, so the ids the game sees are its own job ids.
                SdkUnity.sendToGame(MsgType.OnAnnouncementDialogClosed,
                        new BaseAnnouncementResult(jobId, announcementType.getValue()));
            }

            @Override
            public void onDialogShown(int requestId, @NonNull AnnouncementType announcementType) {
                SdkUnity.sendToGame(MsgType.OnAnnouncementDialogShown,
                        new BaseAnnouncementResult(jobId, announcementType.getValue()));
            }

            @Override
            public void onRequestCancelled(int requestId, @NonNull AnnouncementType announcementType) {
                SdkUnity.sendToGame(MsgType.OnRequestAnnouncementCancelled,
                        new BaseAnnouncementResult(jobId, announcementType.getValue()));
            }

            @Override
            public void onResult(int requestId, @NonNull AnnouncementType announcementType,
                    @NonNull Result2 announcementResult) {
                // parse result
                GetAnnouncementListResult result = new GetAnnouncementListResult(jobId, announcementType.getValue());
                // Both branches send OnAnnouncementRequestFinished; on failure the list fields
                // keep their defaults and only the error is set.
                if (announcementResult.isSuccess()) {
                    // The success data is cast to AnnouncementList, so the manager must deliver
                    // that type for list requests.
                    AnnouncementList list = (AnnouncementList) announcementResult.getSuccessData();
                    result.usingWebView = list.isUsingWebView();
                    result.navigationBars = list.getNavigationBars();
                    List<CompatibleAnnouncementEntity> announcementList = new ArrayList<>();
                    // Entities are wrapped one by one; navigation bars go to the game as the SDK's
                    // own objects.
                    for (AnnouncementEntity da : list.getAnnouncements()) {
                        announcementList.add(new CompatibleAnnouncementEntity(da));
                    }
                    result.announcements = announcementList;
                } else {
                    result.setMSDKError(announcementResult.getFailureError());
                }
                SdkUnity.sendToGame(MsgType.OnAnnouncementRequestFinished, result);
            }

            @Override
            public void onStartRequestAnnouncementList(int requestId, @NonNull AnnouncementType announcementType) {
                SdkUnity.sendToGame(MsgType.OnStartRequestAnnouncementsList,
                        new BaseAnnouncementResult(jobId, announcementType.getValue()));
            }

            @Override
            public boolean shouldOverrideUrlLoading(int requestId, @NonNull AnnouncementType announcementType,
                    @NonNull String url) {
                // With no callback set this returns false, meaning no override.
                if (unityUrlCallback != null) {
                    return unityUrlCallback.onResult(jobId, announcementType.getValue(), url);
                }
                return false;
            }
        }));
    }

    public void setUnityUrlCallback(UnityUrlCallback unityUrlCallback) {
        this.unityUrlCallback = unityUrlCallback;
    }

    /**
     * Flat copy of an AnnouncementEntity taken at construction; the payload is wrapped as well.
     */
    public static class CompatibleAnnouncementEntity {

        public long id;
        public long navigationBarId;
        public int priority;
        public long displayTimeStart;
        public long displayTimeEnd;
        public CompatiblePayload payload;

        public CompatibleAnnouncementEntity(AnnouncementEntity entity) {
            id = entity.getId();
            navigationBarId = entity.getNavigationBarId();
            priority = entity.getPriority();
            // Both window bounds come from the seconds-based getters, so they are in seconds.
            displayTimeStart = entity.getDisplayStartTimeInSeconds();
            displayTimeEnd = entity.getDisplayEndTimeInSeconds();
            payload = new CompatiblePayload(entity.getPayload());
        }
    }

    /**
     * Copies four strings from the payload; a null payload makes construction throw
     * NullPointerException.
     */
    public static class CompatiblePayload {

        public String title;
        public String catalogTitle;
        public String imageUrl;
        public String content;

        public CompatiblePayload(AnnouncementPayload payload) {
            title = payload.getTitle();
            catalogTitle = payload.getCatalogTitle();
            imageUrl = payload.getImageUrl();
            content = payload.getContent();
        }
    }

    /**
     * requestId holds the game's job id, not the manager's request id, and announcementType holds
     * the enum's getValue() number.
     */
    public static class BaseAnnouncementResult extends BaseResult {

        public int requestId;
        public int announcementType;

        public BaseAnnouncementResult(int requestId, int announcementType) {
            this.requestId = requestId;
            this.announcementType = announcementType;
        }
    }

    /**
     * onResult fills the three extra fields only on success; otherwise they stay false and null.
     */
    public static class GetAnnouncementListResult extends BaseAnnouncementResult {

        public boolean usingWebView;
        public List<AnnouncementNavigationBar> navigationBars;
        public List<CompatibleAnnouncementEntity> announcements;

        public GetAnnouncementListResult(int requestId, int announcementType) {
            super(requestId, announcementType);
        }
    }
}
