// Stand-in for Firebase's Unity message-forwarding service (Firebase messaging is not served
// here): a plain service that takes the push intents the launcher forwards to it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service
{
    public static final String ACTION_REMOTE_INTENT = "com.google.android.c2dm.intent.RECEIVE";

    /** Read by the launcher before it forwards; it carries no meaning here. */
    public static int a;

    public static void enqueueWork(Context context, Intent intent)
    {
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
