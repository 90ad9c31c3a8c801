/*
 * Shows the contact screen: the layout is set, the shared toolbar is tied to the drawer with the
 * contact title, and the one text view gets the primary typeface.
 */
package com.dormerio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

/**
 * How to reach the makers of the app.
 */
public class ContactActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // The toolbar and drawer come from activity_contact, so this must follow setContentView.
        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer((DrawerLayout) findViewById(R.id.drawer_layout)).setTitle(getString(R.string.contact_title));

        ((TextView) findViewById(R.id.text)).setTypeface(Util.getPrimaryTypeFace(this));
    }
}
