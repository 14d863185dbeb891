package com.cyririx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** The app loads on threads of its own: runs the main looper until a condition holds. */
public class MainLooper {

    /**
     * Polls up to 200 times, 25 ms apart (about five seconds), running the main looper's queued
     * tasks between checks; the last assert fails if the condition never held.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
