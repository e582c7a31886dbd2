/*
 * Puts the SDK and the platform into a known state for Robolectric tests and acts as the user or
 * the platform would. Static singletons are cleared by reflection so that each test's init starts
 * fresh. USB devices are built and their broadcasts sent through the shadow UsbManager, and
 * settings dialogs are opened, filled and confirmed. Each helper that clicks or broadcasts idles
 * the main looper before returning, so posted work has run.
 */
package com.evdavex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evdavex.barcode.ScanningManager;
import com.evdavex.http.HttpConnectionManager;
import com.evdavex.sensors.SensorsHandler;
import com.evdavex.socketIO.StateHandler;
import com.evdavex.ui.ConfigurationsActivity;
import com.serenegiant.service.UVCService;

import io.socket.client.Socket;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: fresh singletons, USB devices and their broadcasts. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The SDK's singletons outlive a test's application: each test starts with none. */
    public static void resetSingletons() {
        Object stateHandler = ReflectionHelpers.getStaticField(StateHandler.class, "instance");
        if (stateHandler != null) {
            // Closed before the field is cleared, since nothing here can reach the old socket once
            // instance is null.
            Socket socket = ReflectionHelpers.getField(stateHandler, "mSocket");
            if (socket != null) socket.close();
        }
        for (Class<?> type : new Class<?>[] {SharedPrefManager.class, HttpConnectionManager.class,
                ScanningManager.class, StateHandler.class, SensorsHandler.class}) {
            // ReflectionHelpers throws when a class has no static field of that name, so a renamed
            // singleton field fails every test that resets.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(SDK.class, "mSDK", null);
        // The frame callback is static in UVCService and would otherwise still point at a previous
        // test's client.
        UVCService.setFrameCallback(null);
    }

    public static UsbDevice usbDevice(String name, int vendorId, int productId, int usbClass, int subclass, String serial) {
        // With an empty configuration array the device has no interfaces, so a device filter can
        // match it only on its own class triple; protocol is fixed at 0.
        return new UsbDevice.Builder(name, vendorId, productId, usbClass, subclass, 0, "maker", "camera", "1.0",
                new UsbConfiguration[0], serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    /** A UVC camera by the SDK's device filter. */
    public static UsbDevice camera(String name) {
        // These values must stay in line with the SDK's USB filter xml, or the USB monitors will
        // not match this device.
        return usbDevice(name, 0x1234, 0x5678, 239, 2, "SN1");
    }

    /** Taps a row of the settings screen and returns the view of the dialog it opens. */
    public static View tap(ConfigurationsActivity screen, int rowId) {
        screen.findViewById(rowId).performClick();
        return shownDialog(screen);
    }

    /** The view of the dialog that the settings screen shows last. */
    public static View shownDialog(ConfigurationsActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) dialog = (DialogFragment) fragment;
        }
        // With no dialog shown, dialog stays null and this throws NullPointerException.
        return dialog.requireView();
    }

    /** Fills the dialog's fields with values and taps its button. */
    public static void save(View dialog, int buttonId, int[] fields, String... values) {
        // fields and values pair by index; fewer values than fields throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i++) ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Attaches (with permission) or detaches device, as the platform does. */
    public static void plug(UsbDevice device, boolean attach) {
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The shadow lists the device, with permission, before the broadcast goes out, because a
        // watcher checks hasPermission when the attach arrives.
        if (attach) shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        else shadowOf(usbManager).removeUsbDevice(device);
        context.sendBroadcast(new Intent(attach ? UsbManager.ACTION_USB_DEVICE_ATTACHED
                : UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
