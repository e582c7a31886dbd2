/*
 * Drives the settings screen under Robolectric. Each test resets the singletons, creates a fresh
 * preference manager, stores values, opens the screen and checks what its rows show. Tests then
 * tap rows to open dialogs, type into them and check both the stored values and the shown text.
 * Helpers lay out dialog lists so their rows exist, search a view tree for a text, and recreate
 * the activity to check that a restored dialog still stores into the right setting.
 */
package com.evdavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdavex.sdk.R;
import com.evdavex.ui.ConfigurationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationsTest {
    private SharedPrefManager sp;
    private ActivityController<ConfigurationsActivity> controller;
    private ConfigurationsActivity screen;

    @Before
    public void storeSettings() {
        // The reset comes first, so the manager that getNewInstance creates is the one the screen
        // reads later.
        TestSupport.resetSingletons();
        sp = SharedPrefManager.getNewInstance(RuntimeEnvironment.getApplication());
    }

    private void open() {
        // setup runs the activity through create, start and resume, so its rows are filled before
        // any assertion.
        controller = Robolectric.buildActivity(ConfigurationsActivity.class).setup();
        screen = controller.get();
    }

    /** The system recreates the screen, as on rotation, and returns the dialog it shows again. */
    private View recreate() {
        // recreate replaces the activity, so screen must be reassigned. The dialog returned is the
        // one the fragment manager restored.
        screen = controller.recreate().get();
        return TestSupport.shownDialog(screen);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private View tap(int rowId) {
        return TestSupport.tap(screen, rowId);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the dialog's list out, taps its row at position and returns the row's text. */
    private static String tapItem(View dialog, int listId, int position) {
        RecyclerView list = dialog.findViewById(listId);
        // A RecyclerView binds view holders only after it is measured and laid out; without this
        // step findViewHolderForAdapterPosition finds nothing. The width is fixed at 800 and the
        // height is unlimited, so every row is laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 800, list.getMeasuredHeight());
        TextView row = (TextView) list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        // Runs the work that the click posted to the main looper before the row text is read.
        idle();
        return row.getText().toString();
    }

    private static boolean shows(View view, String text) {
        // A depth-first search that stops at the first TextView whose whole text is equal to the
        // given text, so partial matches do not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void opensWithStoredValuesAndLayoutDefaults() {
        sp.setDomain("event", "http://e:5005/{{type}}s/org111/site111/{{deviceId}}");
        sp.setSampleRate(40000);
        sp.setLocationThreshold(8);
        sp.setAccelerometerThreshold(3);
        sp.setRecordFPS(30);
        sp.setRecordValue1(1280);
        sp.setRecordValue2(720);
        sp.setIsAutoPair(true);
        sp.setCurrentPauseTimeThreshold(12);
        open();
        assertEquals("http://e:5005/{{type}}s/org111/site111/{{deviceId}}", text(R.id.current_event_domain_textView));
        // Settings with no stored value show Not set, and with nothing stored the current
        // resolution shows 640x480.
        assertEquals("Not set", text(R.id.current_state_domain_textView));
        assertEquals("Not set", text(R.id.current_device_textView));
        assertEquals("640x480", text(R.id.current_res_textView));
        assertEquals("40000", text(R.id.current_sample_rate_textView));
        assertEquals("8", text(R.id.current_location_threshold_textView));
        assertEquals("3", text(R.id.current_accelerate_threshold_textView));
        assertEquals("30", text(R.id.current_fps_textView));
        // The two record values are shown joined by an x: 1280 and 720 give 1280x720.
        assertEquals("1280x720", text(R.id.current_rec_res_textView));
        assertEquals("12", text(R.id.current_time_threshold_textView));
        assertTrue(((Switch) screen.findViewById(R.id.auto_pair_switch)).isChecked());
    }

    @Test
    public void switchStoresAndStoredChangesShowAtOnce() {
        open();
        ((Switch) screen.findViewById(R.id.auto_pair_switch)).performClick();
        assertTrue(sp.getIsAutoPairEnable());
        // The screen goes through a full stop and restart first. Values stored after it is resumed
        // then show after only idling the looper, without reopening the screen.
        controller.pause().stop().restart().start().resume();
        sp.setDomain("state", "http://s:5000");
        sp.setCurrentResolution("1280x720");
        sp.setRecordFPS(25);
        sp.setCurrentPauseTimeThreshold(4);
        idle();
        assertEquals("http://s:5000", text(R.id.current_state_domain_textView));
        assertEquals("1280x720", text(R.id.current_res_textView));
        assertEquals("25", text(R.id.current_fps_textView));
        assertEquals("4", text(R.id.current_time_threshold_textView));
    }

    @Test
    public void connectedDeviceRowShowsItsKeyAndATapDisconnectsIt() {
        UsbDevice camera = TestSupport.camera("/dev/bus/usb/001/002");
        sp.setCurrentDevice(camera);
        open();
        View row = screen.findViewById(R.id.disconnect_device_linearLayout);
        // The row stays hidden while the stored device is not plugged in, and plugging it in makes
        // the row visible.
        assertEquals(View.GONE, row.getVisibility());
        TestSupport.plug(camera, true);
        assertEquals(View.VISIBLE, row.getVisibility());
        // The row shows the device's key with its parts joined by dashes, the same form the device
        // dialog stores.
        assertEquals("4660-22136-SN1", text(R.id.disconnect_device_textView));
        row.performClick();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void deviceDialogStoresTheTappedDeviceOrSaysThereIsNone() {
        open();
        screen.findViewById(R.id.current_device_linearLayout).performClick();
        idle();
        // With nothing plugged in, the dialog shows this text instead of any rows.
        assertTrue(shows(screen.getWindow().getDecorView(), "No Available Devices"));

        TestSupport.plug(TestSupport.usbDevice("/dev/bus/usb/001/002", 1, 2, 14, 1, "A"), true);
        TestSupport.plug(TestSupport.usbDevice("/dev/bus/usb/001/003", 3, 4, 14, 1, "B"), true);
        View dialog = tap(R.id.current_device_linearLayout);
        RecyclerView list = dialog.findViewById(R.id.devices_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        String row = tapItem(dialog, R.id.devices_recyclerView, 1);
        // Row order is not fixed, so the expected key is chosen from the tapped row's text: a row
        // showing (0001:0002) must store 1-2-A, and otherwise 3-4-B.
        assertEquals(row.contains("(0001:0002)") ? "1-2-A" : "3-4-B", sp.getCurrentDevice());
        assertEquals(sp.getCurrentDevice(), text(R.id.current_device_textView));
    }

    @Test
    public void addressDialogsShowFilterAndStoreWithHistory() {
        sp.setDomain("event", "http://first:5005/x");
        open();
        int[] field = {R.id.domain_editText};
        View dialog = tap(R.id.event_domain_linearLayout);
        assertEquals("http://first:5005/x", ((EditText) dialog.findViewById(R.id.domain_editText)).getText().toString());
        TestSupport.save(dialog, R.id.save_domain_button, field, "http://alpha:5005/x");
        TestSupport.save(tap(R.id.event_domain_linearLayout), R.id.save_domain_button, field, "http://beta:5005/x");
        // Three saves of two distinct addresses leave alpha current and, as checked below, two
        // history entries.
        TestSupport.save(tap(R.id.event_domain_linearLayout), R.id.save_domain_button, field, "http://alpha:5005/x");
        assertEquals("http://alpha:5005/x", sp.getDomain("event"));
        assertEquals("http://alpha:5005/x", text(R.id.current_event_domain_textView));

        dialog = tap(R.id.event_domain_linearLayout);
        RecyclerView history = dialog.findViewById(R.id.doamin_history_recyclerView);
        assertEquals(2, history.getAdapter().getItemCount());
        ((EditText) dialog.findViewById(R.id.domain_editText)).setText("bet");
        assertEquals(1, history.getAdapter().getItemCount());
        // Tapping a history row copies it into the field without saving it.
        assertEquals("http://beta:5005/x", tapItem(dialog, R.id.doamin_history_recyclerView, 0));
        assertEquals("http://beta:5005/x", ((EditText) dialog.findViewById(R.id.domain_editText)).getText().toString());

        dialog = tap(R.id.state_domain_linearLayout);
        // History is kept per address type, so the state dialog starts empty after the event
        // saves.
        assertEquals(0, ((RecyclerView) dialog.findViewById(R.id.doamin_history_recyclerView)).getAdapter().getItemCount());
        TestSupport.save(dialog, R.id.save_domain_button, field, "http://state:5000");
        assertEquals("http://state:5000", sp.getDomain("state"));
        assertEquals("http://alpha:5005/x", sp.getDomain("event"));

        tap(R.id.state_domain_linearLayout);
        // The dialog restored by recreation still saves to the state address it was opened for,
        // and the event address stays as it was.
        TestSupport.save(recreate(), R.id.save_domain_button, field, "http://state2:5000");
        assertEquals("http://state2:5000", sp.getDomain("state"));
        assertEquals("http://alpha:5005/x", sp.getDomain("event"));
    }

    @Test
    public void resolutionDialogStoresTheTappedResolution() {
        sp.setCurrentResolution("1280x720");
        open();
        // The resolution dialog reuses the device list's layout, so its list has the devices
        // recycler id. Its first row is 640x480.
        assertEquals("640x480", tapItem(tap(R.id.current_res_linearLayout), R.id.devices_recyclerView, 0));
        assertEquals("640x480", sp.getCurrentResolution());
        assertEquals("640x480", text(R.id.current_res_textView));
    }

    @Test
    public void numberDialogsStoreEachModeAndAnEmptyFieldStoresNothing() {
        open();
        int[] rows = {R.id.sensor_rate_linearLayout, R.id.location_threshold_linearLayout,
                R.id.accelerate_threshold_linearLayout, R.id.current_fps_linearLayout, R.id.time_threshold_linearLayout};
        int[] values = {R.id.current_sample_rate_textView, R.id.current_location_threshold_textView,
                R.id.current_accelerate_threshold_textView, R.id.current_fps_textView, R.id.current_time_threshold_textView};
        int[] field = {R.id.value_editText};
        // Mode i stores 1000 + i. For example, the fps row at index 3 stores 1003, and the screen
        // row updates as soon as the dialog saves.
        for (int mode = 0; mode < rows.length; mode++) {
            View dialog = tap(rows[mode]);
            // Each dialog opens filled with the value the screen row shows.
            assertEquals(text(values[mode]), ((EditText) dialog.findViewById(R.id.value_editText)).getText().toString());
            TestSupport.save(dialog, R.id.save_value_button, field, String.valueOf(1000 + mode));
            assertEquals(String.valueOf(1000 + mode), text(values[mode]));
        }
        assertEquals(1000, sp.getSampleRate());
        assertEquals(1001, sp.getLocationThreshold());
        assertEquals(1002, sp.getAccelerometerThreshold());
        assertEquals(1003, sp.getRecordFPS());
        assertEquals(1004, sp.getCurrentPauseTimeThreshold());

        // Saving an empty field leaves the stored sample rate at 1000.
        TestSupport.save(tap(R.id.sensor_rate_linearLayout), R.id.save_value_button, field, "");
        assertEquals(1000, sp.getSampleRate());

        tap(R.id.location_threshold_linearLayout);
        // After recreation the restored dialog still writes the location threshold, and the sample
        // rate is not touched.
        TestSupport.save(recreate(), R.id.save_value_button, field, "7");
        assertEquals(7, sp.getLocationThreshold());
        assertEquals(1000, sp.getSampleRate());
    }

    @Test
    public void recordResolutionDialogStoresBothValuesUnlessOneIsEmpty() {
        open();
        int[] fields = {R.id.value1_editText, R.id.value2_editText};
        TestSupport.save(tap(R.id.current_rec_res_linearLayout), R.id.button, fields, "1920", "1080");
        assertEquals("1920x1080", text(R.id.current_rec_res_textView));
        // The value 800 with an empty second field stores neither value.
        TestSupport.save(tap(R.id.current_rec_res_linearLayout), R.id.button, fields, "800", "");
        assertEquals(1920, sp.getRecordValue1());
        assertEquals(1080, sp.getRecordValue2());
    }
}
