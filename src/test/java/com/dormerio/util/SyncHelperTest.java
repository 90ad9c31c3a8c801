/*
 * Drives SyncHelper.handleSyncResponse with sync replies written as JSON and checks what ends up
 * in DBManager and in SyncHelper's stored rev. Backend.start runs before each test. handle wraps
 * the given text as the "result" field and parses it with the app's Gson into a SyncResponseModel.
 * It then blocks until one of the two callback flags is set, so every assertion runs only after
 * the sync has reported success or error. The first test covers a full sync; the second covers a
 * reply naming exam 99, which the test expects to fail.
 */
package com.dormerio.util;

import android.content.Context;

import com.dormerio.response.SyncResponseModel;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.Question;
import com.dormerio.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only the callback in handle sets these flags. JUnit makes a new instance for each test, so
     * both start false.
     */
    private final boolean[] succeeded = new boolean[1];
    private final boolean[] failed = new boolean[1];

    @Before
    public void setUp() {
        Backend.start();
    }

    private void handle(String result) {
        SyncResponseModel reply = Tools.getGson().fromJson("{\"result\":" + result + "}", SyncResponseModel.class);
        SyncHelper.handleSyncResponse(context, reply.getResult(), new SyncHelper.Callback() {
            @Override
            public void onSuccess() {
                succeeded[0] = true;
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        // The condition passed to Backend.waitFor is met as soon as either callback has run.
        Backend.waitFor(() -> succeeded[0] || failed[0]);
    }

    @Test
    public void storesAnswersAndRequestsOnceTheMissingQuizIsDownloaded() {
        // A recording is stored beforehand under the same 2 and the same submission token as the
        // reply's second request, so that request meets an existing submission.
        Recorded local = new Recorded(2, "/local.3gp");
        local.setSubmissionToken("sub-2");
        DBManager.saveRecorded(local);

        // The reply carries rev 4, version 1331, one answer group of exam 11 with answers 1101 and
        // 1104, and two requests: sub-1, which is not stored locally, and sub-2, which is.
        handle("{\"rev_id\":4,\"last_available_version\":1331,\"pre_exam_enabled\":\"enabled\","
                + "\"user_answers\":[[{\"exam_id\":11,\"answer_id\":1101},{\"exam_id\":11,\"answer_id\":1104}]],"
                + "\"requests\":[{\"level_id\":1,\"voice\":\"r1.wav\",\"status\":\"successful\",\"submission_token\":\"sub-1\"},"
                + "{\"level_id\":2,\"voice\":\"r2.wav\",\"status\":\"error\",\"submission_token\":\"sub-2\",\"issue\":\"x\"}]}");

        assertTrue(succeeded[0]);
        // Exam 11 must have been fetched during the sync. Its second question's three answers show
        // the full quiz was stored.
        assertEquals(3, DBManager.getDownloadedQuiz(11).getQuestions()[1].getAnswers().length);
        List<FinishedQuiz> finished = DBManager.getAllFinishedQuizes();
        assertEquals(1, finished.size());
        assertFalse(finished.get(0).isPrelevel());
        StringBuilder chosen = new StringBuilder();
        for (Question q : finished.get(0).getQuiz().getQuestions())
            for (Answer a : q.getAnswers()) if (a.isUserChosen()) chosen.append(a.getAnswerId()).append(' ');
        // Chosen answer ids are collected in question order, each followed by a space, so both
        // answers of the group must be marked.
        assertEquals("1101 1104 ", chosen.toString());

        Recorded fromServer = DBManager.getRecorded("sub-1");
        assertTrue(fromServer.isSent());
        // A request that is new to the device is saved as sent, with its voice under the
        // request_audio path plus the reply's file name.
        assertTrue(fromServer.getPath().endsWith("/app/request_audio/r1.wav"));
        // a submission already stored keeps its own recording; only its assessment is refreshed
        assertEquals(1, DBManager.getRecordeds(2).size());
        assertEquals("/local.3gp", DBManager.getRecorded("sub-2").getPath());
        assertEquals(LevelResponse.ERROR, DBManager.getLevelResponse("sub-2").getSubmissionStatus());
        assertEquals(LevelResponse.SUCCESSFUL, DBManager.getLevelResponse("sub-1").getSubmissionStatus());
        // Both rev_id and last_available_version from the reply are persisted.
        assertEquals(4, SyncHelper.getRevId(context));
        assertEquals(1331, DBManager.getLastAvailableVersion(context));
    }

    @Test
    public void aQuizThatCannotBeDownloadedStopsTheSync() {
        handle("{\"rev_id\":4,\"last_available_version\":1331,\"user_answers\":[[{\"exam_id\":99,\"answer_id\":1}]],"
                + "\"requests\":[{\"level_id\":1,\"voice\":\"r1.wav\",\"status\":\"successful\",\"submission_token\":\"sub-1\"}]}");

        assertTrue(failed[0]);
        // Even though the sync fails, the version is still stored. The rev stays -1, and neither
        // requests nor answers are saved.
        assertEquals(1331, DBManager.getLastAvailableVersion(context));
        assertEquals(-1, SyncHelper.getRevId(context));
        assertTrue(DBManager.getAllLevelResponses().isEmpty());
        assertTrue(DBManager.getAllFinishedQuizes().isEmpty());
    }
}
