/*
 * Initializes ActiveAndroid once per process, before any activity is created, and keeps two server
 * ids as mutable statics.
 */
package com.dormerio;

import android.app.Application;

import com.activeandroid.ActiveAndroid;

public class HaamimApplication extends Application {

    // this app's category (levels) and course (lessons) on the server
    public static int categoryId = 2;
    public static int courseId = 7;

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(this);
    }
}
