/*
 * Runs NetworkManager's calls for exam results, sync, cancelling pending requests, quiz and file
 * downloads, sign-in and device registration against a local BackendServer filled from its data
 * file and restarted in setUp. Each call gets an anonymous callback that records its outcome in a
 * one-element array, and Backend.waitFor idles the main looper until that flag changes. A second
 * install is simulated by wiping local user data with deleteAllUserBasedData, signing in again and
 * syncing, then checking what the sync restored.
 */
package com.dormerio.util;

import android.content.Context;

import com.dormerio.structure.Level;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.testutil.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** NetworkManager's calls against the backend stand-in (stubs/backend/data.json). */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    // 09120000002 has assessor requests in the data file; 09120000009 is not syncable there.
    static final String WITH_REQUESTS = "09120000002", NOT_SYNCABLE = "09120000009";
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so tests can stop the server or read the devices it has registered.
     */
    BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        SyncHelper.sync = false;
    }

    @Test
    public void aResultSentBehindTheServerRevSyncsThenIsAcceptedAndComesBackOnSync() {
        Backend.signUp(context, WITH_REQUESTS, "secret1");
        // The body is sent as a raw JSON string: a lesson-exam result for exam 11 and lesson 1
        // with answers 1101 and 1103.
        String result = "{\"preexam\":false,\"success\":true,\"exam_id\":11,\"lesson_id\":1,\"answers\":[1101,1103]}";
        long[] accepted = {0};
        boolean[] failed = {false};
        // A fresh sign-in keeps rev -1, behind the server's 0: "not synced" syncs to catch up.
        NetworkManager.sendExamResult(context, DBManager.getSessionId(context), result, sending(accepted, failed));
        // Both the error callback and the rev reaching 0 are awaited, since the catch-up sync runs
        // separately from the failed send.
        Backend.waitFor(() -> failed[0] && SyncHelper.getRevId(context) == 0);
        NetworkManager.sendExamResult(context, DBManager.getSessionId(context), result, sending(accepted, failed));
        // The retry is accepted with revId 1, which the app keeps as its rev.
        Backend.waitFor(() -> accepted[0] == 1);
        assertEquals(1, SyncHelper.getRevId(context));

        // On another install the sync downloads the answered quiz and stores the user's data.
        DBManager.deleteAllUserBasedData(context);
        // A fresh sign-in followed by one sync must restore the rev, the finished quiz and its
        // lesson status, level 1's status, request sub-1003, the pre-exam flag and the last
        // available version 1331 from the server data.
        signIn(WITH_REQUESTS);
        sync();
        assertEquals(1, SyncHelper.getRevId(context));
        assertEquals(1, DBManager.getAllFinishedQuizes().size());
        assertEquals(Quiz.PASSED, DBManager.getQuizStatus(11, false));
        assertEquals(1, DBManager.getLevelStatus(new Level(1, null)));
        assertTrue(DBManager.exists("sub-1003"));
        assertTrue(DBManager.isPreExamEnabled(context));
        assertEquals(1331, DBManager.getLastAvailableVersion(context));
        // A sync with nothing new on the server stores nothing again.
        int quizzes = DBManager.getQuizCount(context), feedback = DBManager.getFeedbackCount(context);
        sync();
        assertEquals(quizzes, DBManager.getQuizCount(context));
        assertEquals(feedback, DBManager.getFeedbackCount(context));
    }

    @Test
    public void syncAsGuestKeepsTheFlagsAnExpiredTokenSignsInAgainAndNotSyncableTurnsSyncOff() {
        // A sync without signing in still succeeds and stores the pre-exam flag and version.
        sync();
        assertTrue(DBManager.isPreExamEnabled(context));
        assertEquals(1331, DBManager.getLastAvailableVersion(context));

        Backend.signUp(context, "09121111111", "secret1");
        // The stored session reads back as Bearer stale, so the wait ends once the sync's
        // rejection has led to a new sign-in replacing it; the following sync succeeds at rev 0.
        DBManager.setSessionId(context, "stale");
        // No callback is passed, so completion is detected through stored state instead.
        NetworkManager.sync(context, null);
        Backend.waitFor(() -> !"Bearer stale".equals(DBManager.getSessionId(context)));
        sync();
        assertEquals(0, SyncHelper.getRevId(context));

        Backend.signUp(context, NOT_SYNCABLE, "secret1");
        NetworkManager.sync(context, null);
        Backend.waitFor(() -> !SyncHelper.isSyncAble(context));

        // With the server stopped, sync must report through onFailed, not onSuccess.
        server.stop();
        assertFalse(syncs());
    }

    @Test
    public void cancelPendingDropsTheRequestsUnderAssessment() {
        Backend.signUp(context, WITH_REQUESTS, "secret1");
        boolean[] done = {false, false}; // success, error
        // An unknown token gets the error callback; the real session then succeeds and moves the
        // rev to 1.
        NetworkManager.cancelPending(context, "Bearer unknown", cancelling(done));
        Backend.waitFor(() -> done[1]);
        NetworkManager.cancelPending(context, DBManager.getSessionId(context), cancelling(done));
        Backend.waitFor(() -> done[0]);
        assertEquals(1, SyncHelper.getRevId(context));
        // On another install the sync no longer brings the withdrawn request.
        DBManager.deleteAllUserBasedData(context);
        signIn(WITH_REQUESTS);
        sync();
        // After the wipe and sync, sub-1001 still comes back but the withdrawn sub-1003 does not.
        assertTrue(DBManager.exists("sub-1001"));
        assertFalse(DBManager.exists("sub-1003"));
    }

    @Test
    public void downloadQuizSavesAKnownExamAndFailsOnAnUnknownOne() {
        Quiz[] got = {null};
        boolean[] failed = {false};
        NetworkManager.OnQuizDownload callback = new NetworkManager.OnQuizDownload() {
            @Override
            public void onSuccess(Quiz quiz) {
                got[0] = quiz;
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        };
        // Exam 12 is stored as a VOICE quiz whose second question's second answer is a correct wav
        // file name; exam 99 does not exist, so the error callback runs and nothing is stored.
        NetworkManager.downloadQuiz(context, 12, callback);
        Backend.waitFor(() -> got[0] != null);
        Quiz saved = DBManager.getDownloadedQuiz(12);
        assertEquals(Quiz.VOICE, saved.getTheType());
        assertEquals("v124.wav", saved.getQuestions()[1].getAnswers()[1].getAnswer());
        assertTrue(saved.getQuestions()[1].getAnswers()[1].isCorrect());

        NetworkManager.downloadQuiz(context, 99, callback);
        Backend.waitFor(() -> failed[0]);
        assertNull(DBManager.getDownloadedQuiz(99));
    }

    @Test
    public void downloadFileCachesUnderTheAddressesExtensionOrTheDefaultOneAndNotAnErrorPage() {
        // The exam address has no extension, so the given .json is used; the voice address ends in
        // .wav before its query, so .wav wins over the given .mp3; a failed download leaves
        // getLocalAddress returning the address itself, meaning nothing is cached.
        String url = Servers.api() + "/api/v1/exam/11";
        assertTrue(download(url, ".json"));
        assertTrue(FileCacheMap.getLocalAddress(url).endsWith(".json"));
        assertTrue(new File(FileCacheMap.getLocalAddress(url)).isFile());
        String voice = Servers.appHost() + "/app/answer_voice/v121.wav?v=1.2";
        assertTrue(download(voice, ".mp3"));
        assertTrue(FileCacheMap.getLocalAddress(voice).endsWith(".wav"));
        String missing = Servers.api() + "/api/v1/exam/99";
        assertFalse(download(missing, ".json"));
        assertEquals(missing, FileCacheMap.getLocalAddress(missing));
    }

    /**
     * Returns true on onSuccess and false on onError; progress reports are ignored.
     */
    private boolean download(String url, String extension) {
        boolean[] done = {false, false}; // success, error
        NetworkManager.downloadFile(context, url, extension, new NetworkManager.OnDownloadFileDone() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError() {
                done[1] = true;
            }

            @Override
            public void onProgress(long bytesRead, long contentLength, int percent, String url) {
            }
        });
        Backend.waitFor(() -> done[0] || done[1]);
        return done[0];
    }

    @Test
    public void theDeviceRegistersOncePerUserName() {
        Backend.signUp(context, "09121111111", "secret1");
        // Sign-up registers the device once; sending the token again and signing in as the same
        // user add nothing, while a second user adds an entry with that username and the same
        // registration token as the first.
        assertEquals(1, server.devices.size());
        NetworkManager.sendFCMToken(context);
        signIn("09121111111");
        assertEquals(1, server.devices.size());

        Backend.signUp(context, "09122222222", "secret1");
        assertEquals(2, server.devices.size());
        Map<String, String> device = server.devices.get(1);
        assertEquals("09122222222", device.get("username"));
        assertEquals(device.get("registration_token"), server.devices.get(0).get("registration_token"));
    }

    /**
     * Any sign-in error fails the test at once; success is awaited through the returned token.
     */
    private void signIn(String phone) {
        String[] token = {null};
        NetworkManager.signIn(context, phone, "secret1", new NetworkManager.OnSignin() {
            @Override
            public void onSuccess(String t) {
                token[0] = t;
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        });
        Backend.waitFor(() -> token[0] != null);
    }

    private void sync() {
        assertTrue(syncs());
    }

    /**
     * Returns true when onSuccess runs and false when onFailed runs.
     */
    private boolean syncs() {
        boolean[] done = {false, false}; // success, failure
        NetworkManager.sync(context, new NetworkManager.OnSyncDone() {
            @Override
            public void onFailed() {
                done[1] = true;
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        Backend.waitFor(() -> done[0] || done[1]);
        return done[0];
    }

    private static NetworkManager.OnExamResultSending sending(long[] accepted, boolean[] failed) {
        return new NetworkManager.OnExamResultSending() {
            @Override
            public void onSucces(long revId) {
                // Keeps the revId of an accepted result so the test can wait on its exact value.
                accepted[0] = revId;
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        };
    }

    private static NetworkManager.OnCancelPending cancelling(boolean[] done) {
        return new NetworkManager.OnCancelPending() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError() {
                done[1] = true;
            }
        };
    }
}
