/*
 * Binds a list of strings to single-text rows and hands the tapped row's string to the listener.
 */
package com.evdavex.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdavex.ui.OnClickInRecyclerView;

import java.util.List;

/**
 * Shows one row per string; a tap hands that string to the listener.
 */
public class StringsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<String> mStrings;
    private final OnClickInRecyclerView mListener;

    public StringsAdapter(List<String> strings, OnClickInRecyclerView listener) {
        // The list is kept by reference and its size is read on every getItemCount, so the adapter
        // must be notified after the list changes.
        mStrings = strings;
        mListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The string captured here is what a tap reports. DevicesAdapter differs: it reports a
        // position read at tap time.
        String string = mStrings.get(position);
        ((TextView) holder.itemView).setText(string);
        holder.itemView.setOnClickListener(view -> mListener.onClickInRecyclerView(string));
    }

    @Override
    public int getItemCount() {
        return mStrings.size();
    }
}
