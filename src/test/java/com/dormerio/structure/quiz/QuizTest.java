/*
 * Builds a quiz from the JSON shape the server returns, parsed with the app's own Gson, marks
 * chosen answers, and checks how Quiz.checkQuestion and Quiz.evaluateQuiz score it. quiz and
 * choose are public static because DBManagerTest reuses them to build the finished quizzes it
 * stores.
 */
package com.dormerio.structure.quiz;

import com.dormerio.response.QuizResponseMode;
import com.dormerio.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /** A two-question quiz as the server sends it: answers 1 and 4 are right, 2 and 3 wrong. */
    public static Quiz quiz(int id) {
        // The id goes into the_id so callers can make quizzes for different exams; every call
        // parses a new object with no answer chosen.
        String json = "{\"result\":{\"the_id\":" + id + ",\"the_type\":\"text\",\"title\":\"quiz\",\"questions\":["
                + "{\"title\":\"q1\",\"answers\":[{\"answer\":\"a\",\"answer_id\":1,\"correct\":true},"
                + "{\"answer\":\"b\",\"answer_id\":2,\"correct\":false}]},"
                + "{\"title\":\"q2\",\"answers\":[{\"answer\":\"c\",\"answer_id\":3,\"correct\":false},"
                + "{\"answer\":\"d\",\"answer_id\":4,\"correct\":true}]}]}}";
        return Tools.getGson().fromJson(json, QuizResponseMode.class).result;
    }

    /** Marks the answers with these ids as the user's choices. */
    public static Quiz choose(Quiz quiz, int... answerIds) {
        // Every answer of every question is compared with every id, so unknown ids are ignored;
        // the same quiz is changed and returned.
        for (Question q : quiz.getQuestions())
            for (Answer a : q.getAnswers())
                for (int id : answerIds) if (a.getAnswerId() == id) a.setUserChose(true);
        return quiz;
    }

    @Test
    public void checkQuestionIsTrueOnlyForAChosenCorrectAnswer() {
        // Choosing 1 and 3 picks the right answer in the first question and a wrong one in the
        // second; a fresh quiz with nothing chosen also fails.
        Question[] questions = choose(quiz(1), 1, 3).getQuestions();
        assertTrue(Quiz.checkQuestion(questions[0]));
        assertFalse(Quiz.checkQuestion(questions[1]));
        assertFalse(Quiz.checkQuestion(quiz(1).getQuestions()[0]));
    }

    @Test
    public void preExamNeedsEveryAnswerRightLessonExamHalf() {
        // With true, a pre-exam, both answers must be right: 2 of 2 passes but 1 of 2 fails; with
        // false, a lesson exam, 1 of 2 already passes while 0 of 2 fails.
        EvaluationResult allRight = Quiz.evaluateQuiz(choose(quiz(1), 1, 4), true);
        assertTrue(allRight.isSuccess());
        assertEquals(2, allRight.getCorrect());
        assertEquals(2, allRight.getTotal());

        Quiz half = choose(quiz(1), 1, 3);
        assertFalse(Quiz.evaluateQuiz(half, true).isSuccess());
        EvaluationResult lesson = Quiz.evaluateQuiz(half, false);
        assertTrue(lesson.isSuccess());
        assertEquals(1, lesson.getCorrect());

        assertFalse(Quiz.evaluateQuiz(choose(quiz(1), 2, 3), false).isSuccess());
    }
}
