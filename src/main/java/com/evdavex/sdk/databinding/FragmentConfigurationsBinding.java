/*
 * Looks up each required child of the configurations layout by id, in a fixed order, and keeps the
 * typed views in final fields. inflate creates the view tree and hands it to bind. bind either
 * builds the object through the private constructor or throws, naming the first absent id. getRoot
 * returns the top ScrollView for the host to display. Instances never change once built, and every
 * field is filled before any caller sees the object.
 */
package com.evdavex.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdavex.sdk.R;

/**
 * Holds typed references to the rows and values of R.layout.fragment_configurations. Every bound
 * view must be present or bind throws.
 */
public final class FragmentConfigurationsBinding implements ViewBinding {
    /** Parent view holder. */
    @NonNull
    private final ScrollView rootView;

    /**
     * Like every public view field below, this is set once by the constructor. Only bind calls the
     * constructor, and only after every lookup returned non-null, so none of these is ever null on
     * a built binding.
     */
    @NonNull
    public final LinearLayout accelerateThresholdLinearLayout;

    /**
     * This is the only Switch. If the view carrying auto_pair_switch has another class, the
     * assignment in bind fails with ClassCastException rather than the missing-view exception.
     */
    @NonNull
    public final Switch autoPairSwitch;

    /**
     * Row layouts and their TextViews are separate fields. Which one contains the other is decided
     * by the layout resource, not by this class.
     */
    @NonNull
    public final TextView currentAccelerateThresholdTextView;

    @NonNull
    public final LinearLayout currentDeviceLinearLayout;

    @NonNull
    public final TextView currentDeviceTextView;

    @NonNull
    public final TextView currentEventDomainTextView;

    @NonNull
    public final LinearLayout currentFpsLinearLayout;

    @NonNull
    public final TextView currentFpsTextView;

    @NonNull
    public final TextView currentLocationThresholdTextView;

    @NonNull
    public final LinearLayout currentRecResLinearLayout;

    @NonNull
    public final TextView currentRecResTextView;

    @NonNull
    public final LinearLayout currentResLinearLayout;

    @NonNull
    public final TextView currentResTextView;

    @NonNull
    public final TextView currentSampleRateTextView;

    @NonNull
    public final TextView currentStateDomainTextView;

    @NonNull
    public final TextView currentTimeThresholdTextView;

    @NonNull
    public final LinearLayout disconnectDeviceLinearLayout;

    @NonNull
    public final TextView disconnectDeviceTextView;

    @NonNull
    public final LinearLayout eventDomainLinearLayout;

    @NonNull
    public final LinearLayout locationThresholdLinearLayout;

    @NonNull
    public final LinearLayout sensorRateLinearLayout;

    @NonNull
    public final LinearLayout stateDomainLinearLayout;

    @NonNull
    public final LinearLayout timeThresholdLinearLayout;

