package com.ixtefen.gmsdkunity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        shadowOf(game).clearNextStartedActivities();
        unity.run("ShareDelegate.selectImage");
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File picked = new File(game.getFilesDir(), "picked.png");
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        unity.settle();

        String message = unity.lastMessage("OnSelectImageResult");
        assertTrue(message, message.contains(picked.getPath()));
    }
}
