package com.fr.design.data.datapane.sqlpane;

import javax.swing.JTextArea;

/** Stand-in for the host's class: the SQL text editor (syntax style and white-space marks are kept as set). */
public class SQLEditPane extends JTextArea {

    private String syntaxEditingStyle;
    private boolean whitespaceVisible;

    public void setSyntaxEditingStyle(String style) {
        this.syntaxEditingStyle = style;
    }

    public void setWhitespaceVisible(boolean visible) {
        this.whitespaceVisible = visible;
    }
}
