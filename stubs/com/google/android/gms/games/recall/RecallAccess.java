// Stand-in for Play Games Services v2: a recall session (see PlayGames).
package com.google.android.gms.games.recall;

public final class RecallAccess
{
    private final String sessionId;

    public RecallAccess(String sessionId) { this.sessionId = sessionId; }

    public String getSessionId() { return sessionId; }
}
