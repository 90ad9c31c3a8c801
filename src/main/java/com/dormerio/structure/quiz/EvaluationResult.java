/*
 * Immutable result of Quiz.evaluateQuiz: pass or fail plus the counts it came from, such as false,
 * 3, 5 for a pre-level exam with 3 of 5 right.
 */
package com.dormerio.structure.quiz;

public class EvaluationResult {

    private final boolean success;
    private final int correct;
    private final int total;

    public EvaluationResult(boolean success, int correct, int total) {
        this.success = success;
        this.correct = correct;
        this.total = total;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getCorrect() {
        return correct;
    }

    public int getTotal() {
        return total;
    }
}
