/*
 * Builds share requests for one share target from the game and passes them to the inherited
 * doShare with the value 15. Video and image paths are wrapped one per element, and isAI is passed
 * on as the collection's featured flag. shareContentToTiktok skips doShare and launches an
 * activity by intent action.
 */
package com.ixtefen.gmsdkunity.features;

import app.media.ImageCollection;
import app.media.VideoCollection;

import app.share.Attachment;
import app.share.FileAttachment;
import app.share.Media;
import app.share.MediaFile;

import android.app.Activity;
import android.content.Intent;

import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.gmsdkunity.ShareDelegate;

public class TiktokShare extends ShareDelegate {

    /**
     * Needs a live game activity: the intent carries only an action string, so Android resolves
     * the target by that action, and startActivity throws ActivityNotFoundException if nothing
     * matches.
     */
    public static void shareContentToTiktok() {
        Activity activity = SdkUnity.getGameActivity();
        Intent appLinkIntent = new Intent("com.ixtefen.sdk.android.action.TiktokShareActivity");
        activity.startActivity(appLinkIntent);
    }

    /**
     * The output array keeps the input order and length; an empty array yields an empty collection
     * rather than an early return.
     */
    public static void shareVideoToTiktok(String[] videos, boolean isAI) {
        Media[] mediaFiles = new Media[videos.length];
        for (int i = 0; i < videos.length; i++) {
            mediaFiles[i] = new MediaFile(videos[i]);
        }
        doShare(15,
                new VideoCollection.VideoCollectionBuilder()
                        .setVideos(mediaFiles)
                        .setFeatured(isAI)
                        .build());
    }

    /**
     * Mirrors the video path, but each path becomes a FileAttachment inside an image collection
     * built the same way.
     */
    public static void shareImagesToTiktok(String[] images, boolean isAI) {
        Attachment[] fileAttachments = new Attachment[images.length];
        for (int i = 0; i < images.length; i++) {
            fileAttachments[i] = new FileAttachment(images[i]);
        }
        doShare(15,
                new ImageCollection.ImageCollectionBuilder()
                        .setImages(fileAttachments)
                        .setFeatured(isAI)
                        .build());
    }

}
