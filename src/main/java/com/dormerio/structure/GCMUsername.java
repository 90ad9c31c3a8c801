/*
 * One row per stored name in the GCMUsername table, where ActiveAndroid loads rows through the
 * empty constructor and the other constructor makes a new row to save.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A user name this device has already registered for push messages.
 */
@Table(name = "GCMUsername")
public class GCMUsername extends Model {

    @Column
    String username;

    public GCMUsername() {
    }

    public GCMUsername(String username) {
        this.username = username;
    }
}
