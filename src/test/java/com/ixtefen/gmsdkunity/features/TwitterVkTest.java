/*
 * Covers Twitter and VK through the backend set in launch(). Logins with platforms 5 and 11 must
 * each return a set openId, and a Twitter link share goes to a registered composer activity. Image
 * shares made without either app installed go through the SDK's own dialog, and the test reads
 * their posts from VkEndpoints.POSTS and TwitterEndpoints.TWEETS.
 */
package com.ixtefen.gmsdkunity.features;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import backend.TwitterEndpoints;
import backend.VkEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Twitter (11) and VK (5): sign-in through their stand-ins, shares to their apps or through the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class TwitterVkTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.overrideOAuthHost $BACKEND");
    }

    @After
    public void close()
    {
        unity.close();
    }

    @Test
    public void vkAndTwitterLoginsExchangeTheirTokens() throws Exception
    {
        unity.run("new LoginDelegate");
        // No wait follows the login; the OnLogin message is read right after the command.
        unity.run("LoginDelegate.login 5");
        String vk = unity.lastMessage("OnLogin");
        assertTrue(vk, vk.contains("\"openId\":\"vk-30001\"") && vk.contains("\"resultCode\":0"));
        unity.run("LoginDelegate.login 11");
        String twitter = unity.lastMessage("OnLogin");
        assertTrue(twitter, twitter.contains("\"openId\":\"twitter-20001\"") && twitter.contains("\"resultCode\":0"));
    }

    @Test
    public void twitterLinkGoesToTheTwitterComposer() throws Exception
    {
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        // Installs the app and registers its composer with an ACTION_SEND text/plain filter, so an
        // intent for sharing text resolves to that activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(twitter);
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(composer, send);

        // Arguments are the text, the link, a flag and a JSON array of hashtags.
        unity.run("TwitterShare.shareLinkToTwitter \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 500");
        Intent sent = unity.lastStarted();
        assertEquals(composer, sent.getComponent());
        // Only the text reaches EXTRA_TEXT; the link and the hashtag are not part of it.
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Success is reported without any result coming back from the composer.
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", unity.lastMessage("OnShareCallback"));
    }

    @Test
    public void sharesWithoutTheAppsSignInAndPostThroughTheDialog() throws Exception
    {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        // A 4x4 PNG is written so the dialog has a real image to attach.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));

        unity.run("VkShare.shareImageToVK " + image + " \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 1000");
        // The post is made when sendButton in the dialog is pressed.
        unity.run("press sendButton");
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", unity.lastMessage("OnShareCallback"));
        // The message joins the text, the link and the hashtag with a # prefix, separated by
        // spaces; the photo attachment id starts with photo30001_.
        assertTrue(VkEndpoints.POSTS.toString(), VkEndpoints.POSTS.get(0).get("message").startsWith("Look https://example.com #game")
            && VkEndpoints.POSTS.get(0).get("attachments").startsWith("photo30001_"));

        // the Twitter sign-in goes through the browser; Back on the dialog cancels, a second share posts
        unity.run("TwitterShare.shareImageToTwitter " + image + " \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 1000");
        // Back closes the dialog with the cancel reply 1002.
        unity.run("back");
        assertEquals("{\"resultCode\":1002,\"message\":\"The user canceled the request\"}", unity.lastMessage("OnShareCallback"));
        unity.run("TwitterShare.shareImageToTwitter " + image + " \"Look\" https://example.com true [\"game\"]");
        unity.run("wait 1000");
        unity.run("press sendButton");
        assertEquals("{\"resultCode\":0,\"message\":\"Success\"}", unity.lastMessage("OnShareCallback"));
        // The tweet body is JSON with the same joined text and a media_ids field for the image.
        assertTrue(TwitterEndpoints.TWEETS.toString(), TwitterEndpoints.TWEETS.get(0).contains("\"text\":\"Look https://example.com #game\"")
            && TwitterEndpoints.TWEETS.get(0).contains("media_ids"));
    }
}
