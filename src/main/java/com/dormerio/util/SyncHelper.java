/*
 * Applies a server sync payload to local storage and converts quizzes between the server's answer
 * form and local objects. handleSyncResponse first makes sure every quiz named in the answers is
 * downloaded, fetching one at a time and restarting itself after each fetch. It then hands off to
 * keepSyncing, which saves finished quizzes, level responses and recordings and stores the
 * revision id. Flags and the revision id live in shared preferences through DBManager.
 */
package com.dormerio.util;

import android.content.Context;

import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.Sync;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.Question;
import com.dormerio.structure.quiz.Quiz;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncHelper
{
    public static interface Callback
    {
        public void onSuccess();

        public void onError();
    }

    public static boolean updateDialoge;

    public static boolean sync = false;

    /**
     * The last available version is stored first, so it is kept even if a later download fails.
     * Each inner userAnswers array needs at least one entry, because index 0 gives its exam id.
     * Example: exams 5, 7 and 9 with 5 and 7 missing download 5, restart, download 7, restart,
     * then save.
     */
    public static void handleSyncResponse(final Context context, final Sync sync, final Callback callback)
    {
        final Sync.UserRequest[] requests = sync.getRequests();
        final Sync.UserAnswer[][] userAnswers = sync.getUserAnswers();
        DBManager.setLastAvailableVersion(context, sync.last_available_version);
        // With nothing to match or syncing off, downloads are skipped and only requests and the
        // revision id are processed.
        if (userAnswers == null || !isSyncAble(context))
        {
            keepSyncing(context, sync, requests, userAnswers);
            callback.onSuccess();
            return;
        }
        for (int i = 0; i < userAnswers.length; i++)
        {
            int quizId = userAnswers[i][0].exam_id;
            Quiz downloadedQuiz = DBManager.getDownloadedQuiz(quizId);
            if (downloadedQuiz == null)
            {
                // Fetch the missing quiz first, then retry the whole sync
                NetworkManager.downloadQuiz(context, quizId, new NetworkManager.OnQuizDownload()
                {
                    @Override
                    public void onSuccess(Quiz quiz)
                    {
                        handleSyncResponse(context, sync, callback);
                    }

                    @Override
                    public void onError()
                    {
                        // On a failed download keepSyncing is never reached, so the stored
                        // revision id keeps its previous value.
                        callback.onError();
                    }
                });
                return;
            }
        }
        keepSyncing(context, sync, requests, userAnswers);
        callback.onSuccess();
    }

    /**
     * Finished quizzes are saved only when syncing is allowed; unconvertible groups are dropped,
     * and the batch save runs even with an empty list.
     */
    private static void keepSyncing(final Context context, Sync sync, Sync.UserRequest[] requests, Sync.UserAnswer[][] userAnswers)
    {
        if (isSyncAble(context))
        {
            List<FinishedQuiz> finishedQuizsSaveList = new LinkedList<>();
            if (userAnswers != null)
            {
                for (int i = 0; i < userAnswers.length; i++)
                {
                    FinishedQuiz quiz = convertExamToFinishedQuiz(userAnswers[i]);
                    if (quiz == null)
                    {
                        continue;
                    }
                    finishedQuizsSaveList.add(quiz);
                }
            }
            DBManager.fqBucketSave(context, finishedQuizsSaveList);
        }

        List<Recorded> recordedSaveList = new LinkedList<>();
        List<LevelResponse> levelResponsesSaveList = new LinkedList<>();
        if (requests != null)
        {
            for (Sync.UserRequest req : requests)
            {
                // The audio path is the app host plus a fixed route and the request's voice name.
                Recorded r = new Recorded(req.level_id, Servers.appHost() + "/app/request_audio/" + req.voice);
                LevelResponse lr = new LevelResponse(req.level_id, "", req.status, req.submission_token, req.issue);
                r.setSubmissionToken(req.submission_token);
                // Every request yields a level response, but a recording only when its submission
                // token is not stored yet, so repeated syncs do not add it twice.
                if (!DBManager.exists(r.submissionToken))
                {
                    r.setSent(true);
                    recordedSaveList.add(r);
                    levelResponsesSaveList.add(lr);
                }
                else
                {
                    levelResponsesSaveList.add(lr);
                }
            }
            DBManager.lrBucketSave(context, levelResponsesSaveList);
            DBManager.rBucketSave(recordedSaveList);
        }
        // Saved after the data writes, so the id only advances once this payload has been stored.
        setRevId(context, sync.getRevId());
        return;
    }

    /**
     * Marks choices on the downloaded quiz by matching every answer id against every server
     * answer; server ids 12 and 40 flag exactly those two answers. Returns null for a null or
     * empty group, a quiz not yet downloaded, or any exception.
     */
    public static FinishedQuiz convertExamToFinishedQuiz(Sync.UserAnswer[] answer)
    {
        try
        {
            if (answer == null || answer.length < 1)
            {
                return null;
            }
            int quizId = answer[0].exam_id;
            Quiz downloadedQuiz = DBManager.getDownloadedQuiz(quizId);
            if (downloadedQuiz == null)
            {
                return null;
            }
            for (Question q : downloadedQuiz.getQuestions())
            {
                for (Answer a : q.getAnswers())
                {
                    for (Sync.UserAnswer ua : answer)
                    {
                        if (ua.answer_id == a.getAnswerId())
                        {
                            a.setUserChose(true);
                        }
                    }
                }
            }
            return new FinishedQuiz(downloadedQuiz, false);
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Builds the upload JSON; a pre-level quiz with correspondId 3 gets "level_id": 3, any other
     * gets "lesson_id". Chosen ids are listed in question order; any failure, including a null
     * quiz, yields null.
     */
    public static String convertFinishedQuizToString(FinishedQuiz quiz)
    {
        try
        {
            Quiz innerQuiz = quiz.getQuiz();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("preexam", quiz.isPreLevel);
            jsonObject.put("success", Quiz.evaluateQuiz(innerQuiz, quiz.isPreLevel).isSuccess());
            jsonObject.put("exam_id", innerQuiz.getTheId());
            jsonObject.put(quiz.isPreLevel ? "level_id" : "lesson_id", quiz.correspondId);
            JSONArray answersArray = new JSONArray();
            for (Question q : innerQuiz.getQuestions())
            {
                for (Answer a : q.getAnswers())
                {
                    if (a.isUserChosen())
                    {
                        answersArray.put(a.getAnswerId());
                    }
                }
            }
            jsonObject.put("answers", answersArray);
            return jsonObject.toString();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Defaults to true when never set.
     */
    public static boolean isSyncAble(Context context)
    {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(context, "sync_able", true);
    }

    public static void setSynAble(Context context, boolean syncAble)
    {
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "sync_able", syncAble);
    }

    public static void setQuizCacheInvalidated(Context context)
    {
        DBManager.SharedPrefrenceHelper.saveBooleanValue(context, "cache_quiz_invalidated", true);
    }

    /**
     * False until setQuizCacheInvalidated is called; nothing here clears it.
     */
    public static boolean isQuizCacheInvalidated(Context context)
    {
        return DBManager.SharedPrefrenceHelper.getBooleanValue(context, "cache_quiz_invalidated", false);
    }

    /**
     * -1 means no revision has been stored yet.
     */
    public static int getRevId(Context context)
    {
        return DBManager.SharedPrefrenceHelper.getIntegerValue(context, "rev_id", -1);
    }

    public static void setRevId(Context context, int id)
    {
        DBManager.SharedPrefrenceHelper.saveIntegerValue(context, "rev_id", id);
    }
}
