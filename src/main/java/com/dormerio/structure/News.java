/*
 * One row of the News table, where all four fields come from the constructor and content alone can
 * change later, through setContent.
 */
package com.dormerio.structure;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A message row of the messages screen; image is the key that picks its picture.
 */
@Table(name = "News")
public class News extends Model {

    @Column
    String image;

    @Column
    String title;

    @Column
    String content;

    @Column
    String date;

    /**
     * ActiveAndroid builds rows through this empty constructor when it loads them, leaving the
     * fields null until it fills them.
     */
    public News() {
    }

    public News(String image, String title, String content, String date) {
        this.image = image;
        this.title = title;
        this.content = content;
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }
}
