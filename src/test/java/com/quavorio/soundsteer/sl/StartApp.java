package com.quavorio.soundsteer.sl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavorio.soundsteer.sl.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import standin.RoomMicrophone;
import standin.Speakers;

/**
 * Starts the app under Robolectric (its host here): the two speaker stand-ins and the room
 * microphone, then SplashActivity on a device with location, Wi-Fi and Bluetooth on; then follows every screen the app opens and
 * prints it (activity and visible texts). Not a test; run it with the README's start command.
 * -Dtap=a,b,... acts on the screen in turn once it is quiet and shows the view: "id" clicks the
 * view with that id (a view of an open dialog too), "id=text" types into it, "back" presses Back.
 * A system screen opened for a result returns at once, cancelled. -Dseconds=N is how long the app
 * runs (20).
 * -Dble=NAME,... makes the BLE radio stand-in report these devices, speakers that are not on the
 * network yet (so both speaker stand-ins do not answer).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Deque<Activity> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Device.ready();
        Speakers speakers = Speakers.start();
        RoomMicrophone.install(speakers);
        if (!System.getProperty("ble", "").isEmpty()) {
            // Speakers that advertise for Wi-Fi setup over BLE (-Dble) are not on the network yet.
            speakers.left().setAnswering(false);
            speakers.right().setAnswering(false);
        }
        try {
            run();
        } finally {
            speakers.stop();
        }
    }

    private void run() throws Exception {
        show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("tap", "").split(",")));
        taps.remove("");
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 20);
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            Device.idle(250);
            Thread.sleep(50);
            quiet++;
            Activity top = screens.peek();
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
                open(started.intent, started.requestCode);
                quiet = 0;
            } else if (top.isFinishing() && screens.size() > 1) {
                screens.pop();
                while (screens.size() > 1 && screens.peek().isFinishing()) {
                    screens.pop();
                }
                Activity below = screens.peek();
                shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                print("back to", below);
                quiet = 0;
            } else if (quiet > 8 && !taps.isEmpty() && tap(top, taps.get(0))) {
                taps.remove(0);
                quiet = 0;
            }
        }
    }

    private void open(Intent intent, int requestCode) {
        String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (name == null || !name.startsWith("com.quavorio.soundsteer.sl.")) {
            System.out.println("== system screen: " + (intent.getAction() != null ? intent.getAction() : name));
            if (requestCode >= 0) { // opened for a result: the user comes straight back from it
                shadowOf(screens.peek()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        try {
            show(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void show(Activity activity) {
        screens.push(activity);
        print("screen", activity);
    }

    /** False, doing nothing, while the screen does not show the view yet (a later screen may). */
    private boolean tap(Activity activity, String action) {
        if (action.equals("back")) {
            System.out.println("-- " + action);
            activity.onBackPressed();
            return true;
        }
        String[] parts = action.split("=", 2);
        int id = activity.getResources().getIdentifier(parts[0], "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            view = ShadowDialog.getLatestDialog().findViewById(id); // a button of the open dialog
        }
        if (view == null) {
            return false;
        }
        System.out.println("-- " + action);
        if (parts.length == 2) {
            ((EditText) view).setText(parts[1]);
        } else {
            view.performClick();
        }
        print("screen", activity);
        return true;
    }

    private static void print(String what, Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + what + " " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
