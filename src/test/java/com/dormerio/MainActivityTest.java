/*
 * Robolectric tests that build MainActivity from an intent, as the launcher does, against a test
 * server started for each test. They cover loading and storing the course and level lists, the
 * retry path, tab and step navigation, the buttons that open other screens, recording and sending
 * a voice, the start-up sync, the update prompt, the first-run intro and tour, and the link and
 * exit extras. Most steps run asynchronously, so each test waits with Backend.waitFor for a
 * visible outcome rather than a fixed delay.
 */
package com.dormerio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.activeandroid.query.Delete;
import com.dormerio.custom.CustomProgress;
import com.dormerio.response.SyncResponseModel;
import com.dormerio.structure.Level;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.Sync;
import com.dormerio.testutil.Backend;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.Servers;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.Tools;
import com.dormerio.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What MainActivity does, launched as the launcher starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reassigned when a test stops and restarts the server, so later checks such as devices read
     * the server that is running.
     */
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // true marks the start-up sync and the update prompt as already handled, and tests that
        // want either one set its flag back to false before launching.
        SyncHelper.sync = true;
        SyncHelper.updateDialoge = true;
        // Marks the intro and the levels tour as seen so launches go straight to the pages, and
        // the first-run test clears both.
        DBManager.setIntro(context);
        DBManager.setLevelsSeenShowcase(context);
        // Every media source reports 1000 ms and no preparation delay, so players prepare and play
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void firstStartFetchesAndStoresTheListsAndRegistersTheDeviceOnceLaterStartsReadTheStore() {
        MainActivity main = launch(new Intent());
        // The first start stores the three levels and three courses that the server lists.
        assertEquals(3, DBManager.getLevels().size());
        assertEquals(3, DBManager.getCourses().size());
        assertEquals("مرحله اول: سوره حمد", text(main, R.id.levelName));
        // Page 1 is the levels page, the page shown at start.
        assertEquals(1, main.pager.getCurrentItem());
        // Device registration runs in the background, and exactly one entry is expected.
        Backend.waitFor(() -> server.devices.size() == 1);
        server.stop();
        // With the server stopped, this launch still shows the first course, so it reads the
        // stored lists.
        assertEquals("درس اول: مخارج حروف", text(launch(new Intent()), R.id.courseName));
    }

    @Test
    public void aFailedLoadShowsRetryAndRetryingRecovers() {
        // The first launch stores both lists, so the later failure comes from the refetch alone.
        launch(new Intent());
        server.stop();
        // Stored courses are fetched again until a fetch has been stored since the lessons reset.
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "lessons_reset", false);
        MainActivity main = launch(new Intent());
        // The failed fetch shows the connection toast and leaves the loading box with its retry
        // button visible.
        assertEquals("خطا در اتصال به اینترنت", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingBox).getVisibility());

        server = Backend.start();
        main.findViewById(R.id.loadingButton).performClick();
        // The retry builds the page once the courses arrive, not at once with the stored levels alone.
        assertNull(main.adapter);
        // Waiting for the adapter shows the pages are built only after the delayed fetch succeeds.
        Backend.waitFor(() -> main.adapter != null);
        assertEquals("درس اول: مخارج حروف", text(main, R.id.courseName));
        assertEquals(View.GONE, main.findViewById(R.id.loadingBox).getVisibility());

        // Courses stored, levels failed: the retry waits for the levels the same way.
        new Delete().from(Level.class).execute();
        // With category 99 no levels are stored, so this launch stops at the retry box, and 2 is
        // restored before the retry so it fetches the three levels.
        HaamimApplication.categoryId = 99;
        MainActivity again = launch(new Intent());
        HaamimApplication.categoryId = 2;
        again.findViewById(R.id.loadingButton).performClick();
        assertNull(again.adapter);
        Backend.waitFor(() -> again.adapter != null);
        assertEquals("مرحله اول: سوره حمد", text(again, R.id.levelName));
    }

    @Test
    public void tabsAndSwipesSwitchPages() {
        MainActivity main = launch(new Intent());
        // Tapping a tab sets both the page and the tab colours, and a swipe, simulated by
        // setCurrentItem, must update the colours too.
        main.findViewById(R.id.courseTitle).performClick();
        assertEquals(0, main.pager.getCurrentItem());
        assertTabActive(main, R.id.courseTitle, R.id.levelTitle);
        main.findViewById(R.id.levelTitle).performClick();
        assertEquals(1, main.pager.getCurrentItem());
        main.pager.setCurrentItem(0);
        assertTabActive(main, R.id.courseTitle, R.id.levelTitle);
    }

    @Test
    public void extrasOpenThatCourseOrLevelAndUnknownIdsFallBackToTheLevels() {
        // A known course_id opens the courses page on that course with its two videos, while the
        // levels page stays on level 1, so level_id is not applied in this case.
        MainActivity main = launch(new Intent().putExtra("course_id", 2).putExtra("level_id", 3));
        assertEquals(0, main.pager.getCurrentItem());
        assertEquals("درس دوم: ادغام", text(main, R.id.courseName));
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.courseVideos)).getChildCount());
        assertEquals("مرحله اول: سوره حمد", text(main, R.id.levelName));

        // An unknown course_id falls back to the levels page, where level_id 3 is honoured and the
        // courses page stays on its first course.
        main = launch(new Intent().putExtra("course_id", 99).putExtra("level_id", 3));
        assertEquals(1, main.pager.getCurrentItem());
        assertEquals("مرحله سوم: سوره کوثر", text(main, R.id.levelName));
        assertEquals("درس اول: مخارج حروف", text(main, R.id.courseName));
    }

    @Test
    public void pickingAStepShowsThatCourseAndLevelAndAnUpdateKeepsIt() {
        MainActivity main = launch(new Intent());
        // Step indexes count from 0, so step 2 is the third course and step 1 is the second level.
        tapStep(main.findViewById(R.id.courseProgress), 2);
        tapStep(main.findViewById(R.id.levelProgress), 1);
        // update rebuilds the pages from the store, and the chosen course and level must survive
        // it.
        main.adapter.update();
        assertEquals("درس سوم: مد", text(main, R.id.courseName));
        assertEquals("مرحله دوم: سوره توحید", text(main, R.id.levelName));
    }

    @Test
    public void examRecordAndPreLevelExamButtonsOpenTheirScreens() {
        // Turns pre-level exams on, so the record button can lead to an exam.
        DBManager.setIsPreExamEnalbed(context, "enabled");
        MainActivity main = launch(new Intent());
        main.findViewById(R.id.courseExam).performClick();
        // Mode 1 carries the course's exam id 11 along with the course id.
        assertExtras(next(main), QuizActivity.class, "mode", 1, "quiz_id", 11, "course_id", 1);
        // Level 1 has no pre-level exam; level 2's exam is not passed yet.
        main.findViewById(R.id.levelRecord).performClick();
        assertExtras(next(main), RecordVoiceActivity.class, "level_id", 1);
        tapStep(main.findViewById(R.id.levelProgress), 1);
        main.findViewById(R.id.levelRecord).performClick();
        // Level 2 has pre-level exam 21, so its record button opens that exam in mode 0 with the
        // level id.
        assertExtras(next(main), QuizActivity.class, "mode", 0, "quiz_id", 21, "level_id", 2);
    }

    @Test
    public void sampleVoicePlaysFromTheFileCacheAndFeedbackWithoutARecordingToasts() {
        MainActivity main = launch(new Intent());
        // Mapping the sample's address to a local path before the tap checks that playback
        // resolves through FileCacheMap.
        FileCacheMap.setLocalAddress(Servers.appHost() + "/app/answer_voice/sample1.wav", "/cache/sample1.wav");
        main.findViewById(R.id.levelSample).performClick();
        // The adapter's player is private, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(main.adapter, "mediaPlayer");
        Backend.waitFor(player::isPlaying);
        assertEquals(DataSource.toDataSource("/cache/sample1.wav"), shadowOf(player).getDataSource());

        main.findViewById(R.id.levelFeedback).performClick();
        // Level 1 has no recording yet, so feedback only shows a toast.
        assertEquals(context.getString(R.string.main_no_feedback), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lessonVideoPlays() {
        MainActivity main = launch(new Intent());
        ((ViewGroup) main.findViewById(R.id.courseVideos)).getChildAt(0).performClick();
        Intent intent = next(main);
        // The first video row opens VideoActivity with the lesson's full address, and the activity
        // must pass that same address to its VideoView and start it.
        assertEquals(Servers.appHost() + "/content/video/lesson1.mp4", intent.getStringExtra("url"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        VideoView view = video.findViewById(R.id.video);
        assertEquals(intent.getStringExtra("url"), shadowOf(view).getVideoPath());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void aRecordingIsSavedPlaysBackAndIsSentForAssessment() throws Exception {
        MainActivity main = launch(new Intent());
        main.findViewById(R.id.levelRecord).performClick();
        // Granted before RecordVoiceActivity is built, so recording is allowed from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordVoiceActivity record = Robolectric.buildActivity(RecordVoiceActivity.class, next(main)).setup().get();
        assertEquals("مرحله اول: سوره حمد", text(record, R.id.recordLevel));
        record.findViewById(R.id.sendRecorded).performClick();
        // Sending before anything is recorded only shows a toast.
        assertEquals(context.getString(R.string.record_nothing), ShadowToast.getTextOfLatestToast());
        record.findViewById(R.id.record).performClick();
        // The first tap starts recording and relabels the button, and the second tap stops it and
        // saves the row.
        assertEquals(context.getString(R.string.record_stop), text(record, R.id.record));
        record.findViewById(R.id.record).performClick();

        Recorded saved = DBManager.getRecordeds(1).get(0);
        // The file lives in the app's files directory, and the row starts unsent.
        assertTrue(saved.getPath().startsWith(record.getFilesDir().getPath()));
        assertFalse(saved.isSent());
        record.findViewById(R.id.playRecorded).performClick();
        assertTrue(record.player.isPlaying());
        assertEquals(DataSource.toDataSource(saved.getPath()), shadowOf(record.player).getDataSource());

        // The microphone's bytes, which the shadowed recorder does not write.
        byte[] voice = {0, 1, (byte) 0xff, '\r', '\n', '-', '-'};
        // Writing known bytes over the file lets the upload be compared byte for byte after the
        // round trip.
        Files.write(Paths.get(saved.getPath()), voice);
        record.findViewById(R.id.sendRecorded).performClick();
        // With no signed-in user the send ends with record_not_sent, and the row stays unsent.
        Backend.waitFor(() -> context.getString(R.string.record_not_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DBManager.getRecordeds(1).get(0).isSent());

        // Signing up stores a session, so the next send goes through.
        Backend.signUp(context, "09121111111", "secret1");
        record.findViewById(R.id.sendRecorded).performClick();
        Backend.waitFor(() -> context.getString(R.string.record_sent).equals(ShadowToast.getTextOfLatestToast()));
        Recorded sent = DBManager.getSentFile(1);
        // A successful send moves the stored rev id to 1.
        assertEquals(1, SyncHelper.getRevId(context));
        // Asks the server directly for everything since rev 0, with the session as the
        // Authorization header, to see what it recorded.
        HttpURLConnection sync = (HttpURLConnection) new URL(Servers.api() + "/api/v1/sync?rev_id=0").openConnection();
        sync.setRequestProperty("Authorization", DBManager.getSessionId(context));
        Sync.UserRequest request = Tools.getGson().fromJson(new InputStreamReader(sync.getInputStream()), SyncResponseModel.class).getResult().getRequests()[0];
        assertEquals(sent.getSubmissionToken(), request.submission_token);
        assertEquals(1, request.level_id);
        assertArrayEquals(voice, new URL(Servers.appHost() + "/app/request_audio/" + request.voice).openStream().readAllBytes());
        main.findViewById(R.id.levelFeedback).performClick();
        // Once the recording is sent, feedback opens a dialog with the checking message.
        assertEquals(context.getString(R.string.main_feedback_checking), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void syncAtStartStoresTheServersDataRefreshesThePagesAndResendsQueuedResults() {
        // A signed-in user with one queued exam result, where setting sync to false lets the
        // start-up sync run.
        Backend.signUp(context, "09120000002", "secret1");
        DBManager.addNotSent(context, "{\"preexam\":false,\"success\":true,\"exam_id\":13,\"lesson_id\":3,\"answers\":[1302]}");
        SyncHelper.sync = false;
        MainActivity main = launch(new Intent());
        // sub-1003 is a submission token in the server's sync data, and finding it stored shows
        // the requests were saved.
        Backend.waitFor(() -> DBManager.exists("sub-1003"));
        // Level 1 passed and level 2 failed: the bar moves on to level 2, and its assessment shows.
        Backend.waitFor(() -> ((CustomProgress) main.findViewById(R.id.levelProgress)).current == 1);
        // The last_available_version from the sync reply is stored.
        assertEquals(1331, DBManager.getLastAvailableVersion(context));
        main.findViewById(R.id.levelFeedback).performClick();
        assertEquals(context.getString(R.string.main_feedback_checking), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The sync does not register the device a second time.
        assertEquals(1, server.devices.size());
        // The queued result went behind the server's rev; at the next start, synced, it is accepted.
        assertEquals(1, DBManager.getNotSent(context).size());
        // Clearing the flag again lets the second start sync and send the queue.
        SyncHelper.sync = false;
        launch(new Intent());
        Backend.waitFor(() -> DBManager.getNotSent(context).isEmpty());
    }

    @Test
    public void updatePromptAppearsOnlyAboveTheCurrentVersionAndItsButtonsWork() {
        DBManager.setLastAvailableVersion(context, 1330);
        SyncHelper.updateDialoge = false;
        // With 1330 stored, no prompt dialog is created at all.
        assertNull(launch(new Intent()).updateDialoge);

        DBManager.setLastAvailableVersion(context, 1331);
        SyncHelper.updateDialoge = false;
        MainActivity main = launch(new Intent());
        // With 1331 stored, the prompt is shown.
        assertTrue(main.updateDialoge.isShowing());
        main.updateDialoge.findViewById(R.id.later).performClick();
        assertFalse(main.updateDialoge.isShowing());
        // The flag is not reset here, so the next launch shows no prompt: one answer per run is
        // enough.
        assertNull(launch(new Intent()).updateDialoge);

        SyncHelper.updateDialoge = false;
        main = launch(new Intent());
        main.updateDialoge.findViewById(R.id.download).performClick();
        assertFalse(main.updateDialoge.isShowing());
        // Download closes the prompt and opens the app's web page.
        assertEquals(Util.getAppWebPage(), next(main).getDataString());
    }

    @Test
    public void firstRunIntroAndTourAppearOnceAndTheTourButtonOpensTheHelpVideo() {
        // Clearing both flags brings back the intro and the levels tour.
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "intro", false);
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "seen_showcase_levels", false);
        // visible() attaches the window, so the tour's views become part of the decor view that
        // find searches.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        Backend.waitFor(() -> main.adapter != null);
        // The intro is the first screen started.
        assertEquals(IntroductionsActivity.class.getName(), next(main).getComponent().getClassName());
        // The tour's first button opens the help video.
        Button button = find(main.getWindow().getDecorView(), "اکنون مشاهده می‌کنم");
        button.performClick();
        Intent help = next(main);
        assertEquals(VideoActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Servers.appHost() + "/content/video/Help3.mp4", help.getStringExtra("url"));
        // The tour goes on to the level page's buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of main-looper time the tour has moved on, and its OK button is on
        // screen.
        assertTrue(find(main.getWindow().getDecorView(), context.getString(R.string.show_case_ok)) != null);

        // Both flags are now stored, so a second launch starts nothing and shows no tour.
        MainActivity again = launch(new Intent());
        assertNull(shadowOf(again).getNextStartedActivity());
        assertNull(find(again.getWindow().getDecorView(), context.getString(R.string.show_case_ok)));
    }

    @Test
    public void aLinkExtraOpensTheBrowserAndTheDrawersExitClosesTheApp() {
        // A link extra opens the browser at once with ACTION_VIEW, while text that is not a link
        // starts nothing.
        MainActivity main = launch(new Intent().putExtra("link", "https://example.com/news"));
        Intent browser = next(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
        assertNull(next(launch(new Intent().putExtra("link", "not a link"))));

        ViewGroup drawer = main.findViewById(R.id.drawer_list);
        // Child 7 of the drawer list is the exit row, and confirming it restarts MainActivity with
        // exit set to true, an instance that finishes as soon as it is built.
        drawer.getChildAt(7).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before the next intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent exit = next(main);
        assertTrue(exit.getBooleanExtra("exit", false));
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
    }

    private MainActivity launch(Intent intent) {
        // The intent is aimed at MainActivity here, so tests can pass bare intents, and unless the
        // activity finished, the method waits for either loading outcome: pages built or retry
        // shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.setClass(context, MainActivity.class)).setup().get();
        if (!main.isFinishing())
            Backend.waitFor(() -> main.adapter != null || main.findViewById(R.id.loadingButton).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Taps a step of a step bar, as the user does, after it is drawn at its laid-out size. */
    private static void tapStep(CustomProgress bar, int step) {
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // Steps are circles of radius height/2 with equal gaps between them, so with width 300,
        // height 20 and total 3 the radius is 10 and the gap 120, and step 2 is tapped at x = 240
        // + 50 = 290, the centre of the last circle.
        int radius = bar.getHeight() / 2, space = (bar.getWidth() - 2 * radius * bar.total) / (bar.total - 1);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, space * step + radius * (1 + 2 * step), radius, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertTabActive(Activity main, int active, int other) {
        // Tab state is read from the colour of each tab's background ColorDrawable.
        assertEquals(context.getColor(R.color.tab_active), ((ColorDrawable) main.findViewById(active).getBackground()).getColor());
        assertEquals(context.getColor(R.color.tab_default), ((ColorDrawable) main.findViewById(other).getBackground()).getColor());
    }

    private static void assertExtras(Intent intent, Class<?> screen, Object... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Extras come as key and value pairs, and boxed values are compared with equals, so 1
        // matches a stored int extra.
        for (int i = 0; i < extras.length; i += 2)
            assertEquals(extras[i + 1], intent.getExtras().get((String) extras[i]));
    }

    private static <T extends View> T find(View view, String text) {
        // Depth-first search for the first TextView, buttons included, whose text matches exactly,
        // returning null when there is none, which the tests use to show that a view is absent.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (T) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
