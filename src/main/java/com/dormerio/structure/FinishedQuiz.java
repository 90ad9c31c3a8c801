/*
 * One row of the FinishedQuiz table, with the whole Quiz in one column beside its kind and the id
 * it belongs to.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.dormerio.structure.quiz.Quiz;

/**
 * A quiz the user has taken, kept with the user's choices as they were when it was saved;
 * correspondId is the level (pre-level exam) or course (lesson exam) it belongs to.
 */
@Table(name = "FinishedQuiz")
public class FinishedQuiz extends Model {

    @Column
    Quiz quiz;

    @Column
    public boolean isPreLevel;

    @Column
    public int correspondId;

    @Column
    String date;

    public FinishedQuiz() {
    }

    /**
     * correspondId stays 0 and date stays null until a caller sets them, and isPreLevel is read
     * both directly and through isPrelevel.
     */
    public FinishedQuiz(Quiz quiz, boolean preLevel) {
        this.quiz = quiz;
        this.isPreLevel = preLevel;
    }

    public Quiz getQuiz() {
        return quiz;
    }

    public boolean isPrelevel() {
        return isPreLevel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
