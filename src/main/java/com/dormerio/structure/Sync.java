/*
 * A plain object that Gson fills from the reply, and unlike the classes beside it, it is not an
 * ActiveAndroid table.
 */
package com.dormerio.structure;

/**
 * The server's sync reply: the user's exam answers (one group per answered exam) and recordings
 * under assessment, the rev id, the pre-exam flag and the last available app version.
 */
public class Sync {

    public static class UserRequest {
        public int level_id;
        public String voice;
        public String status;
        public String submission_token;
        public String issue;
    }

    public static class UserAnswer {
        public int exam_id;
        public int answer_id;
    }

    int rev_id;
    public int last_available_version;
    /**
     * Arrives as text, not as a boolean.
     */
    public String pre_exam_enabled;
    UserRequest[] requests;
    /**
     * Each inner array holds the exam_id and answer_id pairs of one exam, and the getters return
     * the arrays themselves.
     */
    UserAnswer[][] user_answers;

    public UserRequest[] getRequests() {
        return requests;
    }

    public UserAnswer[][] getUserAnswers() {
        return user_answers;
    }

    public int getRevId() {
        return rev_id;
    }
}
