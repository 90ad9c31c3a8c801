/*
 * Each instance is one row of the Course table, one column per annotated field, and it is saved
 * and loaded through ActiveAndroid's Model.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A course (lesson) of this app's course on the server: its title, its lesson video addresses and
 * the id of its lesson exam.
 */
@Table(name = "Course")
public class Course extends Model {

    /**
     * the_id is the server's course id, kept apart from the row id that Model adds.
     */
    @Column
    int the_id;

    @Column
    int exam_id;

    @Column
    String title;

    @Column
    String[] videos_array;

    public Course() {
    }

    /**
     * Sets only the two ids, so title and videos stay null until they are set or loaded.
     */
    public Course(int theId, int examId) {
        this.the_id = theId;
        this.exam_id = examId;
    }

    public int getTheId() {
        return the_id;
    }

    public int getExamId() {
        return exam_id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored array itself, so changing its items changes this object's copy.
     */
    public String[] getVideoArray() {
        return videos_array;
    }

    public void setVideos_array(String[] videos_array) {
        this.videos_array = videos_array;
    }
}
