package com.fr.design.dialog;

/** Stand-in for the host's class: callbacks of a dialog's OK and cancel. */
public class DialogActionAdapter {

    public void doOk() {
    }

    public void doCancel() {
    }
}