    /**
     * Private, so bind is the only way to build one. Many parameters share a type, so a swapped
     * pair of TextViews or LinearLayouts in the call at the end of bind would still compile. The
     * argument order there must follow this list exactly.
     */
    private FragmentConfigurationsBinding(@NonNull ScrollView rootView,
                                          @NonNull LinearLayout accelerateThresholdLinearLayout,
                                              @NonNull Switch autoPairSwitch,
                                              @NonNull TextView currentAccelerateThresholdTextView,
                                              @NonNull LinearLayout currentDeviceLinearLayout,
                                              @NonNull TextView currentDeviceTextView,
                                              @NonNull TextView currentEventDomainTextView,
                                              @NonNull LinearLayout currentFpsLinearLayout,
                                              @NonNull TextView currentFpsTextView,
                                              @NonNull TextView currentLocationThresholdTextView,
                                              @NonNull LinearLayout currentRecResLinearLayout,
                                              @NonNull TextView currentRecResTextView,
                                              @NonNull LinearLayout currentResLinearLayout,
                                              @NonNull TextView currentResTextView,
                                              @NonNull TextView currentSampleRateTextView,
                                              @NonNull TextView currentStateDomainTextView,
                                              @NonNull TextView currentTimeThresholdTextView,
                                              @NonNull LinearLayout disconnectDeviceLinearLayout,
                                              @NonNull TextView disconnectDeviceTextView,
                                              @NonNull LinearLayout eventDomainLinearLayout,
                                              @NonNull LinearLayout locationThresholdLinearLayout,
                                              @NonNull LinearLayout sensorRateLinearLayout,
                                              @NonNull LinearLayout stateDomainLinearLayout,
                                              @NonNull LinearLayout timeThresholdLinearLayout) {
        // Plain stores with no checks; the non-null guarantee comes entirely from bind.
        this.rootView = rootView;
        this.accelerateThresholdLinearLayout = accelerateThresholdLinearLayout;
        this.autoPairSwitch = autoPairSwitch;
        this.currentAccelerateThresholdTextView = currentAccelerateThresholdTextView;
        this.currentDeviceLinearLayout = currentDeviceLinearLayout;
        this.currentDeviceTextView = currentDeviceTextView;
        this.currentEventDomainTextView = currentEventDomainTextView;
        this.currentFpsLinearLayout = currentFpsLinearLayout;
        this.currentFpsTextView = currentFpsTextView;
        this.currentLocationThresholdTextView = currentLocationThresholdTextView;
        this.currentRecResLinearLayout = currentRecResLinearLayout;
        this.currentRecResTextView = currentRecResTextView;
        this.currentResLinearLayout = currentResLinearLayout;
        this.currentResTextView = currentResTextView;
        this.currentSampleRateTextView = currentSampleRateTextView;
        this.currentStateDomainTextView = currentStateDomainTextView;
        this.currentTimeThresholdTextView = currentTimeThresholdTextView;
        this.disconnectDeviceLinearLayout = disconnectDeviceLinearLayout;
        this.disconnectDeviceTextView = disconnectDeviceTextView;
        this.eventDomainLinearLayout = eventDomainLinearLayout;
        this.locationThresholdLinearLayout = locationThresholdLinearLayout;
        this.sensorRateLinearLayout = sensorRateLinearLayout;
        this.stateDomainLinearLayout = stateDomainLinearLayout;
        this.timeThresholdLinearLayout = timeThresholdLinearLayout;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Returns the inflated ScrollView itself, never a parent it was added to.
        return rootView;
    }

