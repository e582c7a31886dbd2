/*
 * Shows one number field pre-filled with the current value. On save it writes the parsed number
 * through whichever SharedPrefManager setter the mode selects, then closes. Mode and value travel
 * in the arguments bundle that newInstance builds and onCreate reads, so onCreateView always has
 * them.
 */
package com.evdavex.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.evdavex.SharedPrefManager;
import com.evdavex.sdk.R;

/**
 * Edits one stored number. Modes: 0 sample rate, 1 location threshold, 2 accelerometer threshold,
 * 3 record fps, 4 pause time threshold. An empty field stores nothing.
 */
public class EditTextDialog extends DialogFragment {
    /**
     * Both are set in onCreate from the arguments, before onCreateView reads them.
     */
    private int mode;
    private int current;

    /**
     * Use this rather than the constructor; a dialog built directly has no arguments, so
     * requireArguments throws in onCreate.
     */
    public static EditTextDialog newInstance(int mode, int current) {
        EditTextDialog dialog = new EditTextDialog();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("current", current);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // from the arguments, so that a dialog the system recreates edits the same value
        mode = requireArguments().getInt("mode");
        current = requireArguments().getInt("current");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_text_dialog, container, false);
        EditText valueEditText = view.findViewById(R.id.value_editText);
        // Shows the passed value, for example 20000 for a sample rate.
        valueEditText.setText(String.valueOf(current));
        view.findViewById(R.id.save_value_button).setOnClickListener(button -> {
            String value = valueEditText.getText().toString();
            if (!value.isEmpty()) {
                // parseInt accepts only text that fits an int; input such as "3000000000" throws
                // NumberFormatException here, before dismiss is reached.
                store(Integer.parseInt(value));
            }
            // Reached after an empty field too, so saving nothing simply closes the dialog.
            dismiss();
        });
        return view;
    }

    private void store(int value) {
        SharedPrefManager sp = SharedPrefManager.getInstance();
        // A mode outside 0 to 4 matches no case and stores nothing.
        switch (mode) {
            case 0:
                sp.setSampleRate(value);
                break;
            case 1:
                sp.setLocationThreshold(value);
                break;
            case 2:
                sp.setAccelerometerThreshold(value);
                break;
            case 3:
                sp.setRecordFPS(value);
                break;
            case 4:
                sp.setCurrentPauseTimeThreshold(value);
                break;
        }
    }
}
