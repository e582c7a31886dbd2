/*
 * Callback interfaces the SDK calls on its host: server state as JSON, code scan events carrying a
 * record map, and camera connect and disconnect.
 */
package com.evdavex;

import java.util.Map;

import org.json.JSONObject;

public interface Core {

    public interface StateChangeListener {
        void stateChanged(JSONObject state);
    }

    public interface ScanListener {
        void codeInView();
        void codeAccepted(Map<String,String> code_record);
    }

    public interface CameraConnectionListener {
        void cameraConnected();
        void cameraDisconnected();
    }
}
