/*
 * Static entry points that wrap a file path, link or image bytes in a share content object and
 * pass it to the inherited doShare. Every method passes the same code, -5.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.sdk.android.share.instagram.model.InstagramShareStoryContent;
import com.ixtefen.sdk.android.share.model.ShareImageContent;
import com.ixtefen.sdk.android.share.model.ShareVideoContent;

import app.share.FileAttachment;
import app.share.MediaFile;
import app.share.PostContent;

import com.ixtefen.gmsdkunity.ShareDelegate;

public class InstagramShare extends ShareDelegate {
    public static void shareImageToInstagram(String imgPath) {
        doShare(-5, new FileAttachment(imgPath));
    }

    public static void shareVideoToInstagram(String videoPath) {
        doShare(-5, new MediaFile(videoPath));
    }

    public static void shareLinkToInstagram(String url, String imgPath) {
        // The link and the image path travel together in one PostContent.
        PostContent postContent = new PostContent.Builder().setLink(url).setContent(imgPath).build();
        doShare(-5, postContent);
    }

    public static void shareStoryToInstagram(String caption, byte[] backgroundImage, byte[] stickerImage, String linkLabel, String linkUrl) {
        // caption becomes the background video's path, and both byte arrays become image content
        // for the background and the sticker.
        doShare(-5, new InstagramShareStoryContent.Builder().backgroundImage(new ShareImageContent.Builder().imageData(backgroundImage).build()).backgroundVideo(new ShareVideoContent.Builder().videoPath(caption).build()).sticker(new ShareImageContent.Builder().imageData(stickerImage).build()).build());
    }
}
