// Stand-in for the Twitter Kit (twitter-core 3.3), which is not served here: only the members the SDK calls.
package com.twitter.sdk.android.core;

/** Keeps the active session in memory. */
public class SessionManager<T> {
    private volatile T activeSession;

    public T getActiveSession() { return activeSession; }

    public void setActiveSession(T session) { activeSession = session; }

    public void clearActiveSession() { activeSession = null; }
}
