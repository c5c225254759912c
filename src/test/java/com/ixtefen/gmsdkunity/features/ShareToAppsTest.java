/*
 * Checks sharing to installed apps. Each test that expects an intent registers the target package
 * with Robolectric's package manager and runs a share command through UnityCalls. It then reads
 * the intent the SDK started from the front activity's started-for-result queue. Images are real
 * PNGs written into the app's files or cache directory, so the SDK can hand them out as content
 * URIs. Without the package, each share tried here reports code 1000 through OnShareCallback.
 */
package com.ixtefen.gmsdkunity.features;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.ixtefen.gmsdkunity.SdkUnity;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** K3: shares to the other apps (Instagram -5, Telegram -4, WhatsApp -3) through their intents. */
@RunWith(RobolectricTestRunner.class)
public class ShareToAppsTest
{
    /**
     * Session from launch(); only init is run, with no host override.
     */
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
    }

    @After
    public void close()
    {
        unity.close();
    }

    @Test
    public void whatsAppLinkGoesToTheInstalledAppAndItsAnswerReachesUnity() throws Exception
    {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Without this install the SDK reports WhatsApp as not installed, as
        // whatsAppImageWithoutWhatsAppReportsItNotInstalled shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);

        // Arguments are the text, then the link; the intent text joins them with a newline
        // between.
        unity.run("WhatsAppShare.shareLinkToWhatsApp \"Look\" https://example.com");
        // The share is started for a result from the front activity, so that activity's shadow
        // holds the intent.
        Activity proxy = unity.frontActivity();
        Intent sent = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("Look\nhttps://example.com", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Feeding RESULT_OK back to that activity is what makes the success reach OnShareCallback.
        shadowOf(proxy).receiveResult(sent, Activity.RESULT_OK, null);
        unity.settle();
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void aShareToAMissingAppReportsItNotInstalled() throws Exception
    {
        // Here the link comes first and the text second; the reply is checked right away, without
        // settle(), and no Telegram package is installed.
        unity.run("TelegramShare.shareLinkToTelegram https://example.com \"Look\"");
        assertEquals("{\"resultCode\":1000,\"message\":\"The application is not installed\"}",
            unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void telegramImageGoesToTelegramWithItsText() throws Exception
    {
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(telegram);
        File image = new File(SdkUnity.getGameActivity().getFilesDir(), "shot.png");
        // A real 2x2 PNG is written so the file exists when the SDK shares it.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));

        unity.run("TelegramShare.shareImageToTelegram " + image.getPath() + " https://example.com \"Look\"");
        unity.settle();
        Intent sent = shadowOf(unity.frontActivity()).getNextStartedActivityForResult().intent;
        assertEquals("org.telegram.messenger", sent.getPackage());
        // The file goes out as a content URI under the files path, not as its file-system path.
        assertEquals("content://com.obneria.greedgame.msdk.fileprovider/files/shot.png",
            String.valueOf(sent.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals("Look\nhttps://example.com", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void instagramImageWithoutInstagramReportsItNotInstalled() throws Exception
    {
        // Neither the file nor the app exists; the reply is still the not-installed one.
        unity.run("InstagramShare.shareImageToInstagram /no/such.png");
        unity.settle();
        assertEquals("{\"resultCode\":1000,\"message\":\"The application is not installed\"}",
            unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void instagramStoryGoesToInstagramWithItsBackgroundAndSticker() throws Exception
    {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        File png = new File(SdkUnity.getGameActivity().getCacheDir(), "sticker.png");
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));

        // The video path does not exist; the same PNG is passed as both @-prefixed arguments.
        unity.run("InstagramShare.shareStoryToInstagram /no/such.mp4 @" + png + " @" + png + " \"Look\" https://example.com");
        unity.run("wait 500");
        Intent sent = shadowOf(unity.frontActivity()).getNextStartedActivityForResult().intent;
        assertEquals("com.instagram.share.ADD_TO_STORY", sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("content", sent.getData().getScheme());
        // the sticker rides beside the background, not in its place
        assertEquals("content", ((android.net.Uri) sent.getParcelableExtra("interactive_asset_uri")).getScheme());
    }

    @Test
    public void whatsAppImageWithoutWhatsAppReportsItNotInstalled() throws Exception
    {
        unity.run("WhatsAppShare.shareImageToWhatsApp /no/such.png https://example.com \"Look\"");
        unity.settle();
        assertEquals("{\"resultCode\":1000,\"message\":\"The application is not installed\"}",
            unity.lastMessage("OnShareCallback"));
    }
}
