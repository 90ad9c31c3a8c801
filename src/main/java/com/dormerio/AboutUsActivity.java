/*
 * Shows the about screen: the layout is set, the shared toolbar is tied to the drawer with the
 * about title, and the one text view gets the app's primary typeface.
 */
package com.dormerio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

/**
 * About the app.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // The toolbar and drawer are looked up in activity_about_us, so this must follow
        // setContentView.
        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer((DrawerLayout) findViewById(R.id.drawer_layout)).setTitle(getString(R.string.about_us_title));

        ((TextView) findViewById(R.id.text)).setTypeface(Util.getPrimaryTypeFace(this));
    }
}
