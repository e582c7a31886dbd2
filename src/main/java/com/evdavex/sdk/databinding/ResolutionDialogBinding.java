/*
 * Binds the resolution_dialog layout to typed fields: a button, a linear layout, a text view and
 * two edit texts under a ConstraintLayout root. Both inflate overloads end in bind, which looks up
 * each child by id and builds the binding only when all five exist. If a child is missing, the
 * lookup stops at the first absent id and raises a NullPointerException that names that resource.
 */
package com.evdavex.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdavex.sdk.R;

public final class ResolutionDialogBinding implements ViewBinding {
    /** Parent view holder. */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final Button button;

    @NonNull
    public final EditText value1EditText;

    @NonNull
    public final EditText value2EditText;

    @NonNull
    public final TextView textView6;

    private ResolutionDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button button,
                                    @NonNull LinearLayout linearLayout, @NonNull TextView textView6,
                                    @NonNull EditText value1EditText, @NonNull EditText value2EditText) {
        this.rootView = rootView;
        this.button = button;
        this.linearLayout = linearLayout;
        this.textView6 = textView6;
        this.value1EditText = value1EditText;
        this.value2EditText = value2EditText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ResolutionDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root is returned standalone.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ResolutionDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // The root is always inflated detached. When attachToParent is true, parent must be
        // non-null, since the root is then added to it by hand.
        View root = inflater.inflate(R.layout.resolution_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ResolutionDialogBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so after a break it names the view that was absent.
        int id;
        // Breaking out of this labelled block skips the return and reaches the throw below.
        missingId: {
            id = R.id.button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.textView6;
            TextView textView6 = ViewBindings.findChildViewById(rootView, id);
            if (textView6 == null) {
                break missingId;
            }

            id = R.id.value1_editText;
            EditText value1EditText = ViewBindings.findChildViewById(rootView, id);
            if (value1EditText == null) {
                break missingId;
            }

            id = R.id.value2_editText;
            EditText value2EditText = ViewBindings.findChildViewById(rootView, id);
            if (value2EditText == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout; any other root type fails this cast.
            return new ResolutionDialogBinding((ConstraintLayout) rootView, button, linearLayout, textView6,
                    value1EditText, value2EditText);
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
