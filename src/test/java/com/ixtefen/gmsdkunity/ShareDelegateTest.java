/*
 * Drives the share bridge through UnityCalls command strings, as Unity would, with a fresh launch
 * and SdkUnity.init before each test, and checks both the Android intents it starts and the JSON
 * it posts back to Unity. Image selection goes out as a content-picking intent, and the forwarded
 * pick comes back as a copy in the app's files. System shares go through a chooser started for a
 * result from the front activity, and that result becomes the share callback.
 */
package com.ixtefen.gmsdkunity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDelegateTest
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
    public void selectImageReachesUnityOnceTheLauncherForwardsThePick() throws Exception
    {
        Activity game = SdkUnity.getGameActivity();
        File picked = new File(game.getCacheDir(), "picked.png");
        // Writes a real 2x2 PNG so the copy made later has a nonzero length to compare against.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        // This only starts the picker; no selection message is expected until the pick is
        // forwarded below.
        unity.run("ShareDelegate.selectImage");
        assertEquals(Intent.ACTION_GET_CONTENT, unity.lastStarted().getAction());

        // the picker answers with a content Uri; the bridge copies it into the app's files
        unity.run("pick " + picked);
        File copy = new File(game.getFilesDir(), "picked.png");
        // This is an exact match, so the copy must sit directly under getFilesDir with the picked
        // file's name, and resultCode must be 0.
        assertEquals("{\"data\":\"" + copy + "\",\"resultCode\":0}", unity.lastMessage("OnSelectImageResult"));
        // Equal lengths show the bytes were copied, not just that an empty file was created.
        assertEquals(picked.length(), copy.length());
    }

    @Test
    public void systemTextShareStartsTheChooserAndReportsItsReturn() throws Exception
    {
        unity.run("ShareDelegate.shareTextToSystem \"a text\" \"\" \"\"");
        Activity proxy = unity.frontActivity();
        // The chooser is started for a result from the front activity, not from the game activity,
        // so the result must be delivered to that front activity.
        ShadowActivity.IntentForResult chooser = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent sent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("a text", sent.getStringExtra(Intent.EXTRA_TEXT));

        // Delivering RESULT_OK to the chooser is what produces OnShareCallback, and the message is
        // read only after settle.
        shadowOf(proxy).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        unity.settle();
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void systemImageShareSendsTheFileThroughTheFileProvider() throws Exception
    {
        File image = new File(SdkUnity.getGameActivity().getFilesDir(), "shot.png");
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        // The file lives in getFilesDir, and the expected Uri exposes it under the provider's
        // files segment with its name unchanged.
        unity.run("ShareDelegate.shareImageToSystem " + image.getPath());
        Intent chooser = shadowOf(unity.frontActivity()).getNextStartedActivityForResult().intent;
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content://com.obneria.greedgame.msdk.fileprovider/files/shot.png", String.valueOf(uri));
        // The MIME type is checked on the inner send intent, not on the chooser: image/png for
        // this .png file.
        assertEquals("image/png", sent.getType());
    }
}
