/*
 * Builds Twitter share payloads and passes each to the inherited doShare with the integer code 11,
 * which all three methods use. Each method first puts the caption, link and hashtags into a
 * ShareTextContent. The image and video methods add a media part built from a file path. The
 * methods are static and keep no state between calls.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.gmsdkunity.ShareDelegate;
import com.ixtefen.sdk.android.share.model.ShareImageContent;
import com.ixtefen.sdk.android.share.model.ShareTextContent;
import com.ixtefen.sdk.android.share.model.ShareVideoContent;
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareImageContent;
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareTextContent;
import com.ixtefen.sdk.android.share.twitter.model.TwitterShareVideoContent;

public class TwitterShare extends ShareDelegate {

    /**
     * Hashtags are varargs, so a call with none passes an empty array to the builder. The
     * enableEditText flag goes on the Twitter text wrapper, not on the shared text.
     */
    public static void shareLinkToTwitter(String content, String link, boolean enableEditText, String... hashtags) {

        ShareTextContent text = new ShareTextContent.Builder().link(link).content(content).hashtags(hashtags).build();
        doShare(11, new TwitterShareTextContent.Builder().text(text).enableEditText(enableEditText).build());
    }

    public static void shareImageToTwitter(String imagePath,String content, String link, boolean enableEditText,  String... hashtags) {

        // The image payload takes the whole Twitter text wrapper, so the edit flag travels with
        // the caption and not with the image part.
        TwitterShareTextContent text = new TwitterShareTextContent.Builder().text(new ShareTextContent.Builder().link(link).content(content).hashtags(hashtags).build()).enableEditText(enableEditText).build();
        ShareImageContent image = new ShareImageContent.Builder().filePath(imagePath).build();

        doShare(11, new TwitterShareImageContent.Builder().text(text).image(image).build());
    }

    public static void shareVideoToTwitter(String videoPath,String content, String link, boolean enableEditText,  String... hashtags) {

        TwitterShareTextContent text = new TwitterShareTextContent.Builder().text(new ShareTextContent.Builder().link(link).content(content).hashtags(hashtags).build()).enableEditText(enableEditText).build();
        // Only the video path differs from the image variant, and the caption wrapper is built the
        // same way.
        ShareVideoContent video = new ShareVideoContent.Builder().videoPath(videoPath).build();
        doShare(11, new TwitterShareVideoContent.Builder().text(text).video(video).build());
    }
}
