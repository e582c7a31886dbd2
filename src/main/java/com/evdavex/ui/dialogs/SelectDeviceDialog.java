/*
 * Lists the attached USB devices and records the one the user taps as the current device. onCreate
 * reads the device map from the system UsbManager once, so the array stays aligned with the
 * positions the adapter reports. onCreateView shows a snackbar on the activity's container view
 * when the array is empty, then binds the array to a vertical list. A tap passes the row position,
 * which indexes the same array before SharedPrefManager stores the device and the dialog closes.
 */
package com.evdavex.ui.dialogs;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.evdavex.SharedPrefManager;
import com.evdavex.sdk.R;
import com.evdavex.ui.OnClickInRecyclerView;
import com.evdavex.ui.adapters.DevicesAdapter;

import java.util.Collection;
import java.util.HashMap;

public class SelectDeviceDialog extends DialogFragment implements OnClickInRecyclerView {
    private static final String TAG = "SelectDeviceDialog";
    /**
     * A snapshot taken in onCreate; devices attached afterwards appear only in a newly created
     * dialog.
     */
    private UsbDevice[] devices;

    public void openDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devices = getListOfDevices();
    }

    @SuppressWarnings("ConstantConditions")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_device_dialog, container, false);
        if (devices.length == 0) {
            Snackbar.make(requireActivity().getWindow().findViewById(R.id.container), "No Available Devices", Snackbar.LENGTH_SHORT).show();
            dismiss();
        }
        RecyclerView recyclerView = view.findViewById(R.id.devices_recyclerView);
        DevicesAdapter adapter = new DevicesAdapter(this, devices);
        LinearLayoutManager llm = new LinearLayoutManager(requireActivity());
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private UsbDevice[] getListOfDevices() {
        //noinspection ConstantConditions
        UsbManager usbManager = (UsbManager) requireActivity().getApplicationContext().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        Collection<UsbDevice> devicesValues = usbDevices.values();
        // Passing a zero-length array lets toArray allocate one of the right size; the order
        // follows the HashMap's values, which has no defined order.
        return devicesValues.toArray(new UsbDevice[0]);
    }

    void requestNextDevicePermission(int index) {
        return;
    }

    @Override
    public void onClickInRecyclerView(Object position) {
        // The click payload is cast to int as the row position, which indexes devices directly.
        requestNextDevicePermission((int) position);
        SharedPrefManager.getInstance().setCurrentDevice(devices[(int) position]);
        dismiss();
    }
}
