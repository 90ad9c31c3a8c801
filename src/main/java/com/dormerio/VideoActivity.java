/*
 * Makes the window full screen before the layout is set and shows the shared toolbar. It then
 * gives a VideoView the cached or remote path with a MediaController and starts playback straight
 * away.
 */
package com.dormerio;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dormerio.util.FileCacheMap;
import com.dormerio.util.ToolBar;

/**
 * Plays the video at the "url" extra full screen with play controls. The address goes through
 * FileCacheMap, so a cached copy plays offline. The "mode" extra is always 1 (a video address).
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer((DrawerLayout) findViewById(R.id.drawer_layout)).setTitle(getString(R.string.video_title));

        VideoView video = (VideoView) findViewById(R.id.video);
        video.setMediaController(new MediaController(this));
        video.setVideoPath(FileCacheMap.getLocalAddress(getIntent().getStringExtra("url")));
        // start may be called before the video is prepared; VideoView begins playing once loading
        // finishes.
        video.start();
    }
}
