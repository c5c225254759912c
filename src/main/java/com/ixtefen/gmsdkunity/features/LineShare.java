/*
 * Wraps a link with its description, a single image file path, or a video path in the matching
 * share-content builder and hands the result to the inherited doShare, each time with the same
 * fixed code 6.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.gmsdkunity.ShareDelegate;
import com.ixtefen.sdk.android.share.model.ShareImageContent;
import com.ixtefen.sdk.android.share.model.ShareTextContent;
import com.ixtefen.sdk.android.share.model.ShareVideoContent;

@SuppressWarnings("unused")
public class LineShare extends ShareDelegate {
    public static void shareLinkToLine(String url, String description) {
        ShareTextContent shareContent = new ShareTextContent.Builder()
                .link(url)
                .content(description)
                .build();
        // Link and description travel together in one text content object.
        doShare(6, shareContent);
    }

    public static void shareImageToLine(String imageUri) {
        ShareImageContent shareContent = new ShareImageContent.Builder()
                .filePath(imageUri)
                .build();
        doShare(6, shareContent);
    }

    public static void shareVideoToLine(String videoUri) {
        ShareVideoContent shareContent = new ShareVideoContent.Builder()
                .videoPath(videoUri)
                .build();
        doShare(6, shareContent);
    }
}
