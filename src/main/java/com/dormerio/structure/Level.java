/*
 * One row of the Level table with the server's fields, read through getters only.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A level of this app's category: its video, its sample voice, the course it belongs to and its
 * pre-level exam (exam_id 0 = none).
 */
@Table(name = "Level")
public class Level extends Model {

    /**
     * the_id is the server's level id, separate from the row id that Model adds.
     */
    @Column
    int the_id;

    @Column
    String title;

    @Column
    int exam_id;

    @Column
    int course_id;

    @Column
    String video;

    @Column
    String sample_voice;

    public Level() {
    }

    /**
     * Sets only id and title, so exam_id starts at 0, which means the level has no pre-level exam,
     * and course_id, video and sample_voice stay at their defaults.
     */
    public Level(int theId, String title) {
        this.the_id = theId;
        this.title = title;
    }

    public int getTheId() {
        return the_id;
    }

    public String getTitle() {
        return title;
    }

    public int getExamId() {
        return exam_id;
    }

    public int getCourseId() {
        return course_id;
    }

    public String getVideo() {
        return video;
    }

    public String getSampleVoice() {
        return sample_voice;
    }
}
