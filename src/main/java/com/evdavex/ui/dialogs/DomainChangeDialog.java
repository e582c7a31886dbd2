/*
 * Lets the user pick or type a domain for one domain type, and keeps a per-type history of the
 * distinct domains saved. The type comes from the fragment arguments set by newInstance and read
 * in onCreate. That way domainType is known before onCreateView loads the stored JSON history into
 * the list. Typing filters that history by substring into a fresh adapter, and tapping a row
 * copies it into the text field. Saving stores the domain through SharedPrefManager and adds it to
 * the stored history only when it is new.
 */
package com.evdavex.ui.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdavex.SharedPrefManager;
import com.evdavex.sdk.R;
import com.evdavex.ui.OnClickInRecyclerView;
import com.evdavex.ui.adapters.StringsAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;

@SuppressWarnings("CanBeFinal")
public class DomainChangeDialog extends DialogFragment implements OnClickInRecyclerView {
    public static final String DATA_KEY = "domain";
    public static final String SP_KEY = "domain_history";
    public static final String HISTORY_KEY_PREFIX = "history_";
    public static final String MODE_STATE = "state";
    public static final String MODE_EVENT = "event";
    // argument holding the domain type, which a dialog recreated by the system reads again
    private static final String TYPE_KEY = "domain_type";
    /**
     * Distinct saved domains in insertion order; loadHistory replaces this list, and the adapter
     * built there shows the same list.
     */
    private ArrayList<String> history;
    private EditText domainEditText;
    View view;

    RecyclerView recyclerView;
    private String domainType;

    @SuppressWarnings("SameParameterValue")
    public static DomainChangeDialog newInstance(String domainType) {
        DomainChangeDialog dialog = new DomainChangeDialog();
        Bundle args = new Bundle();
        args.putString(TYPE_KEY, domainType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws when the dialog has no arguments, so instances should come from
        // newInstance.
        domainType = requireArguments().getString(TYPE_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //noinspection ConstantConditions
        view = inflater.inflate(R.layout.dialog_change_domain, container, false);
        history = new ArrayList<>();
        recyclerView = view.findViewById(R.id.doamin_history_recyclerView);
        // Must run after recyclerView is found, because it sets that view's layout manager and
        // adapter; domainType is already set by onCreate.
        loadHistory();
        domainEditText = view.findViewById(R.id.domain_editText);

        String domain = SharedPrefManager.getInstance().getDomain(domainType);
        domainEditText.setText(domain);
        domainEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Case-sensitive substring match: with history ["alpha", "beta"], typing "ph"
                // keeps only "alpha"; empty text keeps every entry, since any string contains the
                // empty string.
                ArrayList<String> results = new ArrayList<>();
                for (String domain : history){
                    if (domain.contains(s.toString())){
                        results.add(domain);
                    }
                }
                // A new adapter is built on each change instead of filtering the one from
                // loadHistory.
                StringsAdapter adapter = new StringsAdapter(results,DomainChangeDialog.this);
                recyclerView.setAdapter(adapter);
            }
        });
        Button button = view.findViewById(R.id.save_domain_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving happens before dismiss, while requireActivity can still reach the
                // activity for the preferences write.
                insertData(domainEditText.getText().toString());
                dismiss();
            }
        });
        return view;
    }

    private void loadHistory() {
        Gson gson = new Gson();
        SharedPreferences sp = requireActivity().getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        // The key is the prefix plus the type, so a type of "event" reads "history_event"; a
        // missing key gives null.
        String json = sp.getString(HISTORY_KEY_PREFIX + domainType, null);
        Log.d("history", "loadHistory: " + json);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        // Gson returns null for null JSON, which the next line turns into an empty list.
        history = gson.fromJson(json, type);
        if (history == null) history = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(requireActivity());
        StringsAdapter adapter = new StringsAdapter(history, this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        Log.d("history", "loadHistory: " + history.toString());
    }

    private void insertData(String domain) {
        // The current domain is stored even when it is already in the history; for a duplicate,
        // only the history write is skipped.
        SharedPrefManager.getInstance().setDomain(domainType,domain);
        if (history.contains(domain)) {
            return;
        }
        history.add(domain);
        Gson gson = new Gson();
        // The whole list is serialised again and written asynchronously by apply, replacing the
        // earlier JSON for this type.
        String historyJsonString = gson.toJson(history);
        Log.d("history", "loadHistory: " + historyJsonString);
        SharedPreferences sp = requireActivity().getSharedPreferences(SP_KEY, Context.MODE_PRIVATE);
        sp.edit().putString(HISTORY_KEY_PREFIX + domainType, historyJsonString).apply();
    }

    @Override
    public void onClickInRecyclerView(Object data) {
        // Setting the text fires afterTextChanged, which refilters the list to the entries
        // containing the chosen domain.
        domainEditText.setText((String)data);
    }
}
