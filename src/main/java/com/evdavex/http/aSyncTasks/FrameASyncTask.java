package com.evdavex.http.aSyncTasks;

import android.util.Log;

import com.evdavex.http.FrameResultListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FrameASyncTask {
    /**
     * One pool shared by all calls: up to 20 uploads run at once, and any more wait in the queue.
     */
    static private ExecutorService mExecutor = Executors.newFixedThreadPool(20);

    /**
     * Metadata travels in headers, and the body is jpgBuffer written as-is. frameResultListener
     * may be null; when set, it is called on a pool thread, with false when the upload fails.
     */
    public static void execute(String domain, byte[] jpgBuffer, String currentFrameId, FrameResultListener frameResultListener) {
        mExecutor.execute(() -> {
            try {
                String unixTime = String.valueOf(System.currentTimeMillis());

                URL url = new URL(domain);
                HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("x-handvision-timestamp", unixTime);
                connection.setRequestProperty("x-handvision-frame_id", currentFrameId);
                connection.setRequestProperty("x-handvision-type", "frame");
                connection.setRequestProperty("Content-Type", "multipart/form-data");
                connection.setRequestMethod("POST");

                DataOutputStream output =
                        new DataOutputStream(connection.getOutputStream());

                output.write(jpgBuffer);
                output.close();
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    Log.i("frame_response", response.toString());
                    if (frameResultListener != null) {
                        // True if the body is "ok" in any case or contains a '2' anywhere, so
                        // "200" or "OK" give true and "error" gives false. If the request throws,
                        // the listener hears false.
                        frameResultListener.onFrameResult(response.toString().equalsIgnoreCase("ok") || response.toString().contains("2"));
                    }
                }
            } catch (Exception e) {
                Log.e("AnalyzeImage", "error: " + e.getMessage(), e);
                if (frameResultListener != null) frameResultListener.onFrameResult(false);
            }
        });
    }
}
