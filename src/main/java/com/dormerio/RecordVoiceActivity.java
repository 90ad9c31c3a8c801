/*
 * One button toggles recording: the first tap starts a MediaRecorder writing to a new file, and
 * the next tap stops it and stores a Recorded. recorder being non-null is the flag for a recording
 * in progress. Play and send both refuse while that flag is set, or when no recording succeeded.
 * The one player is reset before each use and released in onDestroy.
 */
package com.dormerio;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerio.structure.Level;
import com.dormerio.structure.Recorded;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.ToolBar;
import com.dormerio.util.Util;

import java.io.File;

/**
 * Records the user's voice for the level of the "level_id" extra into the app's files and saves
 * it as a Recorded for that level when recording stops; the recording can then be played back and
 * sent for assessment.
 */
public class RecordVoiceActivity extends Activity implements View.OnClickListener {

    Level level;
    /**
     * Non-null only between a good start and the following stop. onClick, play and send all test
     * it.
     */
    MediaRecorder recorder;
    MediaPlayer player = new MediaPlayer();
    /**
     * File of the latest recording. It is null before the first recording and after a failed start
     * or stop.
     */
    String path;
    /**
     * The Recorded saved by the last successful stop; send passes this object on.
     */
    Recorded recorded;
    TextView record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        new ToolBar().grab(this, findViewById(R.id.toolbar)).setDrawer((DrawerLayout) findViewById(R.id.drawer_layout)).setTitle(getString(R.string.record_title));

        // The id is -1 when the extra is absent. The title is read from this level a few lines
        // below.
        level = DBManager.getLevel(getIntent().getIntExtra("level_id", -1));
        TextView title = (TextView) findViewById(R.id.recordLevel);
        TextView play = (TextView) findViewById(R.id.playRecorded);
        TextView send = (TextView) findViewById(R.id.sendRecorded);
        record = (TextView) findViewById(R.id.record);
        title.setTypeface(Util.getPrimaryTypeFace(this));
        play.setTypeface(Util.getPrimaryTypeFace(this));
        record.setTypeface(Util.getPrimaryTypeFace(this));
        send.setTypeface(Util.getPrimaryTypeFace(this));
        title.setText(level.getTitle());
        record.setOnClickListener(this);
        play.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Util.animateView(view);
        if (view.getId() == R.id.playRecorded)
            play();
        else if (view.getId() == R.id.sendRecorded)
            send();
        else if (recorder == null)
            startRecording();
        else
            stopRecording();
    }

    private void startRecording() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Asks for the permission and returns. Nothing here restarts recording after the
            // answer, so the user taps record again once it is granted.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // Resetting stops playback of an earlier file before the microphone is taken.
        player.reset();
        // Each recording gets a new file named from the level id and the current millis, e.g.
        // level_3_<millis>.m4a. Earlier files stay in the files dir.
        path = new File(getFilesDir(), "level_" + level.getTheId() + "_" + System.currentTimeMillis() + ".m4a").getPath();
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs its source, then format, then encoder and output file, before
            // prepare. Another order throws and lands in the catch.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            record.setText(R.string.record_stop);
        } catch (Exception e) {
            // A failure anywhere from setup through start drops both the recorder and the path.
            // The button therefore stays on start, and play and send report that nothing was
            // recorded.
            recorder.release();
            recorder = null;
            path = null;
            Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        try {
            // stop throws a RuntimeException when no valid audio was captured, e.g. a stop right
            // after start. The path is then dropped and nothing is saved.
            recorder.stop();
            // Sets recorded and stores it in one step; send later uses this same object.
            DBManager.saveRecorded(recorded = new Recorded(level.getTheId(), path));
            Toast.makeText(this, R.string.record_saved, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            path = null;
            Toast.makeText(this, R.string.record_error, Toast.LENGTH_SHORT).show();
        }
        // Released on both outcomes. recorder is cleared so the next tap starts a fresh recording.
        recorder.release();
        recorder = null;
        record.setText(R.string.record_start);
    }

    private void play() {
        // Refuses while a recording is running, and when no recording has succeeded.
        if (path == null || recorder != null) {
            Toast.makeText(this, R.string.record_nothing, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // reset lets the same player load a file again after an earlier play.
            player.reset();
            player.setDataSource(path);
            // prepare is the synchronous form, used here with a local file.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Toast.makeText(this, R.string.main_play_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void send() {
        if (path == null || recorder != null) {
            Toast.makeText(this, R.string.record_nothing, Toast.LENGTH_SHORT).show();
            return;
        }
        NetworkManager.sendVoice(this, recorded, new NetworkManager.OnVoiceSending() {
            @Override
            public void onSuccess() {
                Toast.makeText(RecordVoiceActivity.this, R.string.record_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                Toast.makeText(RecordVoiceActivity.this, R.string.record_not_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the activity closes is stopped and saved, not dropped.
        if (recorder != null)
            stopRecording();
        player.release();
        super.onDestroy();
    }
}
