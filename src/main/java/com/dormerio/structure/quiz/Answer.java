/*
 * Gson fills answer, answer_id and correct, while userChosen is the field the app sets through
 * setUserChose, and Question and Quiz read it to score the exam.
 */
package com.dormerio.structure.quiz;

/**
 * A choice of a question: its text, or for VOICE quizzes the name of its voice file.
 */
public class Answer {

    String answer;

    int answer_id;

    boolean correct;

    boolean userChosen;

    public String getAnswer() {
        return answer;
    }

    public int getAnswerId() {
        return answer_id;
    }

    public boolean isCorrect() {
        return correct;
    }

    public boolean isUserChosen() {
        return userChosen;
    }

    public void setUserChose(boolean userChosen) {
        this.userChosen = userChosen;
    }
}
