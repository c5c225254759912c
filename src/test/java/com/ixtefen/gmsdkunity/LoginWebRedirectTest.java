/*
 * Feeds authorize redirect URLs straight to the auth-code handler, with SDK init as the only
 * setup, and checks the failure code each redirect ends with.
 */
package com.ixtefen.gmsdkunity;

import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.callback.Result2;
import auth2.AuthCodeHandler;
import kotlinx.coroutines.GlobalScope;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginWebRedirectTest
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

    private Result2<?> redirect(String url) throws Exception
    {
        // A one-slot array lets the callback lambda store the result it receives. The fixed 300 ms
        // wait gives the handler time to call it; if it hasn't, null is returned.
        Result2<?>[] got = new Result2<?>[1];
        new AuthCodeHandler(GlobalScope.INSTANCE).handleAuthorizeUrl(url, 8, result -> got[0] = result);
        unity.run("wait 300");
        return got[0];
    }

    @Test
    public void aDeclinedOrCodelessRedirectEndsTheWebLogin() throws Exception
    {
        // the player declined: cancelled; no code and no known error: invalid parameter
        assertEquals(1002, redirect("gop100001://auth/?error=access_denied").getFailure().getCode());
        assertEquals(msdk.ErrorCodes.INVALID_PARAMETER.getCode(), redirect("gop100001://auth/?error=server_error").getFailure().getCode());
    }
}
