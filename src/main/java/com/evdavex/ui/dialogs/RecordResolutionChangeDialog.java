/*
 * Shows the two stored record resolution values in text fields and, when the button is tapped,
 * writes them back through the shared preference singleton and closes the dialog. The fields are
 * filled again each time the view is created, so reopening the dialog shows what was last stored.
 */
package com.evdavex.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evdavex.SharedPrefManager;
import com.evdavex.sdk.databinding.ResolutionDialogBinding;

/**
 * Edits the two stored record resolution values. With either field empty nothing is stored.
 */
public class RecordResolutionChangeDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ResolutionDialogBinding binding = ResolutionDialogBinding.inflate(inflater, container, false);
        SharedPrefManager sp = SharedPrefManager.getInstance();
        // The fields are filled with String.valueOf, so a stored 1280 appears as "1280" and is
        // parsed back to the same value if it is saved untouched.
        binding.value1EditText.setText(String.valueOf(sp.getRecordValue1()));
        binding.value2EditText.setText(String.valueOf(sp.getRecordValue2()));
        binding.button.setOnClickListener(view -> {
            String value1 = binding.value1EditText.getText().toString();
            String value2 = binding.value2EditText.getText().toString();
            // Both values are stored or neither is. For example, "800" with an empty second field
            // leaves both stored values as they were, and the dialog still closes.
            if (!value1.isEmpty() && !value2.isEmpty()) {
                sp.setRecordValue1(Integer.parseInt(value1));
                sp.setRecordValue2(Integer.parseInt(value2));
            }
            dismiss();
        });
        return binding.getRoot();
    }
}
