/*
 * Robolectric tests for QuizActivity, started with mode, quiz_id and either level_id (mode 0,
 * exams before a level) or course_id (mode 1, lesson exams). Before each test the backend is
 * started, media playback is given fixed info, and levels and courses are stored. A test opens the
 * screen with open, which waits for the pager to get pages. It then answers through answer, which
 * taps a choice row and then the set button. Its checks cover the result box texts, the intents
 * started by the result buttons (captured by click), and the stored results in DBManager: quiz
 * status, finished quizzes, the queue of results not yet sent, and the sync rev id.
 */
package com.dormerio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerio.structure.Course;
import com.dormerio.structure.Level;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.testutil.Backend;
import com.dormerio.util.DBManager;
import com.dormerio.util.FileCacheMap;
import com.dormerio.util.Servers;
import com.dormerio.util.SyncHelper;
import com.dormerio.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The quiz screen as its callers start it, against the backend stand-in (stubs/backend/data.json). */
@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept in a field so a test can drive the lifecycle itself; one test calls destroy and then
     * checks the media player state.
     */
    ActivityController<QuizActivity> controller;

    @Before
    public void setUp() {
        Backend.start();
        // Every data source reports a 60000 ms duration and no preparation delay, so answer voices
        // can play without real files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Levels 2, 3 (pre-level exams 21 voice, 22 text) and courses 1..3 (lesson exams 11 text, 12 voice, 13 text).
        DBManager.setLevels(Arrays.asList(level("{the_id:2,exam_id:21,course_id:2}"), level("{the_id:3,exam_id:22,course_id:3}")));
        // Level 2 points to course 2 and level 3 to course 3; the course buttons in the level
        // tests are expected to open exactly these ids.
        DBManager.setCources(Arrays.asList(course("{the_id:1,exam_id:11}"), course("{the_id:2,exam_id:12}"), course("{the_id:3,exam_id:13}")));
    }

    @Test
    public void preLevelExamPassedIsStoredQueuedForAGuestAndOpensRecordAndCourse() {
        // Mode 0, quiz 22, level 3. Choosing 0 on its single page must pass, and the PASSED status
        // is stored under (22, true).
        QuizActivity activity = open(exam(0, 22, "level_id", 3));
        View page = page(activity, 0);
        answer(page, 0);

        assertEquals(View.VISIBLE, page.findViewById(R.id.resultBox).getVisibility());
        assertEquals("آفرین اکنون میتوانید صدای خود را ضبط کنید", text(page, R.id.resultTitle));
        assertEquals(Quiz.PASSED, DBManager.getQuizStatus(22, true));
        // A guest has no session: the server refuses the result and it waits in the queue.
        Backend.waitFor(() -> !DBManager.getNotSent(context).isEmpty());
        assertTrue(DBManager.getNotSent(context).iterator().next().contains("\"exam_id\":22"));

        // Both buttons are expected to carry level 3's ids. The activity is finishing after they
        // are used.
        Intent course = click(activity, page, R.id.button1);
        assertEquals(3, course.getIntExtra("course_id", -1));
        Intent record = click(activity, page, R.id.button2);
        assertEquals(RecordVoiceActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(3, record.getIntExtra("level_id", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void voicePreLevelExamPlaysTheTappedAnswerAndFailsAtTheFirstWrongAnswer() {
        QuizActivity activity = open(exam(0, 21, "level_id", 2));
        View first = page(activity, 0);
        // Tapping a choice row on a voice quiz starts that choice's answer voice. The test waits
        // for isPlaying because playback begins after preparation.
        choices(first).getChildAt(1).performClick();
        Backend.waitFor(() -> activity.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(Servers.appHost() + "/app/answer_voice/v212.wav"),
                shadowOf(activity.mediaPlayer).getDataSource());

        // Choice 1 is already selected by the tap, so set accepts it and moves the pager to the
        // next page.
        first.findViewById(R.id.set).performClick();
        View page = page(activity, 1);
        // A wrong answer on page 1 gives a score of 1 of 2. The pager stays on item 1, showing the
        // failing title.
        answer(page, 1);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals("متاسفم لازم است ابتدا در دوره آموزشی شرکت کنید", text(page, R.id.resultTitle));
        // Half right passes a lesson exam, not a pre-level one: the result is sent as failed.
        Backend.waitFor(() -> !DBManager.getNotSent(context).isEmpty());
        assertTrue(DBManager.getNotSent(context).iterator().next().contains("\"success\":false"));
        // The attempt is still stored as finished, but the status of quiz 21 stays PURE.
        assertEquals(1, DBManager.getAllFinishedQuizes().size());
        assertEquals(Quiz.PURE, DBManager.getQuizStatus(21, true));
        assertEquals(2, click(activity, page, R.id.button1).getIntExtra("course_id", -1));
        // The retry intent repeats the extras this screen was opened with: mode 0, quiz 21, level
        // 2.
        Intent retry = click(activity, page, R.id.button2);
        assertEquals(QuizActivity.class.getName(), retry.getComponent().getClassName());
        assertEquals(0, retry.getIntExtra("mode", -1));
        assertEquals(21, retry.getIntExtra("quiz_id", -1));
        assertEquals(2, retry.getIntExtra("level_id", -1));

        // Destroying through the controller must release the player, which leaves it in the END
        // state.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void preLevelExamAnsweredOnlyOnItsLastPageFails() {
        QuizActivity activity = open(exam(0, 21, "level_id", 2));
        // Page 0 is skipped by moving the pager directly, so only one of the two questions gets an
        // answer, and the failing title is expected.
        activity.pager.setCurrentItem(1);
        View last = page(activity, 1);
        answer(last, 0);
        assertEquals("متاسفم لازم است ابتدا در دوره آموزشی شرکت کنید", text(last, R.id.resultTitle));
    }

    @Test
    public void lessonExamAsksForAChoiceScoresOnTheLastPageAndSendsTheResult() {
        // A signed-up user has a session, so the result can be accepted. Setting rev id to 0 lets
        // the wait below see the sync that follows the send.
        Backend.signUp(context, "09121111111", "123456");
        SyncHelper.setRevId(context, 0);
        QuizActivity activity = open(exam(1, 11, "course_id", 1));
        View first = page(activity, 0);
        // Pressing set with nothing chosen shows a toast and does not move the pager.
        first.findViewById(R.id.set).performClick();
        assertEquals("لطفا گزینه مورد نظر را انتخاب کنید", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.pager.getCurrentItem());

        // A lesson exam does not stop on a wrong answer: the result box stays GONE and the pager
        // moves on.
        answer(first, 1); // wrong, yet the exam goes on to the last page
        assertEquals(View.GONE, first.findViewById(R.id.resultBox).getVisibility());
        assertEquals(1, activity.pager.getCurrentItem());
        View last = page(activity, 1);
        assertEquals("ثبت نهایی", text(last, R.id.set));
        answer(last, 0);

        // 1 of 2: page 0 was answered wrong and page 1 right. The stored quiz count rises to 1.
        assertEquals("تبریک حالا جلسه بعد را ببینید یا خود را تعیین سطح کنید\nنمره شما 1 از 2", text(last, R.id.resultTitle));
        assertEquals(1, DBManager.getQuizCount(context));
        Backend.waitFor(() -> SyncHelper.getRevId(context) == 1);
        // The send succeeded, so nothing waits in the queue.
        assertTrue(DBManager.getNotSent(context).isEmpty());
        assertEquals(2, click(activity, last, R.id.button1).getIntExtra("course_id", -1));
        assertEquals(0, click(activity, last, R.id.button2).getIntExtra("level_id", -1));
    }

    @Test
    public void lessonExamFailedOffersRetryWatchAgainAndAReviewOfTheAnswers() {
        // Quiz 13 has a single page, and choice 0 is wrong, so the score is 0 of 1.
        QuizActivity activity = open(exam(1, 13, "course_id", 3));
        View page = page(activity, 0);
        answer(page, 0);

        assertEquals("متاسفم جلسه آموزشی را مجدد ببینید\nنمره شما 0 از 1", text(page, R.id.resultTitle));
        Intent retry = click(activity, page, R.id.button1);
        assertEquals(1, retry.getIntExtra("mode", -1));
        assertEquals(13, retry.getIntExtra("quiz_id", -1));
        assertEquals(3, retry.getIntExtra("course_id", -1));
        assertEquals(3, click(activity, page, R.id.button2).getIntExtra("course_id", -1));

        // button3 starts a review, opened here as a new QuizActivity. In the review, set is
        // hidden, the chosen choice 0 is red, and choice 1 is green.
        QuizActivity review = open(click(activity, page, R.id.button3));
        View reviewed = page(review, 0);
        assertEquals(View.GONE, reviewed.findViewById(R.id.set).getVisibility());
        assertEquals(context.getColor(R.color.red), colour(choices(reviewed).getChildAt(0)));
        assertEquals(context.getColor(R.color.green), colour(choices(reviewed).getChildAt(1)));
    }

    @Test
    public void aFailedDownloadTellsTheUserAndTheScreenStillGoesBack() {
        // This quiz is expected to fail to download. open is not used here because it waits for
        // pager pages that never come.
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, exam(1, 99, "course_id", 1)).setup().get();
        Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(context.getString(R.string.quiz_download_error), ShadowToast.getTextOfLatestToast());
        // The loading dialog must be closed and no adapter set, yet back still finishes the
        // screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.pager.getAdapter());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheOfflineSettingAVoiceQuizDownloadsItsAnswersFirstAndPlaysThemFromTheCache() {
        // The offline setting is stored before the screen opens. Once open returns, all four
        // answer voices of quiz 12 must already be files at their FileCacheMap local addresses.
        DBManager.setCacheEnabled(context, true);
        QuizActivity activity = open(exam(1, 12, "course_id", 2));
        for (String name : new String[]{"v121.wav", "v122.wav", "v123.wav", "v124.wav"}) {
            String url = Servers.appHost() + "/app/answer_voice/" + name;
            assertTrue(new File(FileCacheMap.getLocalAddress(url)).isFile());
        }
        choices(page(activity, 0)).getChildAt(1).performClick();
        assertEquals(DataSource.toDataSource(FileCacheMap.getLocalAddress(Servers.appHost() + "/app/answer_voice/v122.wav")),
                shadowOf(activity.mediaPlayer).getDataSource());
    }

    private static Level level(String json) {
        return Tools.getGson().fromJson(json, Level.class);
    }

    private static Course course(String json) {
        return Tools.getGson().fromJson(json, Course.class);
    }

    private Intent exam(int mode, int quizId, String key, int id) {
        // key names the id extra, level_id or course_id, matching the mode.
        return new Intent(context, QuizActivity.class).putExtra("mode", mode).putExtra("quiz_id", quizId).putExtra(key, id);
    }

    private QuizActivity open(Intent intent) {
        controller = Robolectric.buildActivity(QuizActivity.class, intent).setup();
        QuizActivity activity = controller.get();
        // Questions load asynchronously, so pages only appear once the download completes.
        Backend.waitFor(() -> activity.pager.getChildCount() > 0);
        return activity;
    }

    /** The pager page of a question: its choice rows carry the question's position as their tag. */
    private static View page(QuizActivity activity, int position) {
        for (int i = 0; i < activity.pager.getChildCount(); i++) {
            View page = activity.pager.getChildAt(i);
            // Pager children are not in position order, so a page is found by the Integer tag on
            // its first choice row. A position with no page built yet ends in the AssertionError.
            if (choices(page).getChildAt(0).getTag().equals(position)) return page;
        }
        throw new AssertionError("no page " + position);
    }

    private static ViewGroup choices(View page) {
        return (ViewGroup) page.findViewById(R.id.choices);
    }

    private static void answer(View page, int choice) {
        choices(page).getChildAt(choice).performClick();
        page.findViewById(R.id.set).performClick();
    }

    private static Intent click(QuizActivity activity, View page, int id) {
        page.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, or gives null if nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int colour(View view) {
        // Choice backgrounds are expected to be plain ColorDrawables; any other drawable throws
        // ClassCastException here.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
