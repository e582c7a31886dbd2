/*
 * Shows a list of resolution strings handed in at creation and stores the tapped one as the
 * current resolution. newInstance puts a copy of the list in the fragment arguments, and onCreate
 * reads it back. onCreateView gives that list to a StringsAdapter with this dialog as the click
 * receiver, and onClickInRecyclerView stores the choice and closes.
 */
package com.evdavex.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evdavex.SharedPrefManager;
import com.evdavex.sdk.databinding.SelectDeviceDialogBinding;
import com.evdavex.ui.OnClickInRecyclerView;
import com.evdavex.ui.adapters.StringsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the resolutions; the tapped one is stored as the current resolution.
 */
public class ResolutionListDialog extends DialogFragment implements OnClickInRecyclerView {
    private List<String> resolutions;

    public static ResolutionListDialog newInstance(List<String> resolutions) {
        ResolutionListDialog dialog = new ResolutionListDialog();
        Bundle args = new Bundle();
        // The list is copied into an ArrayList because Bundle stores only that list type. The
        // dialog must be built through newInstance, since onCreate calls requireArguments, which
        // throws when no arguments were set.
        args.putStringArrayList("resolutions", new ArrayList<>(resolutions));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // from the arguments, so that a dialog the system recreates lists them again
        resolutions = requireArguments().getStringArrayList("resolutions");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // the device list's layout holds a list of the same kind
        SelectDeviceDialogBinding binding = SelectDeviceDialogBinding.inflate(inflater, container, false);
        // A RecyclerView lays out no rows until it has a layout manager.
        binding.devicesRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        binding.devicesRecyclerView.setAdapter(new StringsAdapter(resolutions, this));
        return binding.getRoot();
    }

    @Override
    public void onClickInRecyclerView(Object resolution) {
        // The adapter hands back the item as an Object. The cast relies on the adapter having been
        // built from this dialog's String list.
        SharedPrefManager.getInstance().setCurrentResolution((String) resolution);
        dismiss();
    }
}
