/*
 * Reply shape that carries one whole Quiz, questions included, under result.
 */
package com.dormerio.response;

import com.dormerio.structure.quiz.Quiz;

public class QuizResponseMode {
    public Quiz result;
}
