/*
 * Picks where the quiz comes from and hands it to QuizAdapter on the pager. A review reads a
 * finished quiz from the store. Otherwise a stored copy of the quiz is used, or the quiz is
 * downloaded behind a loading dialog. Before the quiz is shown, prepareVoices may fetch every
 * answer voice into the cache. The one MediaPlayer made here is shared with the adapter and
 * released in onDestroy.
 */
package com.dormerio;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.Toast;

import com.dormerio.adapter.QuizAdapter;
import com.dormerio.custom.CustomLoading;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.quiz.Answer;
import com.dormerio.structure.quiz.Question;
import com.dormerio.structure.quiz.Quiz;
import com.dormerio.util.DBManager;
import com.dormerio.util.NetworkManager;
import com.dormerio.util.Servers;
import com.dormerio.util.ToolBar;

import java.util.LinkedList;
import java.util.List;

/**
 * Hosts QuizAdapter. Extras: "mode" 0 (pre-level exam, with "quiz_id" and "level_id"), "mode" 1
 * (lesson exam, with "quiz_id" and "course_id"), or "finished_quiz_id" to review a finished quiz
 * (QuizAdapter mode 2).
 */
public class QuizActivity extends Activity {

    ViewPager pager;
    MediaPlayer mediaPlayer;
    CustomLoading loading = new CustomLoading();
    /**
     * 0, 1 or 2. It is set before the toolbar title is chosen, and showQuiz reads it to pick the
     * adapter constructor.
     */
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        pager = (ViewPager) findViewById(R.id.pager);
        mediaPlayer = new MediaPlayer();

        boolean review = getIntent().hasExtra("finished_quiz_id");
        // The review extra wins over any mode extra. With neither extra, mode is 0.
        mode = review ? 2 : getIntent().getIntExtra("mode", 0);
        new ToolBar().grab(this, findViewById(R.id.toolbar))
                .setDrawer((DrawerLayout) findViewById(R.id.drawer_layout))
                .setTitle(getString(mode == 0 ? R.string.quiz_title_pre_level
                        : mode == 1 ? R.string.quiz_title_lesson : R.string.quiz_title_review));

        if (review) {
            // A missing id arrives here as -1.
            FinishedQuiz finishedQuiz = DBManager.getLastFinishedQuiz(getIntent().getLongExtra("finished_quiz_id", -1));
            if (finishedQuiz == null) {
                Toast.makeText(this, R.string.quiz_not_found, Toast.LENGTH_SHORT).show();
                // No adapter is set, so the pager stays empty under the toolbar.
                return;
            }
            showQuiz(finishedQuiz.getQuiz());
            return;
        }

        int quizId = getIntent().getIntExtra("quiz_id", 0);
        // A quiz already in the store skips the network. quiz_id is 0 when the extra is absent.
        Quiz quiz = DBManager.getDownloadedQuiz(quizId);
        if (quiz != null) {
            prepareVoices(quiz);
            return;
        }
        // The dialog is hidden in both callbacks and again in onDestroy, in case the activity
        // closes mid-download.
        loading.showLoading(this, getString(R.string.quiz_loading));
        NetworkManager.downloadQuiz(this, quizId, new NetworkManager.OnQuizDownload() {
            @Override
            public void onSuccess(Quiz quiz) {
                loading.hideLoading();
                prepareVoices(quiz);
            }

            @Override
            public void onError() {
                loading.hideLoading();
                Toast.makeText(QuizActivity.this, R.string.quiz_download_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With the offline setting on, a voice quiz first downloads its answer voices (the addresses
     * QuizAdapter plays), so they play from the file cache.
     */
    private void prepareVoices(final Quiz quiz) {
        // With the offline setting off, or for a quiz that is not a voice quiz, the quiz is shown
        // at once and nothing is fetched.
        if (!DBManager.isCacheEnabled(this) || !Quiz.VOICE.equals(quiz.getTheType())) {
            showQuiz(quiz);
            return;
        }
        List<String> urls = new LinkedList<>();
        for (Question question : quiz.getQuestions())
            for (Answer answer : question.getAnswers())
                urls.add(Servers.appHost() + "/app/answer_voice/" + answer.getAnswer());
        // When there is nothing to fetch, this skips both the download and its dialog.
        if (urls.isEmpty()) {
            showQuiz(quiz);
            return;
        }
        loading.showLoading(this, getString(R.string.quiz_voices_loading));
        NetworkManager.downloadFiles(this, urls, ".mp3", new NetworkManager.OnDownloadFileDone() {
            // downloadFiles reports one error for the batch; the quiz is shown only once.
            boolean done;

            @Override
            public void onSuccess() {
                finishVoices(quiz, true);
            }

            @Override
            public void onError() {
                finishVoices(quiz, false);
            }

            @Override
            public void onProgress(long bytesRead, long contentLength, int percent, String url) {
                // Only the overall percent reaches the dialog.
                loading.updateProgress(percent);
            }

            private void finishVoices(final Quiz quiz, final boolean success) {
                // The work is posted to the main thread, and done is read and set only there. A
                // second callback therefore finds done true and returns, so the quiz is shown
                // once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (done) return;
                        done = true;
                        loading.hideLoading();
                        // A failed download still shows the quiz, after a warning toast.
                        if (!success)
                            Toast.makeText(QuizActivity.this, R.string.quiz_voices_error, Toast.LENGTH_SHORT).show();
                        showQuiz(quiz);
                    }
                });
            }
        });
    }

    private void showQuiz(Quiz quiz) {
        QuizAdapter adapter;
        // Modes 0 and 1 also pass the level or course the quiz belongs to, looked up from its
        // extra (0 when absent). Review mode passes neither.
        if (mode == 0)
            adapter = new QuizAdapter(this, quiz, pager, mode, DBManager.getLevel(getIntent().getIntExtra("level_id", 0)));
        else if (mode == 1)
            adapter = new QuizAdapter(this, quiz, pager, mode, DBManager.getCourse(getIntent().getIntExtra("course_id", 0)));
        else
            adapter = new QuizAdapter(this, quiz, pager, mode);
        // The adapter plays through the activity's player, so releasing it in onDestroy also ends
        // any sound the adapter started.
        adapter.setMediaPlayer(mediaPlayer);
        pager.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is hidden first so it does not outlive the activity when it closes
        // during a download.
        loading.hideLoading();
        mediaPlayer.release();
        super.onDestroy();
    }
}
