package com.fr.form.ui;

/**
 * Stand-in for the host's class: a named report block of a form.
 */
public class ElementCaseEditor implements ElementCaseEditorProvider {

    private final String widgetName;

    public ElementCaseEditor(String widgetName) {
        this.widgetName = widgetName;
    }

    @Override
    public String getWidgetName() {
        return widgetName;
    }
}
