/*
 * Launches HostActivity inside Robolectric using values from system properties. It then clicks the
 * activity's settings button and builds the activity that click asked for. After that it keeps
 * draining the main looper until a deadline and tears the host down in lifecycle order.
 */
package com.evdavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evdavex.Backend;
import com.evdavex.ui.ConfigurationsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs HostActivity under Robolectric beside the backend stand-in for example.seconds seconds
 * (default 60), or until Ctrl-C. Settings: example.licenceKey, example.backendHost (default localhost).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * As a JUnit rule it wraps run(), so whatever it starts surrounds the whole session.
     */
    @Rule
    public final Backend backend = new Backend(5000, 5005);

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, HostActivity.class)
                .putExtra(HostActivity.EXTRA_LICENCE_KEY, System.getProperty("example.licenceKey", ""))
                .putExtra(HostActivity.EXTRA_BACKEND_HOST, System.getProperty("example.backendHost", "localhost"));
        // setup() drives create, start and resume and makes the activity visible, so the SDK is
        // already initialised and resumed when this returns.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class, start).setup();
        System.out.println("host: running. Post a state from another terminal:\n  curl -X POST localhost:5000/state"
                + " -H 'content-type: application/json' -d '{\"mode\":\"run\"}'");

        host.get().settingsButton.performClick();
        // Robolectric records the click's startActivity instead of launching it; this pops that
        // recorded intent so it can be built by hand below.
        Intent settings = shadowOf(app).getNextStartedActivity();
        ConfigurationsActivity screen = Robolectric.buildActivity(ConfigurationsActivity.class, settings).setup().get();
        System.out.println("host: settings screen opened: " + screen.getTitle());

        // Deadline in milliseconds: with the default of 60 it is now plus 60000.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("example.seconds", 60);
        while (System.currentTimeMillis() < end) {
            // Runs tasks posted to the main looper, such as StateHandler's listener calls, on this
            // test thread; with the 50 ms sleep that is roughly 20 passes a second.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Pause and destroy reach SDK.onPause and SDK.onDestroy through HostActivity; stopping
        // with Ctrl-C skips this.
        host.pause().stop().destroy();
    }
}
