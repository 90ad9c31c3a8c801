/*
 * Title and choices of one question, whose two loops clear or test the userChosen flags that
 * Quiz.checkQuestion reads.
 */
package com.dormerio.structure.quiz;

public class Question {

    String title;

    Answer[] answers;

    public String getTitle() {
        return title;
    }

    public Answer[] getAnswers() {
        return answers;
    }

    public void resetAllUserChosens() {
        for (Answer a : answers) a.setUserChose(false);
    }

    /**
     * True as soon as any choice is marked, and false for a question with no marked choice.
     */
    public boolean userHasChosen() {
        for (Answer a : answers) {
            if (a.isUserChosen()) return true;
        }
        return false;
    }
}
