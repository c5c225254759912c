/*
 * Runs a whole list of Unity calls, read line by line, as one Robolectric test with native
 * graphics, through a single UnityCalls session that prints to standard output.
 */
package com.ixtefen.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;

/** The start's one Robolectric session; run by UnityStart, not by the test suite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitySession
{
    @Test
    public void run() throws Exception
    {
        String calls = System.getProperty("calls", "-");
        // An unset property defaults to "-", so both an unset and an empty value read standard
        // input.
        Reader source = calls.equals("-") || calls.isEmpty()
            ? new InputStreamReader(System.in)
            : new FileReader(calls);
        // The try-with-resources closes the session even when a call throws.
        try (UnityCalls unity = UnityCalls.launch(System.out))
        {
            unity.runAll(new BufferedReader(source));
        }
    }
}
