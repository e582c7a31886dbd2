/*
 * Builds a layout with a settings button above a 640 by 480 camera view. It initialises the SDK
 * singleton with listeners that only print and hands it that view. It then points the SDK at a
 * backend host and sends a start event. The lifecycle methods forward resume, pause and destroy to
 * the same singleton.
 */
package com.evdavex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evdavex.Core;
import com.evdavex.SDK;
import com.evdavex.ui.ConfigurationsActivity;
import com.serenegiant.widget.UVCCameraTextureView;

import java.util.Map;

/**
 * The shortest host app: it starts the SDK, prints what the SDK's listeners hear and opens the
 * settings screen from a button. Settings: the extras EXTRA_LICENCE_KEY and EXTRA_BACKEND_HOST.
 */
public class HostActivity extends Activity {
    /**
     * Intent extra keys read in onCreate; ExampleHost fills both of them from system properties.
     */
    public static final String EXTRA_LICENCE_KEY = "licenceKey";
    public static final String EXTRA_BACKEND_HOST = "backendHost";

    /**
     * Package-private so ExampleHost, in the same package, can click it directly.
     */
    Button settingsButton;

    private static void print(String heard) {
        System.out.println("host heard: " + heard);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UVCCameraTextureView cameraView = new UVCCameraTextureView(this);
        settingsButton = new Button(this);
        settingsButton.setText("Settings");
        // Starts ConfigurationsActivity with a plain intent that carries no extras.
        settingsButton.setOnClickListener(view -> startActivity(new Intent(this, ConfigurationsActivity.class)));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(settingsButton);
        layout.addView(cameraView, new LinearLayout.LayoutParams(640, 480));
        setContentView(layout);

        SDK sdk = SDK.getInstance();
        sdk.init(this, new Core.CameraConnectionListener() {
            @Override
            public void cameraConnected() {
                print("camera connected");
            }

            @Override
            public void cameraDisconnected() {
                print("camera disconnected");
            }
        }, new Core.ScanListener() {
            @Override
            public void codeInView() {
                print("code in view");
            }

            @Override
            public void codeAccepted(Map<String, String> code) {
                print("code accepted " + code);
            }
        }, state -> print("state changed " + state), getIntent().getStringExtra(EXTRA_LICENCE_KEY), cameraView);
        String backendHost = getIntent().getStringExtra(EXTRA_BACKEND_HOST);
        // Without the host extra the domain falls back to localhost, matching ExampleHost's
        // default.
        sdk.setDefaultDomain(backendHost != null ? backendHost : "localhost");
        sdk.sendEvent("host_started");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK resumes after the activity does, and is paused and destroyed before the activity
        // is, so its active span sits inside the activity's.
        SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
