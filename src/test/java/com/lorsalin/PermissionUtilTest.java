/*
 * Tests the camera permission request flow. A granted permission answers at once, a shown
 * rationale leads through a dialog to the system request, and a request without rationale ends in
 * a denial or the settings screen. Robolectric shadows set the grant state and the rationale flag,
 * and button presses go through the session. Results are read back from the captured session
 * output.
 */
package com.lorsalin;

import android.app.Application;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest
{
    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * The request carries the permission, then the texts and button labels of the explanation and
     * blocked dialogs.
     */
    private static final String REQUEST = "PermissionUtil.Request result " + CAMERA
        + " Why \"The camera takes your avatar\" Ask No Blocked \"Open the settings\" Settings No";
    /**
     * All session output lands here, for reply and for the plain-text checks.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Application application = RuntimeEnvironment.getApplication();
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(new PrintStream(out, true));
    }

    @After
    public void close()
    {
        unity.close();
    }

    /**
     * Returns the payload of the latest IPermissionResult.onResult line, or null when there is
     * none. It takes the text after that line's '[' up to one character before the newline, which
     * drops the closing ']'; for example, "CALLBACK IPermissionResult.onResult[{x}]" yields "{x}".
     */
    private String reply()
    {
        String text = out.toString();
        int at = text.lastIndexOf("CALLBACK IPermissionResult.onResult[");
        return at < 0 ? null : text.substring(text.indexOf('[', at) + 1, text.indexOf('\n', at) - 1);
    }

    /**
     * This flag decides whether Android would show a rationale for the camera, which selects
     * between the explanation dialog and the direct system request.
     */
    private void rationale(boolean show)
    {
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, show);
    }

    @Test
    public void grantedAnswersAtOnce() throws Exception
    {
        shadowOf(application).grantPermissions(CAMERA);
        assertEquals(true, unity.run("PermissionUtil.HasPermission " + CAMERA));
        // With the grant already in place, the request answers without showing any dialog.
        unity.run(REQUEST);
        assertEquals("{\"allGranted\":true,\"grantedList\":[\"" + CAMERA + "\"],\"deniedList\":[]}", reply());
    }

    @Test
    public void rationaleThenTheSystemDialog() throws Exception
    {
        rationale(true);
        assertEquals(false, unity.run("PermissionUtil.HasPermission " + CAMERA));
        unity.run(REQUEST);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(application).grantPermissions(CAMERA);   // the person will allow it in the system dialog
        unity.run("press button1");
        assertEquals("{\"allGranted\":true,\"grantedList\":[\"" + CAMERA + "\"],\"deniedList\":[]}", reply());

        shadowOf(application).denyPermissions(CAMERA);
        unity.run(REQUEST);
        // Pressing button2 in the explanation dialog makes the reply list the camera as denied.
        unity.run("press button2");
        assertEquals("{\"allGranted\":false,\"grantedList\":[],\"deniedList\":[\"" + CAMERA + "\"]}", reply());
    }

    @Test
    public void deniedWithDoNotAskAgain() throws Exception
    {
        rationale(false);
        unity.run(REQUEST);
        // Without a rationale the system request goes out first, and no reply exists until a
        // button is pressed.
        assertTrue(out.toString().contains("REQUEST_PERMISSIONS"));
        assertEquals(null, reply());
        unity.run("press button2");
        assertEquals("{\"allGranted\":false,\"grantedList\":[],\"deniedList\":[\"" + CAMERA + "\"]}", reply());

        unity.run(REQUEST);
        unity.run("press button1");
        assertTrue(out.toString().contains("android.settings.APPLICATION_DETAILS_SETTINGS"));
        // After choosing settings, no result callback may appear past the settings intent in the
        // output.
        assertFalse(out.toString().split("APPLICATION_DETAILS_SETTINGS")[1].contains("IPermissionResult"));
    }
}
