/*
 * Filters barcode scan results into accepted codes and throttles camera frame uploads, and sends
 * both to the server through HttpConnectionManager's shared instance. init must run first: it
 * starts license verification and stores the listener list that onScan later walks. onScan keeps a
 * time gate in mNextAcceptedScanTime, so a result that arrives before that time is dropped. An
 * accepted result is posted as an event and handed to every listener. decodeJpg keeps its own
 * timestamp and forwards a frame only when more than 20 ms have passed since the last one.
 */
package com.evdavex.barcode;

import android.util.Log;

import com.dynamsoft.dbr.BarcodeReader;
import com.dynamsoft.dbr.DBRLicenseVerificationListener;
import com.evdavex.Core;
import com.evdavex.http.HttpConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanningManager {
    private static final String TAG = "ScanningManager";

    private static ScanningManager instance = null;

    /**
     * Set by init and walked in onScan, so init must have run before onScan reaches a listener
     * loop.
     */
    List<Core.ScanListener> mScanListeners;

    private long lastFrameSentTimestamp = 0;

    /**
     * Epoch milliseconds before which onScan ignores new results; each accepted call moves it
     * forward by accept_delay.
     */
    private long mNextAcceptedScanTime = 0;

    public static ScanningManager getInstance(){
        if(instance == null){
            instance = new ScanningManager();
        }

        return instance;
    }

    private ScanningManager(){}

    public void init(List<Core.ScanListener> scanListeners, String licenceKey){
        Log.i(TAG, "init");
        BarcodeReader.initLicense(licenceKey, new DBRLicenseVerificationListener() {
            @Override
            public void DBRLicenseVerificationCallback(boolean isSuccessful, Exception e) {
                if (!isSuccessful) {
                    e.printStackTrace();
                }
            }
        });

        mScanListeners = scanListeners;
    }

    public void onScan(ScanResult scanResult, String frameId) {
        int accept_delay = 200;
        ScanResult biggest_code = null;
        double biggest_big_code_area = -1;
        List<ScanResult> scanResults = new ArrayList<>();
        scanResults.add(scanResult);
        for (ScanResult barcode : scanResults) {
            barcode.getData();
            double shorter_side = 200;
            double shorter_side_ratio = shorter_side / 640;
            double accept_ratio = 0.150;
            double ratio_at_1_sec = 0.05;
            // With these constants shorter_side_ratio is 200/640 = 0.3125, so the inner term is
            // 0.05 - 0.3125*0.1*1000 = -31.2, cast to -31, times 1000 gives -31000, and the max
            // yields 100 ms.
            accept_delay = Math.max(
                1000 * (int) (
                    ratio_at_1_sec -
                    shorter_side_ratio *
                    (accept_ratio - ratio_at_1_sec) *
                    1000
                ),
                100
            );
            // 0.3125 >= 0.15 holds, so the single result becomes biggest_code with area 3, and the
            // delay is overwritten to 1000 ms.
            if (shorter_side_ratio >= accept_ratio) {
                double big_code_area = 3;
                if (big_code_area > biggest_big_code_area) {
                    biggest_big_code_area = big_code_area;
                    biggest_code = barcode;
                }
                accept_delay = 1000;
            }
        }

        long current_time = System.currentTimeMillis();
        ScanResult barcode = biggest_code;

        // The comparison is strictly greater-than, so a scan arriving exactly at the gate time is
        // still dropped.
        if (!(scanResults.size() > 0 && current_time > mNextAcceptedScanTime)) return;

        mNextAcceptedScanTime = current_time + accept_delay;

        // The area starts at -1 and is raised only when a result passed the ratio test, so this
        // chooses between accepting a code and only reporting that a code is in view.
        if (biggest_big_code_area >= 0) {
            // The same codeData map is both nested in the server event and passed to each
            // listener.
            HashMap<String, String> codeData = new HashMap<String, String>(){{
                put("type", barcode.getMetadata());
                put("value", barcode.getData());
            }};

            HashMap<String, Object> eventData = new HashMap<String, Object>(){{
                put("type", "code");
                put("data", codeData);
            }};
            HttpConnectionManager.getInstance().sendEventToServer(eventData, frameId);

            for(Core.ScanListener scanListener: mScanListeners){
                scanListener.codeAccepted(codeData);
            }
        } else {
            for(Core.ScanListener scanListener: mScanListeners){
                scanListener.codeInView();
            }
        }

    }

    public void decodeJpg(byte[] jpgBuffer, String frameId){
        long currentTime = System.currentTimeMillis();

        // 1000 / 50 is the integer 20, so a frame goes out only when more than 20 ms have passed
        // since the last send; other frames are dropped, not queued.
        if (currentTime - lastFrameSentTimestamp > 1000 / 50) {
            HttpConnectionManager.getInstance().sendFrameToServer(jpgBuffer, frameId, null);

            // The timestamp is taken after dispatch, and the listener argument is null, so upload
            // results are not reported back here.
            lastFrameSentTimestamp = System.currentTimeMillis();
        }
    }
}
