// Small working replacement for the expandable-list library (not served here): a titled group of
// child items.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.ArrayList;
import java.util.List;

public class ExpandableGroup<T> {
    private final String title;
    private final List<T> items = new ArrayList<>();

    public ExpandableGroup(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}
