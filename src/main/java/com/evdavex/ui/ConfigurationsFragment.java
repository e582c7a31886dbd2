/*
 * Shows the stored settings as rows and opens an editing dialog when a row is clicked. onCreate
 * gets the preference manager, and onCreateView fills the rows from it through initView, wires
 * each row's click, and starts a USB monitor. A preference listener copies changed values back
 * into the rows and passes the sensor values on to SensorsHandler. The listener is added in
 * onCreateView and onStart and removed in onStop and onDestroyView. The monitor lives from
 * onCreateView to onDestroyView and shows or hides the disconnect row by comparing USB devices
 * with currentDevice.
 */
package com.evdavex.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.evdavex.SharedPrefManager;
import com.evdavex.sdk.databinding.FragmentConfigurationsBinding;
import com.evdavex.sensors.SensorsHandler;
import com.evdavex.ui.dialogs.DomainChangeDialog;
import com.evdavex.ui.dialogs.EditTextDialog;
import com.evdavex.ui.dialogs.RecordResolutionChangeDialog;
import com.evdavex.ui.dialogs.ResolutionListDialog;
import com.evdavex.ui.dialogs.SelectDeviceDialog;
import com.serenegiant.usb.USBMonitor;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationsFragment extends Fragment {

    /**
     * Tag for the log line the preference listener writes.
     */
    public final String TAG = "ConfigurationsFragment";

    /**
     * Assigned in onCreateView; every click handler, the preference listener and the USB callbacks
     * reach their views through it, so none of them can run before onCreateView.
     */
    FragmentConfigurationsBinding binding;

    /**
     * Object provide access to SharedPreferences
     */
    SharedPrefManager sp;
    /**
     * Holds the selected device ID in the same text form that getDeviceUID builds, so USB events
     * can be matched to it by plain string equality.
     */
    private String currentDevice;

    /**
     * Joins vendor ID, product ID and serial number with hyphens, e.g. vendor 1234, product 5678
     * and serial "AB1" give "1234-5678-AB1"; a null serial becomes the text "null" through Java
     * string concatenation.
     */
    String getDeviceUID(UsbDevice device) {
        return "" + device.getVendorId() + "-" + device.getProductId() + "-" + device.getSerialNumber();
    }

    private AlertDialog resolutionListDialog;

    // the connection that the USB monitor handed over last; the disconnect row closes it
    private USBMonitor.UsbControlBlock connectedBlock;

    // watches USB for the disconnect row while the view exists
    private USBMonitor usbMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = SharedPrefManager.getNewInstance(requireActivity().getApplicationContext());
        // Read here and refreshed by the preference listener below; the USB detach and disconnect
        // checks compare against this value.
        currentDevice = sp.getCurrentDevice();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned root view to the
        // container itself.
        binding = FragmentConfigurationsBinding.inflate(inflater, container, false);
        // Runs before any listener is set, so the setChecked call on the auto-pair switch inside
        // it does not reach the switch listener and write the value back to preferences.
        initView();

        binding.currentDeviceLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDevicesDialog();
            }
        });

        // The event and state rows open the same dialog type with the same tag and differ only in
        // the domain key passed in.
        binding.eventDomainLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DomainChangeDialog dialog = DomainChangeDialog.newInstance("event");
                dialog.show(getActivity().getSupportFragmentManager(), "domain");
            }
        });

        binding.stateDomainLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DomainChangeDialog dialog = DomainChangeDialog.newInstance("state");
                dialog.show(getActivity().getSupportFragmentManager(), "domain");
            }
        });

        binding.currentResLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResolutionListDialog();
            }
        });

        // Parses the text that initView or the preference listener wrote with "%d", so the current
        // value comes from the row itself rather than from preferences.
        binding.sensorRateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 is the sample rate; the other rows use 1 for the location threshold, 2
                // for the accelerometer threshold, 3 for FPS and 4 for the time threshold.
                showNumValueChangeDialog(0,
                        Integer.parseInt(binding.currentSampleRateTextView.getText().toString()));
            }
        });

        binding.locationThresholdLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNumValueChangeDialog(1,
                        Integer.parseInt(binding.currentLocationThresholdTextView.getText().toString()));
            }
        });

        binding.accelerateThresholdLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNumValueChangeDialog(2,
                        Integer.parseInt(binding.currentAccelerateThresholdTextView.getText().toString()));
            }
        });
        // Does nothing until onConnected has stored a control block.
        binding.disconnectDeviceLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (connectedBlock != null)
                    connectedBlock.close();
            }
        });

        // Each toggle goes straight into preferences.
        binding.autoPairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.setIsAutoPair(isChecked);
            }
        });

        binding.timeThresholdLinearLayout.setOnClickListener(view -> {
            showNumValueChangeDialog(
                    4,
                    Integer.parseInt(binding.currentTimeThresholdTextView.getText().toString())
            );
        });

        binding.currentFpsLinearLayout.setOnClickListener(view -> {
            showNumValueChangeDialog(
                    3,
                    Integer.parseInt(binding.currentFpsTextView.getText().toString())
            );
        });

        binding.currentRecResLinearLayout.setOnClickListener(view -> {
            RecordResolutionChangeDialog recordDialog = new RecordResolutionChangeDialog();
            recordDialog.show(
                    getActivity().getSupportFragmentManager(),
                    "Record Res"
            );
        });

        // From here on, changes to the stored settings update the rows while the view exists.
        sp.addListener(spListener);

        // Uses the application context, so the monitor holds no reference to the activity; it is
        // destroyed in onDestroyView.
        usbMonitor = new USBMonitor(requireActivity().getApplicationContext(), new USBMonitor.OnDeviceConnectListener() {
            @Override
            public void onAttach(UsbDevice device) {

            }

            @Override
            public void onDetach(UsbDevice device) {
                // The disconnect row is hidden only when the detached device is the selected one;
                // detaching other devices leaves it as it is.
                if (getDeviceUID(device).equals(currentDevice))
                    binding.disconnectDeviceLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPermission(@NonNull UsbDevice usbDevice, boolean b) {

            }

            @Override
            public void onConnected(@NonNull UsbDevice usbDevice, @NonNull USBMonitor.UsbControlBlock usbControlBlock) {
                // Any connected device is stored and shown, not only the selected one, and a later
                // connection replaces the stored block.
                connectedBlock = usbControlBlock;
                binding.disconnectDeviceLinearLayout.setVisibility(View.VISIBLE);
                binding.disconnectDeviceTextView.setText(String.format("%s", getDeviceUID(usbDevice)));
            }

            @Override
            public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
                // Matches onDetach: only the selected device hides the row.
                if (getDeviceUID(device).equals(currentDevice))
                    binding.disconnectDeviceLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancel(UsbDevice device) {

            }

            @Override
            public void onError(UsbDevice usbDevice, Throwable throwable) {

            }
        });
        // Monitor callbacks start only after this call.
        usbMonitor.register();

        return binding.getRoot();
    }

    @SuppressLint("DefaultLocale")
    private void initView() {
        // Domain, resolution and device rows are only overwritten when the stored text is non-null
        // and non-empty, so otherwise the layout's own text stays.
        String event_domain = sp.getDomain("event");
        if (event_domain != null && !event_domain.equals(""))
            binding.currentEventDomainTextView.setText(event_domain);

        String state_domain = sp.getDomain("state");
        if (state_domain != null && !state_domain.equals(""))
            binding.currentStateDomainTextView.setText(state_domain);

        if (sp.getCurrentResolution() != null && !sp.getCurrentResolution().equals(""))
            binding.currentResTextView.setText(sp.getCurrentResolution());
        // Numeric rows are always written with "%d", which the click handlers later parse back
        // with Integer.parseInt.
        binding.currentSampleRateTextView.setText(String.format("%d", sp.getSampleRate()));
        binding.currentLocationThresholdTextView.setText(String.format("%d", sp.getLocationThreshold()));
        binding.currentAccelerateThresholdTextView.setText(String.format("%d", sp.getAccelerometerThreshold()));
        binding.currentFpsTextView.setText(String.format("%d", sp.getRecordFPS()));
        // Builds the recording size from two stored values, e.g. 1280 and 720 give "1280x720".
        binding.currentRecResTextView.setText(String.format("%dx%d",
                sp.getRecordValue1(),
                sp.getRecordValue2()));
        binding.autoPairSwitch.setChecked(sp.getIsAutoPairEnable());
        binding.currentTimeThresholdTextView.setText(String.format("%d", sp.getCurrentPauseTimeThreshold()));

        if (sp.getCurrentDevice() != null && !sp.getCurrentDevice().equals(""))
            binding.currentDeviceTextView.setText(sp.getCurrentDevice());
    }


    /**
     * Builds the list of resolutions and opens the picker dialog with it; a null list shows a
     * snackbar and opens no dialog.
     */
    private void showResolutionListDialog() {
        List<String> resList = getResolutionList();
        if (resList == null) {
            Snackbar.make(binding.getRoot(), "Please Connect Camera", Snackbar.LENGTH_SHORT).show();
            return;
        }

        ResolutionListDialog resolutionListDialog = ResolutionListDialog.newInstance(resList);
        resolutionListDialog.show(getActivity().getSupportFragmentManager(), "ResolutionListDialog");
    }


    /**
     * Returns a new list holding the single entry "640x480".
     */
    private List<String> getResolutionList() {
        List<String> resList = new ArrayList<>();

        resList.add("640x480");
        return resList;
    }


    /**
     * Dispatches on the changed preference key and refreshes only the row for that key.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener spListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @SuppressLint("DefaultLocale")
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            Log.d(TAG, "onSharedPreferenceChanged");
            switch (s) {
                // Both domains share one key, so both rows are refreshed together.
                case "domains":
                    String event_domain = sp.getDomain("event");
                    binding.currentEventDomainTextView.setText(event_domain);
                    String state_domain = sp.getDomain("state");
                    binding.currentStateDomainTextView.setText(state_domain);
                    break;

                case "current_res":
                    binding.currentResTextView.setText(sp.getCurrentResolution());
                    break;

                case "current_device":
                    binding.currentDeviceTextView.setText(sp.getCurrentDevice());
                    binding.disconnectDeviceTextView.setText(sp.getCurrentDevice());
                    // Keeps the USB detach and disconnect checks in step with the newly selected
                    // device.
                    currentDevice = sp.getCurrentDevice();
                    break;

                case "sample_rate":
                    binding.currentSampleRateTextView.setText(String.format("%d", sp.getSampleRate()));
                    // Besides the row text, the new sample rate goes to SensorsHandler so the
                    // change takes effect there; the two threshold cases below do the same with
                    // their own setters.
                    SensorsHandler.getInstance(
                            ConfigurationsFragment.this.requireActivity()
                    ).setSampleRate(sp.getSampleRate());
                    break;

                case "location_threshold":
                    binding.currentLocationThresholdTextView.setText(String.format("%d", sp.getLocationThreshold()));
                    SensorsHandler.getInstance(
                            ConfigurationsFragment.this.requireActivity()
                    ).setDistanceSample(sp.getLocationThreshold());
                    break;

                case "accel_threshold":
                    binding.currentAccelerateThresholdTextView.setText(String.format("%d", sp.getAccelerometerThreshold()));
                    SensorsHandler.getInstance(
                            ConfigurationsFragment.this.requireActivity()
                    ).setVectorThreshold(sp.getAccelerometerThreshold());
                    break;

                case "auto_pair":
                    binding.autoPairSwitch.setChecked(sp.getIsAutoPairEnable());
                    break;
                // Refreshes the FPS row.
                case "record_fps":
                    binding.currentFpsTextView.setText(String.format("%d", sp.getRecordFPS()));
                // Refreshes the recording size row from both stored values.
                case "record_value_1":
                case "record_value_2":
                    binding.currentRecResTextView.setText(String.format(
                            "%dx%d",
                            sp.getRecordValue1(),
                            sp.getRecordValue2()
                    ));
                // Refreshes the pause time threshold row.
                case "pause_time_threshold":
                    binding.currentTimeThresholdTextView.setText(String.format(
                            "%d",
                            sp.getCurrentPauseTimeThreshold()
                    ));

            }
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // Adds the listener again after onStop removed it, so a restarted screen keeps updating.
        sp.addListener(spListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the addListener call in onStart, so preference changes made while the screen
        // is stopped do not update it.
        sp.removeListener(spListener);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views that the listener and the monitor update are gone. A fragment that is removed
        // before it starts gets no onStop, so the listener that onCreateView added goes here.
        sp.removeListener(spListener);
        // Ends the USB callbacks that onCreateView registered, since they write to the binding's
        // views.
        usbMonitor.destroy();
    }

    /**
     * Opens the device picker; an IllegalStateException from showing it is printed instead of
     * crashing the fragment.
     */
    private void showDevicesDialog() {
        SelectDeviceDialog deviceDialog = new SelectDeviceDialog();
        deviceDialog.openDialog();
        try {
            deviceDialog.show(getActivity().getSupportFragmentManager(), deviceDialog.getTag());
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    // mode selects which value the dialog edits
    private void showNumValueChangeDialog(int mode, int curr) {
        // The dialog gets the mode and the row's current value.
        EditTextDialog etd = EditTextDialog.newInstance(mode, curr);
        etd.show(getActivity().getSupportFragmentManager(), "ETD");
    }



}
