/*
 * Checks that state JSON posted by a Backend reaches the listener passed as init's fourth argument
 * with its fields intact, and that saving a new address in the settings screen's state-domain
 * dialog moves the SDK to another Backend without a second init. states collects every delivered
 * JSONObject in order, so its size tells each wait when the next state has arrived.
 */
package com.evdavex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evdavex.sdk.R;
import com.evdavex.ui.ConfigurationsActivity;
import com.serenegiant.widget.UVCCameraTextureView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** State changes from the state server reach the host, which follows the stored address. */
@RunWith(RobolectricTestRunner.class)
public class StateTest {
    @Rule
    public final Backend backend = new Backend(5000, 5005);
    @Rule
    public final Backend second = new Backend(5010, 5015);

    @Test
    public void postedStatesReachTheHostFromTheStoredAddress() throws Exception {
        // Must come first: singletons left by an earlier test would carry over its socket and
        // listener.
        TestSupport.resetSingletons();
        List<JSONObject> states = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDK.getInstance().init(activity, null, null, states::add, "any key", new UVCCameraTextureView(activity));
        SDK.getInstance().setDefaultDomain("127.0.0.1");
        backend.awaitClients(1);
        backend.postState("{\"mode\":\"run\",\"step\":1}");
        Backend.waitFor(() -> states.size() == 1);
        assertEquals("run", states.get(0).getString("mode"));
        assertEquals(1, states.get(0).getInt("step"));

        ConfigurationsActivity screen = Robolectric.buildActivity(ConfigurationsActivity.class).setup().get();
        // The saved address names port 5010, the first number passed to second's constructor.
        TestSupport.save(TestSupport.tap(screen, R.id.state_domain_linearLayout), R.id.save_domain_button,
                new int[] {R.id.domain_editText}, "http://127.0.0.1:5010");

        second.awaitClients(1);
        second.postState("{\"mode\":\"second\"}");
        Backend.waitFor(() -> states.size() == 2);
        assertEquals("second", states.get(1).getString("mode"));
    }
}
