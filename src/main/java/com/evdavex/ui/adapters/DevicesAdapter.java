/*
 * Binds an array of USB devices to single-text rows and reports each tap by row position, leaving
 * the device lookup to the listener.
 */
package com.evdavex.ui.adapters;

import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdavex.ui.OnClickInRecyclerView;

/**
 * Shows one row per USB device; a tap hands the row's position to the listener.
 */
public class DevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final OnClickInRecyclerView mListener;
    private final UsbDevice[] mDevices;

    public DevicesAdapter(OnClickInRecyclerView listener, UsbDevice[] devices) {
        mListener = listener;
        // The array is kept by reference, so its entries are read at bind time.
        mDevices = devices;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // simple_list_item_1 inflates to a bare TextView, which the cast in onBindViewHolder
        // relies on; the anonymous holder adds nothing.
        View row = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Shows the name followed by both ids as four hex digits: vendor 4660 and product 43981
        // become "(1234:abcd)".
        UsbDevice device = mDevices[position];
        ((TextView) holder.itemView).setText(String.format("%s (%04x:%04x)",
                device.getDeviceName(), device.getVendorId(), device.getProductId()));
        // The position is read at tap time, so it follows moves; it is NO_POSITION (-1) if the row
        // has been removed.
        holder.itemView.setOnClickListener(view -> mListener.onClickInRecyclerView(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mDevices.length;
    }
}
