/*
 * Rows of url and path let callers swap a remote address for a local file: setLocalAddress records
 * a download and getLocalAddress resolves an address before it is used.
 */
package com.dormerio.util;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Maps a downloaded file's address to its local copy, kept in the local store.
 */
@Table(name = "FileCacheMap")
public class FileCacheMap extends Model {

    @Column
    String url;

    @Column
    String path;

    public FileCacheMap() {
    }

    public static String getLocalAddress(String url) {
        List<FileCacheMap> list = new Select().from(FileCacheMap.class).where("url = ?", url).execute();
        // When no row matches, the address itself comes back, so callers can pass the result
        // straight on, and if several rows match the first one returned wins.
        return list.isEmpty() ? url : list.get(0).path;
    }

    public static void setLocalAddress(String url, String path) {
        // Deleting first keeps one row per url, so a new download replaces the old path.
        new Delete().from(FileCacheMap.class).where("url = ?", url).execute();
        FileCacheMap entry = new FileCacheMap();
        entry.url = url;
        entry.path = path;
        entry.save();
    }
}
