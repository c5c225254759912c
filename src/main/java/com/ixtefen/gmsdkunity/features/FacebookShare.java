package com.ixtefen.gmsdkunity.features;

import app.share.Attachment;
import app.share.FileAttachment;
import app.share.ImageAttachment;
import app.share.MediaFile;
import app.share.PostContent;
import app.share.SharePayload;

import social.FriendInviteManager;

import android.text.TextUtils;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.ShareDelegate;
import com.ixtefen.gmsdkunity.model.BaseResult;

import java.util.List;

import sharecontent.MessengerShareContent;
import sharecontent.PhotoShareContent;
import sharecontent.StoryShareContent;
import sharecontent.VideoPostContent;
import sharecontent.VideoShareContent;

public class FacebookShare extends ShareDelegate {

    public static void inviteFriends(String title, String message, String metaData, String objectId) {
        SharePayload.Builder payloadBuilder = new SharePayload.Builder();
        // Only non-empty fields are set, so null or empty arguments leave the builder's own
        // defaults.
        if (!TextUtils.isEmpty(title)) {
            payloadBuilder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            payloadBuilder.setMessage(message);
        }
        if (!TextUtils.isEmpty(metaData)) {
            payloadBuilder.setMetaData(metaData);
        }
        if (!TextUtils.isEmpty(objectId)) {
            payloadBuilder.setObjectId(objectId);
        }
        SharePayload payload = payloadBuilder.build();
        FriendInviteManager manager = new FriendInviteManager(SdkUnity.getGameActivity());
        // 3 identifies Facebook as the platform
        manager.invite(3, payload, appResponse -> {
            BaseResult response = new BaseResult();
            if (appResponse.isSuccess()) {
                // On success the data is cast to String as the message. resultCode is set only on
                // failure.
                response.message = (String) appResponse.getSuccessData();
            } else {
                response.resultCode = appResponse.getFailureError().getCode();
                response.message = appResponse.getFailureError().getMessage();
            }
            SdkUnity.sendToGame(MsgType.OnInviteFriends, response);
        });
    }

    /**
     * Unlike inviteFriends, objectId comes before metaData in the parameter list.
     */
    public static void sendGameMessageToFriends(List<String> friends, String title, String message, String objectId, String metaData) {
        SharePayload.Builder payloadBuilder = new SharePayload.Builder();
        if (!TextUtils.isEmpty(title)) {
            payloadBuilder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            payloadBuilder.setMessage(message);
        }
        if (!TextUtils.isEmpty(metaData)) {
            payloadBuilder.setMetaData(metaData);
        }
        if (!TextUtils.isEmpty(objectId)) {
            payloadBuilder.setObjectId(objectId);
        }
        SharePayload payload = payloadBuilder.build();

        FriendInviteManager manager = new FriendInviteManager(SdkUnity.getGameActivity());
        // Uses the same platform id 3 as inviteFriends.
        manager.sendToFriends(3, payload, friends, appResponse -> {
            // A successful send reports an empty BaseResult. Only a failure fills in the error.
            BaseResult response = new BaseResult();
            if (appResponse.isSuccess()) {
                SdkUnity.log("Invite success");
            } else {
                SdkUnity.logError("Invite failed, " + appResponse.getFailureError().getMessage());
                response.setMSDKError(appResponse.getFailureError());
            }
            SdkUnity.sendToGame(MsgType.OnSendGameMessageToFriends, response);
        });
    }

    public static void shareImagesToFacebookWall(String caption, String... imageUris) {
        // Each URI becomes a file attachment in the given order. No URIs gives an empty array.
        Attachment[] images = new Attachment[imageUris.length];
        for (int i = 0; i < imageUris.length; i++) {
            images[i] = new FileAttachment(imageUris[i]);
        }
        ShareDelegate.doShare(3, new PhotoShareContent.Builder().setPhotos(images).setCaption(caption).build());
    }

    public static void shareLinkToFacebookWall(String url, String content, String hashtags) {
        ShareDelegate.doShare(3, new PostContent.Builder().setContent(content).setLink(url).setHashtags(hashtags).build());
    }

    public static void shareLinkToFacebookMessenger(String url) {
        ShareDelegate.doShare(3, new MessengerShareContent.Builder().setLink(url).build());
    }

    public static void shareVideoToFacebookWall(String videoUri, String caption) {
        ShareDelegate.doShare(3, new VideoPostContent.Builder().setVideo(new MediaFile(videoUri)).setCaption(caption).build());
    }

    public static void shareStoryToFacebook(String stickerUri, byte[] stickerBgImageBuffer, byte[] stickerImageBuffer, String caption, String appName) {
        // The background image is added before the sticker media and sticker image. caption
        // becomes the title and appName the description.
        ShareDelegate.doShare(3, new StoryShareContent.Builder().addImage(new ImageAttachment(stickerBgImageBuffer)).setMedia(new MediaFile(stickerUri)).addImage(new ImageAttachment(stickerImageBuffer)).setTitle(caption).setDescription(appName).build());
    }

    public static void shareVideoToFacebookReels(String videoUri, byte[] thumBnailData) {
        ShareDelegate.doShare(3, new VideoShareContent.Builder().setThumbnail(new ImageAttachment(thumBnailData)).setVideo(new MediaFile(videoUri)).build());
    }
}
