/*
 * Maps a subscription id to a SIM slot index and returns -1 when no slot is known. API 29 and up
 * use the public SubscriptionManager call. Older releases reflect on a hidden static method, named
 * getSlotIndex from API 26 and getSlotId before that, which is cached in a static field after the
 * first lookup.
 */
package androidx.core.telephony;

import android.os.Build;
import android.telephony.SubscriptionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class SubscriptionSlots {
    private static Method slotMethod;

    public static int getSlotIndex(int subscriptionId) {
        int slotIndex = -1;
        // An id of -1 returns -1 at once, without calling the platform.
        if (subscriptionId == -1) {
            return slotIndex;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            return SubscriptionSlots.Api29Impl.getSlotIndex(subscriptionId);
        }
        // Older releases only expose the slot lookup as a hidden method
        try {
            if (SubscriptionSlots.slotMethod == null) {
                if (Build.VERSION.SDK_INT >= 26) {
                    SubscriptionSlots.slotMethod = SubscriptionManager.class.getDeclaredMethod("getSlotIndex", Integer.TYPE);
                }
                else {
                    SubscriptionSlots.slotMethod = SubscriptionManager.class.getDeclaredMethod("getSlotId", Integer.TYPE);
                }
                SubscriptionSlots.slotMethod.setAccessible(true);
            }
            // The hidden method is static, so it is invoked with a null receiver; a null result or
            // any reflection failure yields -1.
            final Integer n = (Integer)SubscriptionSlots.slotMethod.invoke(null, new Object[] { subscriptionId });
            if (n != null) {
                slotIndex = n;
                return slotIndex;
            }
            return slotIndex;
        }
        catch (IllegalAccessException ex) {}
        catch (NoSuchMethodException ex2) {}
        catch (InvocationTargetException ex3) {}
        slotIndex = -1;
        return slotIndex;
    }

    private abstract static class Api29Impl
    {
        static int getSlotIndex(final int n) {
            return SubscriptionManager.getSlotIndex(n);
        }
    }
}
