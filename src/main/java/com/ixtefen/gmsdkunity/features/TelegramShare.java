/*
 * Builds Telegram share content for an image, a video or a link and passes it to
 * ShareDelegate.doShare, using the same channel code, -4, in all three methods. Image and video
 * shares attach a text part built from the link and content strings, while the link share sends a
 * PostContent on its own.
 */
package com.ixtefen.gmsdkunity.features;

import app.share.PostContent;

import com.ixtefen.sdk.android.share.model.ShareImageContent;
import com.ixtefen.sdk.android.share.model.ShareTextContent;
import com.ixtefen.sdk.android.share.model.ShareVideoContent;
import com.ixtefen.sdk.android.share.telegram.model.TelegramShareImageContent;
import com.ixtefen.sdk.android.share.telegram.model.TelegramShareVideoContent;

import com.ixtefen.gmsdkunity.ShareDelegate;

public class TelegramShare extends ShareDelegate {

    public static void shareImageToTelegram(String imagePath, String link, String content) {
        ShareTextContent postContent = new ShareTextContent.Builder()
                .link(link)
                .content(content)
                .build();
        // The image is referenced by its file path and travels together with the text part in one
        // TelegramShareImageContent.
        TelegramShareImageContent imitData = new TelegramShareImageContent.Builder()
                .image(new ShareImageContent.Builder().filePath(imagePath).build())
                .text(postContent)
                .build();
        ShareDelegate.doShare(-4, imitData);
    }

    public static void shareVideoToTelegram(String videoPath, String link, String content) {
        ShareTextContent postContent = new ShareTextContent.Builder()
                .link(link)
                .content(content)
                .build();
        TelegramShareVideoContent videoInitData = new TelegramShareVideoContent.Builder()
                .video(new ShareVideoContent.Builder().videoPath(videoPath).build())
                .text(postContent)
                .build();
        ShareDelegate.doShare(-4, videoInitData);
    }

    public static void shareLinkToTelegram(String link, String content) {
        // Link shares use the generic PostContent builder, whose setters are named setLink and
        // setContent, rather than a Telegram-specific content type.
        PostContent postContent = new PostContent.Builder()
                .setLink(link)
                .setContent(content)
                .build();
        ShareDelegate.doShare(-4, postContent);
    }
}
