/*
 * One row of the Recorded table per recording, where sent and submissionToken change after the row
 * is made, through their setters.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A voice recorded for a level: the local file (or the server address of one sent from another
 * device), its submission token once sent, and whether it was sent.
 */
@Table(name = "Recorded")
public class Recorded extends Model {

    @Column
    int level_id;

    @Column
    String path;

    /**
     * The column is named submission_token while the field is camel case, so queries by column
     * must use the underscored name.
     */
    @Column(name = "submission_token")
    public String submissionToken;

    @Column
    boolean sent;

    public Recorded() {
    }

    /**
     * A new recording starts unsent (sent false) with no token.
     */
    public Recorded(int levelId, String path) {
        this.level_id = levelId;
        this.path = path;
    }

    public int getLevelId() {
        return level_id;
    }

    public String getPath() {
        return path;
    }

    public String getSubmissionToken() {
        return submissionToken;
    }

    public void setSubmissionToken(String submissionToken) {
        this.submissionToken = submissionToken;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
