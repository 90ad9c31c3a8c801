/*
 * Checks DBManager's stores of finished quizzes, quiz and level status, level lists, the
 * finished-sent flags and the canSendAudio decision against Robolectric's application context.
 * Quizzes come from QuizTest.quiz and choose; levels and courses are parsed from JSON with the
 * app's Gson, so only the fields given are set. Status checks read back what the save calls wrote,
 * so each test orders saves and reads to follow how one result changes the next answer.
 */
package com.dormerio.util;

import android.content.Context;

import com.dormerio.structure.Course;
import com.dormerio.structure.FinishedQuiz;
import com.dormerio.structure.Level;
import com.dormerio.structure.LevelResponse;
import com.dormerio.structure.Recorded;
import com.dormerio.structure.quiz.Question;
import com.dormerio.structure.quiz.Quiz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static com.dormerio.structure.quiz.QuizTest.choose;
import static com.dormerio.structure.quiz.QuizTest.quiz;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the id, exam_id and course_id fields are filled; the rest keep whatever Gson leaves for
     * absent fields.
     */
    private static Level level(int id, int examId, int courseId) {
        return Tools.getGson().fromJson("{\"the_id\":" + id + ",\"exam_id\":" + examId + ",\"course_id\":" + courseId + "}", Level.class);
    }

    @Test
    public void finishedQuizKeepsTheUsersChoices() {
        // Choosing 2 and 4 is wrong in the first question and right in the second; true marks it
        // pre-level, and correspondId is set after construction to show it survives the round
        // trip.
        FinishedQuiz finished = new FinishedQuiz(choose(quiz(5), 2, 4), true);
        finished.correspondId = 3;
        DBManager.saveFinishedQuiz(context, finished);
        FinishedQuiz back = DBManager.getLastFinishedQuiz(finished.getId());
        assertTrue(back.isPrelevel());
        assertEquals(3, back.correspondId);
        Question[] questions = back.getQuiz().getQuestions();
        // Answer index 1 holds ids 2 and 4 in the two questions, the chosen ones; index 0 of the
        // first question is id 1, left unchosen.
        assertTrue(questions[0].getAnswers()[1].isUserChosen());
        assertTrue(questions[1].getAnswers()[1].isUserChosen());
        assertFalse(questions[0].getAnswers()[0].isUserChosen());
        // This failing pre-level result leaves getQuizCount at 0, where the passing lesson result
        // in the next test brings it to 1.
        assertEquals(0, DBManager.getQuizCount(context));
    }

    @Test
    public void quizStatusIsPassedOnlyForAPassingResultOfThatKind() {
        // Before anything is saved, quiz 5 is PURE for the lesson kind.
        assertEquals(Quiz.PURE, DBManager.getQuizStatus(5, false));
        // half right: fails as a pre-level exam, passes as a lesson exam
        DBManager.saveFinishedQuiz(context, new FinishedQuiz(choose(quiz(5), 1, 3), true));
        assertEquals(Quiz.PURE, DBManager.getQuizStatus(5, true));
        DBManager.saveFinishedQuiz(context, new FinishedQuiz(choose(quiz(5), 1, 3), false));
        // The passing lesson result changes only the lesson kind, only for quiz 5: the pre-level
        // kind and quiz 6 stay PURE.
        assertEquals(Quiz.PASSED, DBManager.getQuizStatus(5, false));
        assertEquals(Quiz.PURE, DBManager.getQuizStatus(5, true));
        assertEquals(Quiz.PURE, DBManager.getQuizStatus(6, false));
        assertEquals(1, DBManager.getQuizCount(context));
    }

    @Test
    public void levelStatusFollowsItsAssessments() {
        // Two levels with exam and course 0, so their status depends only on stored level
        // responses.
        DBManager.setLevels(Arrays.asList(level(3, 0, 0), level(4, 0, 0)));
        Level level = DBManager.getLevel(3);
        // With no response the status is 2; an IN_PROGRESS response keeps 2, an ERROR makes it -1.
        assertEquals(2, DBManager.getLevelStatus(level));
        DBManager.saveLevelResponse(context, new LevelResponse(3, "", LevelResponse.IN_PROGRESS, "t1", null));
        assertEquals(2, DBManager.getLevelStatus(level));
        DBManager.saveLevelResponse(context, new LevelResponse(3, "", LevelResponse.ERROR, "t2", "issue"));
        assertEquals(-1, DBManager.getLevelStatus(level));
        // a new assessment of the same submission replaces the old one
        DBManager.saveLevelResponse(context, new LevelResponse(3, "", LevelResponse.SUCCESSFUL, "t2", null));
        // The SUCCESSFUL response with token t2 replaces the ERROR one, so status becomes 1 and
        // two responses remain, t1 and t2; level 4, with none, stays 2.
        assertEquals(1, DBManager.getLevelStatus(level));
        assertEquals(2, DBManager.getAllLevelResponses().size());
        assertEquals(2, DBManager.getLevelStatus(DBManager.getLevel(4)));
    }

    @Test
    public void storingLevelsAddsTheNewOnesAfterAStoredOne() {
        // Storing level 3 and then 3 and 4 leaves two levels, not three: the one already stored is
        // not added again.
        DBManager.setLevels(Collections.singletonList(level(3, 0, 0)));
        DBManager.setLevels(Arrays.asList(level(3, 0, 0), level(4, 0, 0)));
        assertEquals(2, DBManager.getLevels().size());
    }

    @Test
    public void allFinishedSentIsKeptForEachKind() {
        // Setting the flag for false does not set it for true; each kind keeps its own flag.
        DBManager.setAllFinishedSent(context, false);
        assertTrue(DBManager.isAllFinishedSent(context, false));
        assertFalse(DBManager.isAllFinishedSent(context, true));
    }

    @Test
    public void canSendAudioBranches() {
        // Course 7 has exam 9; withCourse points at course 7, withoutCourse at course 8, which is
        // not stored, and recorded is level 5.
        DBManager.setCources(Collections.singletonList(Tools.getGson().fromJson("{\"the_id\":7,\"exam_id\":9}", Course.class)));
        Level withCourse = level(3, 5, 7), withoutCourse = level(4, 6, 8), recorded = level(5, 10, 8);
        // While the pre-exam is not enabled every level may send audio.
        assertTrue(DBManager.canSendAudio(context, level(2, 0, 7)));
        assertTrue(DBManager.canSendAudio(context, withCourse));

        DBManager.setIsPreExamEnalbed(context, "enabled");
        // Once enabled, all three levels are refused, but a null level is still allowed.
        assertFalse(DBManager.canSendAudio(context, withCourse));
        assertFalse(DBManager.canSendAudio(context, withoutCourse));
        assertFalse(DBManager.canSendAudio(context, recorded));
        assertTrue(DBManager.canSendAudio(context, null));

        // Saved next: exam 9 passing as a lesson exam, exam 6 (the exam_id of withoutCourse)
        // passing as a pre-exam, and a recording under 5, the id of recorded; afterwards all three
        // levels are allowed again.
        DBManager.saveFinishedQuiz(context, new FinishedQuiz(choose(quiz(9), 1, 3), false));
        DBManager.saveFinishedQuiz(context, new FinishedQuiz(choose(quiz(6), 1, 4), true));
        DBManager.saveRecorded(new Recorded(5, "/voice.3gp"));
        assertTrue(DBManager.canSendAudio(context, withCourse));
        assertTrue(DBManager.canSendAudio(context, withoutCourse));
        assertTrue(DBManager.canSendAudio(context, recorded));
    }
}
