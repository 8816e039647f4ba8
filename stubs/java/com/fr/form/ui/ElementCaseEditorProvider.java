package com.fr.form.ui;

/**
 * Stand-in for the host's interface: a report block (element case) of a form.
 */
public interface ElementCaseEditorProvider {

    String getWidgetName();
}
