/*
 * Turns game arguments into share content for one target and passes each to the inherited doShare
 * with the value -3. The link and text always go into a PostContent. The image and video methods
 * attach it as the text of the media content, while the link method shares the PostContent alone.
 */
package com.ixtefen.gmsdkunity.features;

import app.share.FileAttachment;
import app.share.MediaFile;
import app.share.PostContent;

import share.content.ShareImageContent;
import share.content.ShareVideoContent;

import com.ixtefen.gmsdkunity.ShareDelegate;

public class WhatsAppShare extends ShareDelegate {

    public static void shareImageToWhatsApp(String image, String link, String content) {
        FileAttachment fileAttachment = new FileAttachment(image);
        PostContent postContent = new PostContent.Builder().setLink(link).setContent(content).build();

        ShareImageContent shareImageContent = new ShareImageContent.Builder()
                .setImage(fileAttachment)
                .setText(postContent)
                .build();

        doShare(-3, shareImageContent);
    }

    /**
     * The title is stored as the post content, beside the url as the link.
     */
    public static void shareLinkToWhatsApp(String title, String url) {
        PostContent postContent = new PostContent.Builder().setLink(url).setContent(title).build();

        doShare(-3, postContent);
    }

    /**
     * The video path is wrapped in a MediaFile, unlike the image path, which becomes a
     * FileAttachment.
     */
    public static void shareVideoToWhatsApp(String video, String link, String content) {

        MediaFile mediaFile = new MediaFile(video);
        PostContent postContent = new PostContent.Builder().setLink(link).setContent(content).build();

        ShareVideoContent shareVideoContent = new ShareVideoContent.Builder().setVideo(mediaFile).setText(postContent).build();

        doShare(-3, shareVideoContent);
    }
}
