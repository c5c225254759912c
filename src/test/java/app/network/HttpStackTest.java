/*
 * Robolectric tests that drive the SDK through Unity-style calls and inspect the requests recorded
 * by the test backend: the device-id request and the log-requirements request, each signed and
 * carrying the extra user-agent parts. launch configures the SDK before each test and close ends
 * it after.
 */
package app.network;

import backend.BackendServer;
import com.ixtefen.start.UnityCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import deviceid.DeviceIdManager;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import logging.api.LogApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpStackTest
{
    private UnityCalls unity;

    @Before
    public void launch() throws Exception
    {
        unity = UnityCalls.launch(System.out);
        unity.run("SdkUnity.init true");
        unity.run("SdkUnity.overrideHost $BACKEND");
        unity.run("SdkUnity.setApplicationKey key-1");
        // The parts beta-7 and rc.1 are checked below as ";beta-7;rc.1)" in the User-Agent header,
        // so changing one means changing the other.
        unity.run("SdkUnity.setExtraUserAgent beta-7,rc.1");
    }

    @After
    public void close()
    {
        unity.close();
    }

    /**
     * Returns the latest request to path, since later matches overwrite earlier ones, and fails
     * the test when none was made.
     */
    private BackendServer.Request last(String path)
    {
        BackendServer.Request found = null;
        for (BackendServer.Request request : unity.backend().requests())
        {
            if (request.path.equals(path)) found = request;
        }
        assertNotNull("no request to " + path, found);
        return found;
    }

    @Test
    public void theDeviceIdComesSignedWithTheExtraUserAgentsAndIsKept() throws Exception
    {
        // runBlocking on the IO dispatcher lets Java call the suspend function, handing it the
        // continuation c.
        String id = BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> DeviceIdManager.INSTANCE.fetchDeviceId(c));
        assertFalse(id.isEmpty());
        BackendServer.Request request = last("/device/api/v1/android/device-id:generate");
        // The signature must be exactly 64 lowercase hex characters.
        assertTrue(request.header("Authorization").matches("Signature [0-9a-f]{64}"));
        assertTrue(request.header("User-Agent"), request.header("User-Agent").endsWith(";beta-7;rc.1)"));
        // A second fetch answers the kept id without asking again.
        int before = unity.backend().requests().size();
        assertEquals(id, BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> DeviceIdManager.INSTANCE.fetchDeviceId(c)));
        assertEquals(before, unity.backend().requests().size());
    }

    @Test
    public void theLogRequirementsAreAskedOnTheCommonHost() throws Exception
    {
        // The uid is an unsigned Long, so the Kotlin name of fetchConfig is mangled for Java.
        Method fetchConfig = null;
        // Keeps the last public method whose name starts with fetchConfig, as the exact mangled
        // suffix is not written here.
        for (Method method : LogApi.Factory.class.getMethods())
        {
            if (method.getName().startsWith("fetchConfig")) fetchConfig = method;
        }
        // The uid 7 is boxed through ULong's box-impl; the backend should then see it as form
        // field uid "7".
        Object uid = kotlin.ULong.class.getMethod("box-impl", long.class).invoke(null, 7L);
        Method call = fetchConfig;
        Object result = BuildersKt.runBlocking(Dispatchers.getIO(), (scope, c) -> {
            try
            {
                // LogApi.Factory is the receiver; reflection failures are rethrown unchecked
                // because the lambda may not throw checked exceptions.
                return call.invoke(LogApi.Factory, uid, c);
            }
            catch (ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(result.toString(), result.toString().contains("status=1"));
        BackendServer.Request request = last("/api/msdk/v2/info/log/requirements");
        assertEquals("7", request.form().get("uid"));
        assertTrue(request.header("Authorization").startsWith("Signature "));
        assertTrue(request.header("User-Agent").contains(";beta-7;rc.1)"));
    }
}
