/*
 * Posts one event as JSON to a given URL off the main thread. The constructor stores the URL,
 * payload and frame id. doInBackground wraps them in an envelope with a timestamp and a type,
 * writes it as the request body and reads the reply. The result is true only when the whole
 * response body was read.
 */
package com.evdavex.http.aSyncTasks;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventASyncTask extends AsyncTask<String, Void, Boolean>
{
    String domain;
    Object eventData;
    String currentFrameId;

    public EventASyncTask(String domain, Object eventData, String currentFrameId)
    {
        this.domain = domain;
        this.eventData = eventData;
        this.currentFrameId = currentFrameId;
    }

    /**
     * Called from doInBackground, so the timestamp marks when the task ran, not when it was
     * created. eventData becomes the payload value as given.
     */
    private Map<String, Object> createEventPayload(){
        Long unixTime = System.currentTimeMillis();
        Map<String, Object> eventPayload = new HashMap<>();

        eventPayload.put("timestamp", unixTime);
        eventPayload.put("frame_id", currentFrameId);
        eventPayload.put("type", "event");
        eventPayload.put("payload", eventData);

        return eventPayload;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            Map<String, Object> eventPayload = createEventPayload();
            // JSONObject turns the nested maps that ScanningManager builds into JSON objects.
            String eventPayloadJSONString = new JSONObject(eventPayload).toString();
            URL url = new URL(domain);
            HttpURLConnection connection =
                    (HttpURLConnection)url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("content-type", "application/json");
            connection.setRequestMethod("POST");

            OutputStream output = connection.getOutputStream();
            output.write(eventPayloadJSONString.getBytes(StandardCharsets.UTF_8));
            output.close();
            // HttpURLConnection's getInputStream throws for error statuses, which lands in the
            // inner catch and yields false.
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                StringBuilder response = new StringBuilder();
                String responseLine;
                while ((responseLine = br.readLine()) != null) {
                    response.append(responseLine.trim());
                }
                Log.i("event_response", response.toString());
                return true;
            } catch (Exception ebr){
                Log.e("AnalyzeImage", "buffer read error: " + ebr.getMessage(), ebr);
                return false;
            }
        } catch (Exception e) {
            // Covers URL parsing, connecting and writing the body, then falls through to return
            // false.
            Log.e("AnalyzeImage", "error: " + e.getMessage(), e);
        }
        return false;
    };
}
