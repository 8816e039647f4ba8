package com.fr.design.data.datapane.sqlpane;

import javax.swing.JTextArea;

/** Stand-in for the host's class: the SQL text editor, a plain text area (no syntax styles, no white-space marks). */
public class SQLEditPane extends JTextArea {

    public void setSyntaxEditingStyle(String style) {
    }

    public void setWhitespaceVisible(boolean visible) {
    }
}
