// Stand-in for Play Games Services v2 (com.google.android.gms:play-services-games-v2 is not served here):
// only the members the SDK calls. Nobody is signed in: sign-in reports "not authenticated",
// server-side access and recall access fail.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayGames
{
    private PlayGames() {}

    public static GamesSignInClient getGamesSignInClient(Activity activity)
    {
        return new GamesSignInClient()
        {
            @Override public Task<AuthenticationResult> isAuthenticated() { return Tasks.forResult(new AuthenticationResult(false)); }
            @Override public Task<AuthenticationResult> signIn() { return Tasks.forResult(new AuthenticationResult(false)); }
            @Override public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken)
            {
                return Tasks.forException(new IllegalStateException("not signed in to Play Games"));
            }
        };
    }

    public static RecallClient getRecallClient(Activity activity)
    {
        return () -> Tasks.forException(new IllegalStateException("not signed in to Play Games"));
    }
}
