// Stand-in for Play Games Services v2: the outcome of a sign-in check (see PlayGames).
package com.google.android.gms.games;

public final class AuthenticationResult
{
    private final boolean authenticated;

    public AuthenticationResult(boolean authenticated) { this.authenticated = authenticated; }

    public boolean isAuthenticated() { return authenticated; }
}
