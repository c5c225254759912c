/*
 * Builds VK share payloads for text, image and video and passes each to the inherited doShare with
 * the integer code 5, which all three methods use. Each method starts from a ShareTextContent
 * holding the caption, link and hashtags. The media variants wrap it in a VKShareTextContent that
 * carries the edit flag and pair it with content built from a file path.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.gmsdkunity.ShareDelegate;
import com.ixtefen.sdk.android.share.model.ShareImageContent;
import com.ixtefen.sdk.android.share.model.ShareTextContent;
import com.ixtefen.sdk.android.share.model.ShareVideoContent;
import com.ixtefen.sdk.android.share.vk.model.VKShareImageContent;
import com.ixtefen.sdk.android.share.vk.model.VKShareTextContent;
import com.ixtefen.sdk.android.share.vk.model.VKShareVideoContent;

public class VkShare extends ShareDelegate {

    public static void shareLinkToVK(String content, String link, boolean enableEditText, String... hashtags) {

        ShareTextContent text = new ShareTextContent.Builder().content(content).link(link).hashtags(hashtags).build();
        // For a plain link share, the edit flag is set on the VK text payload itself, and no media
        // part is built.
        doShare(5, new VKShareTextContent.Builder().text(text).enableEditText(enableEditText).build());
    }

    public static void shareImageToVK(String imagePath, String content, String link, boolean enableEditText, String... hashtags) {

        // The image payload takes the finished VK text wrapper, so the edit flag stays with the
        // caption.
        VKShareTextContent text = new VKShareTextContent.Builder().text(new ShareTextContent.Builder().link(link).content(content).hashtags(hashtags).build()).enableEditText(enableEditText).build();
        ShareImageContent image = new ShareImageContent.Builder().filePath(imagePath).build();

        doShare(5, new VKShareImageContent.Builder().text(text).image(image).build());
    }

    public static void shareVideoToVK(String videoPath, String content, String link, boolean enableEditText, String... hashtags) {

        VKShareTextContent text = new VKShareTextContent.Builder().text(new ShareTextContent.Builder().link(link).content(content).hashtags(hashtags).build()).enableEditText(enableEditText).build();
        ShareVideoContent video = new ShareVideoContent.Builder().videoPath(videoPath).build();
        // Only the video path differs from the image variant, so both media kinds keep the same
        // caption and edit flag handling.
        doShare(5, new VKShareVideoContent.Builder().text(text).video(video).build());
    }
}
