/*
 * Describes one kind of problem by name, title, advice, description and level, and collects the
 * record items where it occurs. The descriptive fields are fixed at construction; the item list
 * only grows, through addSCRecordItems.
 */
package com.fr.nx.shadow.designer.ui.data.impl;

import com.fr.nx.shadow.record.SCRecordLevel;
import com.fr.nx.shadow.record.item.SCRecordItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of problem found in a template, with the record items it was found in.
 */
public class DefaultDetectSingleTableData {

    private final String name;
    private final String title;
    private final String advice;
    private final String description;
    private final SCRecordLevel level;
    private final List<SCRecordItem> items = new ArrayList<>();

    public DefaultDetectSingleTableData(String name, String title, String advice, String description, SCRecordLevel level) {
        this.name = name;
        this.title = title;
        this.advice = advice;
        this.description = description;
        this.level = level;
    }

    public void addSCRecordItems(List<? extends SCRecordItem> items) {
        // Appends in the given order and keeps duplicates, so adding the same two-item list twice
        // leaves four items.
        this.items.addAll(items);
    }

    public String getTitle() {
        return title;
    }

    public String getAdvice() {
        return advice;
    }

    public String getDescription() {
        return description;
    }

    public List<SCRecordItem> getSCRecordItems() {
        // Returns the internal list itself, so callers see later additions and their own changes
        // affect this object.
        return items;
    }
}
