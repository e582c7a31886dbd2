/*
 * Binds the select_device_dialog layout, a LinearLayout root holding one RecyclerView of devices.
 * Both inflate overloads go through bind, which returns the binding when the recycler is found and
 * otherwise throws, naming the missing id.
 */
package com.evdavex.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdavex.sdk.R;

public final class SelectDeviceDialogBinding implements ViewBinding {
    /** Parent view holder. */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView devicesRecyclerView;

    private SelectDeviceDialogBinding(@NonNull LinearLayout rootView,
                                      @NonNull RecyclerView devicesRecyclerView) {
        this.rootView = rootView;
        this.devicesRecyclerView = devicesRecyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectDeviceDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectDeviceDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // The root is inflated detached, then added by hand when attachToParent is true; parent
        // must be non-null in that case.
        View root = inflater.inflate(R.layout.select_device_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectDeviceDialogBinding bind(@NonNull View rootView) {
        int id;
        // The break skips the return, so control reaches the throw with id still set.
        missingId: {
            id = R.id.devices_recyclerView;
            RecyclerView devicesRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (devicesRecyclerView == null) {
                break missingId;
            }
            // The root view must be a LinearLayout, or the cast throws.
            return new SelectDeviceDialogBinding(((LinearLayout) rootView), devicesRecyclerView);
        }
        // getResourceName makes the message show the resource name rather than a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
