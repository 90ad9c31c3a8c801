/*
 * One checkbox bound to the offline cache setting. It starts from DBManager.isCacheEnabled and
 * writes every change straight back through setCacheEnabled, so there is no separate save step.
 */
package com.dormerio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dormerio.util.DBManager;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

/**
 * The app's one setting: keep downloaded files for offline use.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer((DrawerLayout) findViewById(R.id.drawer_layout)).setTitle(getString(R.string.settings_title));

        CheckBox cacheEnabled = (CheckBox) findViewById(R.id.cacheEnabled);
        cacheEnabled.setTypeface(Util.getPrimaryTypeFace(this));
        // The stored value is applied before the listener is attached, so loading it does not
        // write it back.
        cacheEnabled.setChecked(DBManager.isCacheEnabled(this));
        cacheEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                DBManager.setCacheEnabled(SettingsActivity.this, checked);
            }
        });
    }
}
