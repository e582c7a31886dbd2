/*
 * Hosts the settings screen by inflating a layout with a container and placing a new
 * ConfigurationsFragment in it, replacing whatever that container holds, each time onCreate runs.
 */
package com.evdavex.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evdavex.sdk.R;

public class ConfigurationsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_activity);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.config_container, new ConfigurationsFragment())
                .commit();
    }

}
