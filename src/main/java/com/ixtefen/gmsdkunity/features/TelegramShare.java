package com.ixtefen.gmsdkunity.features;

import app.share.FileAttachment;
import app.share.MediaFile;
import app.share.PostContent;

import media.ImageShare;
import media.VideoShare;

import com.ixtefen.gmsdkunity.ShareDelegate;

/**
 * Builds Telegram image, video or link shares and hands them to ShareDelegate.doShare.
 */
public class TelegramShare extends ShareDelegate {

    public static void shareImageToTelegram(String imagePath, String link, String content) {
        PostContent postContent = new PostContent.Builder()
                .setLink(link)
                .setContent(content)
                .build();
        ImageShare imitData = new ImageShare.Builder()
                .setImage(new FileAttachment(imagePath))
                .setPostContent(postContent)
                .build();
        // All three methods pass the same -4 to doShare, so a change to it must be made in each
        // one.
        ShareDelegate.doShare(-4, imitData);
    }

    public static void shareVideoToTelegram(String videoPath, String link, String content) {
        PostContent postContent = new PostContent.Builder()
                .setLink(link)
                .setContent(content)
                .build();
        VideoShare videoInitData = new VideoShare.Builder()
                .setVideo(new MediaFile(videoPath))
                .setPostContent(postContent)
                .build();
        ShareDelegate.doShare(-4, videoInitData);
    }

    public static void shareLinkToTelegram(String link, String content) {
        PostContent postContent = new PostContent.Builder()
                .setLink(link)
                .setContent(content)
                .build();
        // A link share passes the PostContent itself, with no media attached.
        ShareDelegate.doShare(-4, postContent);
    }
}
