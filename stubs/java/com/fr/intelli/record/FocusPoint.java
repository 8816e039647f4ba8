package com.fr.intelli.record;

import java.util.Date;

/** Stand-in for the host's class: one recorded point of use. */
public class FocusPoint {

    private final String id;
    private final String description;
    private final Original original;
    private Date time;
    private String title;
    private String text;
    private Object body;

    private FocusPoint(String id, String description, Original original) {
        this.id = id;
        this.description = description;
        this.original = original;
    }

    public static FocusPoint create(String id, String description, Original original) {
        return new FocusPoint(id, description, original);
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBodyObject(Object body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return "FocusPoint{id=" + id + ", description=" + description + ", original=" + original + ", time=" + time
                + ", title=" + title + ", text=" + text + ", body=" + body + "}";
    }
}
