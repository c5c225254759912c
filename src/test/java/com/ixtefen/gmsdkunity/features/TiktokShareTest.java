/*
 * Checks TikTok sharing. An image share is sent as an explicit intent to the installed TikTok
 * package, and the test imitates TikTok's reply by starting TikTokEntryActivity with result
 * extras. A video share without the package reports code 1000, and a content share starts an
 * intent that resolves to the entry activity. Started intents are read through
 * unity.lastStarted().
 */
package com.ixtefen.gmsdkunity.features;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.ixtefen.gmsdkunity.SdkUnity;
import com.ixtefen.sdk.android.share.tiktok.TikTokEntryActivity;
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

/** K5 TikTok (15): images go to the TikTok app; its answer comes back through the entry activity. */
@RunWith(RobolectricTestRunner.class)
public class TiktokShareTest
{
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
    public void imagesGoToTikTokAndItsAnswerReachesUnity() throws Exception
    {
        PackageInfo tiktok = new PackageInfo();
        tiktok.packageName = "com.ss.android.ugc.trill";
        // Installing this package name is what lets the image share go ahead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(tiktok);
        File image = new File(SdkUnity.getGameActivity().getFilesDir(), "clip.png");
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));

        // Paths go as a JSON array; the one path here comes out as a content URI string in the
        // AWEME_EXTRA_IMAGE_MESSAGE_PATH list.
        unity.run("TiktokShare.shareImagesToTiktok [\"" + image.getPath() + "\"] false");
        Intent sent = unity.lastStarted();
        assertEquals(new ComponentName("com.ss.android.ugc.trill", "com.ss.android.ugc.aweme.share.SystemShareActivity"), sent.getComponent());
        assertEquals("content://com.obneria.greedgame.msdk.fileprovider/files/clip.png",
            sent.getStringArrayListExtra("AWEME_EXTRA_IMAGE_MESSAGE_PATH").get(0));

        // TikTok answers by starting the entry activity the request named
        assertEquals(TikTokEntryActivity.class.getName(), sent.getStringExtra("_aweme_open_sdk_params_caller_local_entry"));
        // An entry intent with type 4 and error code 0 is turned into the success reply on
        // OnShareCallback.
        SdkUnity.getGameActivity().startActivity(new Intent(SdkUnity.getGameActivity(), TikTokEntryActivity.class)
            .putExtra("_aweme_open_sdk_params_type", 4).putExtra("_aweme_open_sdk_params_error_code", 0));
        unity.settle();
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void videoWithoutTikTokReportsItNotInstalled() throws Exception
    {
        File video = new File(SdkUnity.getGameActivity().getFilesDir(), "clip.mp4");
        // An empty file is enough here, since no TikTok package is installed.
        new FileOutputStream(video).close();
        unity.run("TiktokShare.shareVideoToTiktok [\"" + video.getPath() + "\"] false");
        assertEquals("{\"resultCode\":1000,\"message\":\"The application is not installed\"}",
            unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void shareContentToTiktokIsAnsweredByTheEntryActivity() throws Exception
    {
        unity.run("TiktokShare.shareContentToTiktok");
        // resolveActivity finds the started intent's target among the app's own activities; a null
        // result would fail the test with a NullPointerException.
        assertEquals(TikTokEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(unity.lastStarted(), 0).activityInfo.name);
    }
}
