/*
 * Returns a device identifier for a TelephonyManager and picks the platform call by API level. On
 * API 26 and up it asks for the IMEI directly. Below that it first reads the manager's
 * subscription id. With no usable id it falls back to the plain device id; otherwise
 * SubscriptionSlots maps the id to a SIM slot, and that slot's id is returned. The subscription id
 * comes from a public call on API 30 and up, and otherwise from a hidden method found by
 * reflection and cached in a static field that all calls share.
 */
package androidx.core.telephony;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class DeviceIds
{
    private static Method subIdMethod;

    public static String getDeviceId(final TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= 26) {
            return ImeiImpl.getImei(telephonyManager);
        }
        final int subscriptionId = getSubscriptionId(telephonyManager);
        // Integer.MAX_VALUE is the value getSubscriptionId returns when no id could be read, and
        // -1 is handled the same way: both fall back to the slotless call.
        if (subscriptionId == Integer.MAX_VALUE || subscriptionId == -1) {
            return telephonyManager.getDeviceId();
        }
        return SlotDeviceIdImpl.getDeviceId(telephonyManager, SubscriptionSlots.getSlotIndex(subscriptionId));
    }

    public static int getSubscriptionId(final TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT >= 30) {
            return SubscriptionIdImpl.getSubscriptionId(telephonyManager);
        }
        // Before API 30 the subscription id is only reachable through a hidden method
        try {
            // The reflected method is looked up on the first call and then reused.
            if (DeviceIds.subIdMethod == null) {
                (DeviceIds.subIdMethod = TelephonyManager.class.getDeclaredMethod("getSubId", (Class<?>[])new Class[0])).setAccessible(true);
            }
            final Integer n = (Integer)DeviceIds.subIdMethod.invoke(telephonyManager, new Object[0]);
            if (n != null && n != -1) {
                return n;
            }
            return Integer.MAX_VALUE;
        }
        catch (IllegalAccessException ex) {}
        catch (NoSuchMethodException ex2) {}
        catch (InvocationTargetException ex3) {}
        return Integer.MAX_VALUE;
    }

    private abstract static class SubscriptionIdImpl
    {
        static int getSubscriptionId(final TelephonyManager telephonyManager) {
            return telephonyManager.getSubscriptionId();
        }
    }

    private abstract static class ImeiImpl
    {
        @SuppressLint({ "MissingPermission" })
        static String getImei(final TelephonyManager telephonyManager) {
            return telephonyManager.getImei();
        }
    }

    private abstract static class SlotDeviceIdImpl
    {
        @SuppressLint({ "MissingPermission" })
        static String getDeviceId(final TelephonyManager telephonyManager, final int n) {
            return telephonyManager.getDeviceId(n);
        }
    }
}
