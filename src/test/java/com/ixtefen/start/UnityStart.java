package com.ixtefen.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: plays Unity's part under Robolectric (Android's host here). It launches the game's
 * launcher activity, starts the backend stand-in, then runs Unity calls one per line from the file
 * named by -Dcalls (or standard input with -Dcalls=-), printing what each returns and every
 * message that reaches Unity.
 */
public final class UnityStart
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(UnitySession.class);
        for (Failure failure : result.getFailures())
        {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
