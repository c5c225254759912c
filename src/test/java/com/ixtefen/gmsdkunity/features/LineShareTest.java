/*
 * Checks LINE sharing: a link goes to LINE's package as ACTION_SEND once that package is
 * installed, and an image share without LINE reports that the app is not installed.
 */
package com.ixtefen.gmsdkunity.features;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** K3 LINE (6): the bridge's com.ixtefen share content reaches the LINE handler through the share proxy. */
@RunWith(RobolectricTestRunner.class)
public class LineShareTest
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
    public void lineLinkGoesToTheLineApp() throws Exception
    {
        // Registers a package under LINE's name, so the bridge treats LINE as installed.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);

        unity.run("LineShare.shareLinkToLine https://example.com \"Look\"");
        // The send intent is aimed at LINE's package, not at a chooser.
        Intent sent = unity.lastStarted();
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Success is reported as soon as the intent is started; no result comes back from LINE.
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void lineImageWithoutLineReportsItNotInstalled() throws Exception
    {
        // No LINE package is registered in this test, so the share stops before the file is read.
        unity.run("LineShare.shareImageToLine /no/such.png");
        assertEquals("{\"resultCode\":1000,\"message\":\"The application is not installed\"}",
            unity.lastMessage("OnShareCallback"));
    }
}
