/*
 * Holds one Socket.IO client for the state address read from shared preferences, plus a map from
 * message name to listeners. Registering the first listener for a name subscribes that name on the
 * current socket. A new address closes the old socket and resubscribes every known name on the new
 * one before connecting. Incoming JSON objects are posted to the main thread and handed to every
 * listener of that message.
 */
package com.evdavex.socketIO;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdavex.Core;
import com.evdavex.SharedPrefManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.socket.client.IO;
import io.socket.client.Socket;
import org.json.JSONObject;

/**
 * Keeps a Socket.IO connection to the stored state address and hands each message's JSON object to
 * the listeners registered for that message, on the main thread. It follows the stored address.
 */
public class StateHandler {
    private static final String TAG = "StateHandler";

    private static StateHandler instance;

    private final Map<String, List<Core.StateChangeListener>> mListeners = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Socket mSocket;
    private String mAddress;

    /**
     * Any change to the domain list re-reads the state domain; connect ignores it when the address
     * is unchanged.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener spListener = (sharedPreferences, key) -> {
        if (SharedPrefManager.DOMAINS_LIST.equals(key)) {
            connect(SharedPrefManager.getInstance().getDomain(SharedPrefManager.STATE_DOMAIN_TYPE));
        }
    };

    public static StateHandler getInstance() {
        if (instance == null) {
            instance = new StateHandler();
        }
        return instance;
    }

    private StateHandler() {
        // Connects before registering for changes, so the first address comes from the stored
        // value.
        connect(SharedPrefManager.getInstance().getDomain(SharedPrefManager.STATE_DOMAIN_TYPE));
        SharedPrefManager.getInstance().addListener(spListener);
    }

    public void addStateChangedListener(String message, Core.StateChangeListener listener) {
        List<Core.StateChangeListener> listeners = mListeners.get(message);
        // Only a name's first listener subscribes on the socket; if there is no socket yet,
        // connect subscribes the name later. The same listener added twice is called twice.
        if (listeners == null) {
            listeners = new ArrayList<>();
            mListeners.put(message, listeners);
            if (mSocket != null) listen(message);
        }
        listeners.add(listener);
    }

    private void connect(String address) {
        // A null, empty or unchanged address leaves the current socket as it is.
        if (address == null || address.isEmpty() || address.equals(mAddress)) return;
        if (mSocket != null) mSocket.close();
        // Cleared first so that a bad address leaves no socket at all, rather than the old closed
        // one.
        mSocket = null;
        // Recorded before parsing, so a rejected address is not retried until the stored address
        // changes.
        mAddress = address;
        try {
            mSocket = IO.socket(address);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Bad state address " + address + ": " + e.getMessage());
            return;
        }
        // Handlers are attached before connect, so no message reaches the new socket before its
        // names are subscribed.
        for (String message : mListeners.keySet()) listen(message);
        mSocket.connect();
    }

    private void listen(String message) {
        mSocket.on(message, args -> {
            // Messages whose first argument is not a JSON object are dropped.
            if (args.length == 0 || !(args[0] instanceof JSONObject)) return;
            JSONObject state = (JSONObject) args[0];
            // The socket calls back on its own thread. Listeners run on the main thread and read
            // the listener list at delivery time.
            mMainHandler.post(() -> {
                for (Core.StateChangeListener listener : mListeners.get(message)) listener.stateChanged(state);
            });
        });
    }
}
