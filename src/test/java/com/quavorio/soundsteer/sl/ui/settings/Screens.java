/*
 * Shared helpers for the settings screen tests. until polls a condition while letting the app's
 * queued work run, and click performs a click and then runs queued work briefly. started and
 * startedName take the next intent a screen started. waitStarted only peeks at it, so a later
 * started call can still take the same intent.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quavorio.soundsteer.sl.Device;

import java.util.function.BooleanSupplier;

/**
 * Test helper for the settings screens: waits for the app's background work, clicks a view as the
 * user does, and reads the screen an activity opened.
 */
final class Screens {
    private Screens() {
    }

    /**
     * The condition is checked before any sleep, so a condition that is already true returns at
     * once. On each miss, the test fails once the deadline has passed; otherwise it sleeps 50 ms
     * and lets the app idle for 100 ms before checking again.
     */
    static void until(String what, long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
            Device.idle(100);
        }
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        // Queued work from the click runs for 10 ms here, so callers can assert on a started
        // screen straight after click returns.
        view.performClick();
        Device.idle(10);
    }

    static Intent started(Activity activity) {
        // Takes rather than peeks, so each call uses up one started intent and two calls in a row
        // see two different screens. The call fails if no screen was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    static String startedName(Activity activity) {
        return started(activity).getComponent().getClassName();
    }

    static void waitStarted(Activity activity, Class<?> screen, long millis) throws InterruptedException {
        until(screen.getSimpleName(), millis, () -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName());
        });
    }
}
