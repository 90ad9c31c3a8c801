/*
 * One row of the LevelResponse table per assessment, and the constructor's parameters match
 * Sync.UserRequest field for field, so a request from a sync reply can be copied straight in.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The assessment of a recording sent for a level, as the server reports it.
 */
@Table(name = "LevelResponse")
public class LevelResponse extends Model {

    /**
     * These are the status texts this class names, but status is a plain String, so any other text
     * from the server is stored unchanged.
     */
    public static final String CHECKING = "checking";
    public static final String IN_PROGRESS = "in_progress";
    public static final String SUCCESSFUL = "successful";
    public static final String ERROR = "error";

    @Column
    int level_id;

    @Column
    String voice;

    @Column
    String status;

    @Column
    String submission_token;

    @Column
    String issue;

    /**
     * The constructor does not set it, so it starts false, and it has no setter.
     */
    @Column
    public boolean notComplete;

    public LevelResponse() {
    }

    public LevelResponse(int levelId, String voice, String status, String submissionToken, String issue) {
        this.level_id = levelId;
        this.voice = voice;
        this.status = status;
        this.submission_token = submissionToken;
        this.issue = issue;
    }

    public int getLevelId() {
        return level_id;
    }

    public String getSubmissionStatus() {
        return status;
    }

    public String getSubmissionToken() {
        return submission_token;
    }

    public String getIssue() {
        return issue;
    }
}
