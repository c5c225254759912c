/*
 * Builds Facebook share and friend-request payloads from the game's strings, file paths and byte
 * buffers and hands them to the SDK's share layer with platform id 3. The two friend-request
 * methods get a handler from ShareHandlersFactory and report the outcome to the game via
 * SdkUnity.sendToGame, each under its own message type. The wall, Messenger, story and reels
 * shares build a content object and pass it to the inherited ShareDelegate.doShare.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.sdk.android.share.facebook.model.FacebookShareImageContent;
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareReelsContent;
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareStoryContent;
import com.ixtefen.sdk.android.share.facebook.model.FacebookShareVideoContent;
import com.ixtefen.sdk.android.share.facebook.model.MessengerShareTextContent;
import com.ixtefen.sdk.android.share.handler.ShareHandlersFactory;
import com.ixtefen.sdk.android.share.model.GameRequestParams;
import com.ixtefen.sdk.android.share.model.ShareImageContent;
import com.ixtefen.sdk.android.share.model.ShareTextContent;
import com.ixtefen.sdk.android.share.model.ShareVideoContent;

import android.text.TextUtils;

import com.ixtefen.gmsdkunity.MsgType;
import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.ShareDelegate;
import com.ixtefen.gmsdkunity.model.BaseResult;

import java.util.List;

public class FacebookShare extends ShareDelegate {

    public static void inviteFriends(String title, String message, String metaData, String objectId) {
        // Null or empty strings are skipped, so the builder keeps its own value for any field not
        // given.
        GameRequestParams.Builder payloadBuilder = new GameRequestParams.Builder();
        if (!TextUtils.isEmpty(title)) {
            payloadBuilder.title(title);
        }
        if (!TextUtils.isEmpty(message)) {
            payloadBuilder.message(message);
        }
        if (!TextUtils.isEmpty(metaData)) {
            payloadBuilder.metaData(metaData);
        }
        if (!TextUtils.isEmpty(objectId)) {
            payloadBuilder.objectId(objectId);
        }
        GameRequestParams payload = payloadBuilder.build();
        // 3 identifies Facebook as the platform
        ShareHandlersFactory.INSTANCE.getShareToFriendsHandler(SdkUnity.getGameActivity(), 3).inviteFriends(payload, appResponse -> {
            BaseResult response = new BaseResult();
            if (appResponse.isSuccess()) {
                // On success the data is the message. resultCode is set only on failure.
                response.message = appResponse.unwrap();
            } else {
                response.resultCode = appResponse.getErrorInfo().getCode();
                response.message = appResponse.getErrorInfo().getMessage();
            }
            // Sent whatever the outcome, so each time the handler invokes this callback the game
            // gets one OnInviteFriends.
            SdkUnity.sendToGame(MsgType.OnInviteFriends, response);
        });
    }

    /**
     * Argument order differs from inviteFriends: objectId comes before metaData here.
     */
    public static void sendGameMessageToFriends(List<String> friends, String title, String message, String objectId, String metaData) {
        GameRequestParams.Builder payloadBuilder = new GameRequestParams.Builder();
        if (!TextUtils.isEmpty(title)) {
            payloadBuilder.title(title);
        }
        if (!TextUtils.isEmpty(message)) {
            payloadBuilder.message(message);
        }
        if (!TextUtils.isEmpty(metaData)) {
            payloadBuilder.metaData(metaData);
        }
        if (!TextUtils.isEmpty(objectId)) {
            payloadBuilder.objectId(objectId);
        }
        GameRequestParams payload = payloadBuilder.build();

        // The friend list goes to the handler as given, with no null or empty check.
        ShareHandlersFactory.INSTANCE.getShareToFriendsHandler(SdkUnity.getGameActivity(), 3).shareGameMessageToFriends(payload, friends, appResponse -> {
            BaseResult response = new BaseResult();
            // On success the response is an empty BaseResult; only failures copy error info into
            // it via setMSDKError, so the game tells the two apart by those fields.
            if (appResponse.isSuccess()) {
                SdkUnity.log("Invite success");
            } else {
                SdkUnity.logError("Invite failed, " + appResponse.getErrorInfo().getMessage());
                response.setMSDKError(appResponse.getErrorInfo());
            }
            SdkUnity.sendToGame(MsgType.OnSendGameMessageToFriends, response);
        });
    }

    public static void shareImagesToFacebookWall(String caption, String... imageUris) {
        // Each URI becomes an image in the given order. No URIs gives an empty array.
        ShareImageContent[] images = new ShareImageContent[imageUris.length];
        for (int i = 0; i < imageUris.length; i++) {
            // Each URI is used as a local file path for its image.
            images[i] = new ShareImageContent.Builder().filePath(imageUris[i]).build();
        }
        // The caption is the post's hashtag.
        ShareDelegate.doShare(3, new FacebookShareImageContent.Builder().images(images).hashtag(caption).build());
    }

    public static void shareLinkToFacebookWall(String url, String content, String hashtags) {
        // Unlike the friend requests, these values are passed without empty checks, so null or
        // empty strings reach the builder as given.
        ShareDelegate.doShare(3, new ShareTextContent.Builder().content(content).link(url).hashtags(hashtags).build());
    }

    public static void shareLinkToFacebookMessenger(String url) {
        // Only the link is set for Messenger; there is no text or hashtag.
        ShareDelegate.doShare(3, new MessengerShareTextContent.Builder().link(url).build());
    }

    public static void shareVideoToFacebookWall(String videoUri, String caption) {
        // The video is wrapped in a ShareVideoContent built from the path, and the caption becomes
        // the hashtag, as for images.
        ShareDelegate.doShare(3, new FacebookShareVideoContent.Builder().video(new ShareVideoContent.Builder().videoPath(videoUri).build()).hashtag(caption).build());
    }

    public static void shareStoryToFacebook(String stickerUri, byte[] stickerBgImageBuffer, byte[] stickerImageBuffer, String caption, String appName) {
        // The first image is the background and the second the sticker; the media file is the
        // background video. Facebook's story intent carries no caption or app name.
        ShareDelegate.doShare(3, new FacebookShareStoryContent.Builder().backgroundImage(new ShareImageContent.Builder().imageData(stickerBgImageBuffer).build()).backgroundVideo(new ShareVideoContent.Builder().videoPath(stickerUri).build()).sticker(new ShareImageContent.Builder().imageData(stickerImageBuffer).build()).build());
    }

    public static void shareVideoToFacebookReels(String videoUri, byte[] thumBnailData) {
        // The thumbnail bytes become the reel's sticker image, and the video comes from the given
        // path.
        ShareDelegate.doShare(3, new FacebookShareReelsContent.Builder().sticker(new ShareImageContent.Builder().imageData(thumBnailData).build()).video(new ShareVideoContent.Builder().videoPath(videoUri).build()).build());
    }
}