    @NonNull
    public static FragmentConfigurationsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater has nothing to build the root's layout params from, so
        // whatever container later receives the view must supply them.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentConfigurationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // Always inflated with attach set to false, so the return is the layout's own root rather
        // than parent; parent, when given, still supplies the layout params. Inflating with attach
        // set to true would return parent instead, and the ScrollView cast in bind would fail.
        View root = inflater.inflate(R.layout.fragment_configurations, parent, false);
        // Attaching is done by hand afterwards; with attachToParent true and a null parent,
        // addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attach, so a layout missing a view throws here while its root is
        // already inside parent.
        return bind(root);
    }

    /**
     * After a break, id names the first view not found, and the exception reports its resource
     * name. The root must be a ScrollView, or the cast fails.
     */
    @NonNull
    public static FragmentConfigurationsBinding bind(@NonNull View rootView) {
        // Declared outside the labelled block so its last value survives a break and reaches the
        // error message.
        int id;
        // Every lookup breaks out of this block on failure, and the block ends in a return. So
        // code after the block runs only when some view was missing.
        missingId: {
            id = R.id.accelerate_threshold_linearLayout;
            // findChildViewById searches the root's children and their descendants; the root's own
            // id is never matched.
            LinearLayout accelerateThresholdLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (accelerateThresholdLinearLayout == null) {
                break missingId;
            }

            // Lookups run in the same order as the fields, and the first failure wins. For
            // example, if both auto_pair_switch and time_threshold_linearLayout are absent, the
            // message names auto_pair_switch, and the later ids are never tried.
            id = R.id.auto_pair_switch;
            Switch autoPairSwitch = ViewBindings.findChildViewById(rootView, id);
            if (autoPairSwitch == null) {
                break missingId;
            }

            id = R.id.current_accelerate_threshold_textView;
            TextView currentAccelerateThresholdTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentAccelerateThresholdTextView == null) {
                break missingId;
            }

            id = R.id.current_device_linearLayout;
            LinearLayout currentDeviceLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (currentDeviceLinearLayout == null) {
                break missingId;
            }

            id = R.id.current_device_textView;
            TextView currentDeviceTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentDeviceTextView == null) {
                break missingId;
            }

            id = R.id.current_event_domain_textView;
            TextView currentEventDomainTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentEventDomainTextView == null) {
                break missingId;
            }

            id = R.id.current_fps_linearLayout;
            LinearLayout currentFpsLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (currentFpsLinearLayout == null) {
                break missingId;
            }

            id = R.id.current_fps_textView;
            TextView currentFpsTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentFpsTextView == null) {
                break missingId;
            }

            id = R.id.current_location_threshold_textView;
            TextView currentLocationThresholdTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentLocationThresholdTextView == null) {
                break missingId;
            }

            id = R.id.current_rec_res_linearLayout;
            LinearLayout currentRecResLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (currentRecResLinearLayout == null) {
                break missingId;
            }

            id = R.id.current_rec_res_textView;
            TextView currentRecResTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentRecResTextView == null) {
                break missingId;
            }

            id = R.id.current_res_linearLayout;
            LinearLayout currentResLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (currentResLinearLayout == null) {
                break missingId;
            }

            id = R.id.current_res_textView;
            TextView currentResTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentResTextView == null) {
                break missingId;
            }

            id = R.id.current_sample_rate_textView;
            TextView currentSampleRateTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentSampleRateTextView == null) {
                break missingId;
            }

            id = R.id.current_state_domain_textView;
            TextView currentStateDomainTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentStateDomainTextView == null) {
                break missingId;
            }

            id = R.id.current_time_threshold_textView;
            TextView currentTimeThresholdTextView = ViewBindings.findChildViewById(rootView, id);
            if (currentTimeThresholdTextView == null) {
                break missingId;
            }

            id = R.id.disconnect_device_linearLayout;
            LinearLayout disconnectDeviceLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (disconnectDeviceLinearLayout == null) {
                break missingId;
            }

            id = R.id.disconnect_device_textView;
            TextView disconnectDeviceTextView = ViewBindings.findChildViewById(rootView, id);
            if (disconnectDeviceTextView == null) {
                break missingId;
            }

            id = R.id.event_domain_linearLayout;
            LinearLayout eventDomainLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (eventDomainLinearLayout == null) {
                break missingId;
            }

            id = R.id.location_threshold_linearLayout;
            LinearLayout locationThresholdLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (locationThresholdLinearLayout == null) {
                break missingId;
            }

            id = R.id.sensor_rate_linearLayout;
            LinearLayout sensorRateLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (sensorRateLinearLayout == null) {
                break missingId;
            }

            id = R.id.state_domain_linearLayout;
            LinearLayout stateDomainLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (stateDomainLinearLayout == null) {
                break missingId;
            }

            // Last of the twenty-three lookups; getting past this check means every view was
            // found.
            id = R.id.time_threshold_linearLayout;
            LinearLayout timeThresholdLinearLayout = ViewBindings.findChildViewById(rootView, id);
            if (timeThresholdLinearLayout == null) {
                break missingId;
            }

            // The ScrollView cast comes only after every lookup. A root of another type that lacks
            // a child therefore throws the missing-view exception first, while one that has every
            // child throws ClassCastException here.
            return new FragmentConfigurationsBinding((ScrollView) rootView,
                    accelerateThresholdLinearLayout,
                    autoPairSwitch,
                    currentAccelerateThresholdTextView,
                    currentDeviceLinearLayout,
                    currentDeviceTextView,
                    currentEventDomainTextView,
                    currentFpsLinearLayout,
                    currentFpsTextView,
                    currentLocationThresholdTextView,
                    currentRecResLinearLayout,
                    currentRecResTextView,
                    currentResLinearLayout,
                    currentResTextView,
                    currentSampleRateTextView,
                    currentStateDomainTextView,
                    currentTimeThresholdTextView,
                    disconnectDeviceLinearLayout,
                    disconnectDeviceTextView,
                    eventDomainLinearLayout,
                    locationThresholdLinearLayout,
                    sensorRateLinearLayout,
                    stateDomainLinearLayout,
                    timeThresholdLinearLayout);
        }
        // getResourceName gives the package:type/entry form of the failing id, so the message
        // names the id as declared rather than its number.
        String missingId = rootView.getResources().getResourceName(id);
        // Thrown as an unchecked NullPointerException, so callers of inflate and bind have no
        // checked exception to declare.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
