/*
 * Immutable pair of a heading and its rows, and since the list is kept as passed in, later changes
 * to it show through getItems.
 */
package com.dormerio.util;

import java.util.List;

/**
 * A heading of the introduction screen with its rows.
 */
public class IntroBox {

    private final String title;
    private final List<String> items;

    public IntroBox(String title, List<String> items) {
        this.title = title;
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getItems() {
        return items;
    }
}
