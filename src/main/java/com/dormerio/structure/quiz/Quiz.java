/*
 * ActiveAndroid stores each downloaded exam as a row, with the whole questions array in one
 * column, and the static methods score an exam from the userChosen flags of its answers.
 */
package com.dormerio.structure.quiz;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An exam as the server sends it, kept whole (with its questions) once downloaded, and the rules
 * that score it.
 */
@Table(name = "Quiz")
public class Quiz extends Model {

    // the_type of a quiz whose answers are voice files
    public static final String VOICE = "voice";

    /**
     * These are the values setStatus stores in status, and nothing in this class sets them itself.
     */
    public static final int PURE = 0;
    public static final int PASSED = 1;
    public static final int FAILED = -1;

    @Column
    int the_id;

    @Column
    String the_type;

    @Column
    String title;

    @Column
    Question[] questions;

    @Column
    int status;

    public int getTheId() {
        return the_id;
    }

    public String getTheType() {
        return the_type;
    }

    public String getTitle() {
        return title;
    }

    public Question[] getQuestions() {
        return questions;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The first chosen answer in array order decides the result, so if several are marked the
     * later ones are ignored, and a question with nothing chosen counts as wrong.
     */
    public static boolean checkQuestion(Question question) {
        for (Answer a : question.getAnswers()) {
            if (a.isUserChosen()) return a.isCorrect();
        }
        return false;
    }

    /**
     * A pre-level exam passes only with every question right, a lesson exam with at least half.
     */
    public static EvaluationResult evaluateQuiz(Quiz quiz, boolean preExam) {
        int correct = 0;
        int total = quiz.getQuestions().length;
        for (Question q : quiz.getQuestions()) {
            if (checkQuestion(q)) correct++;
        }
        // For example, with 5 questions and 3 right, a lesson exam passes because 6 >= 5, while a
        // pre-level exam fails because 3 != 5; with no questions, both rules pass at 0 of 0.
        boolean success = preExam ? correct == total : correct * 2 >= total;
        return new EvaluationResult(success, correct, total);
    }
}
