/*
 * Shows the settings layout with an up arrow in the action bar; pressing up finishes the screen
 * and returns to the activity below it.
 */
package com.hello.hellochat.activities;

import android.os.Bundle;
import android.view.View;

import com.hello.hellochat.R;

public class SettingActivity extends BaseActivity {
    @Override
    protected View getSnackbarAnchorView() {
        return findViewById(R.id.setting_root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
