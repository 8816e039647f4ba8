package com.fr.design.actions;

import com.fr.design.gui.ibutton.UIButton;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

/** Stand-in for the host's class: a designer action with a name, an icon and a tool-bar button. */
public abstract class UpdateAction extends AbstractAction {

    public void setName(String name) {
        putValue(Action.NAME, name);
    }

    public void setSmallIcon(Icon icon) {
        putValue(Action.SMALL_ICON, icon);
    }

    /**
     * A button bound to this action (it follows the action's enabled state), showing the icon
     * and the name as tool tip.
     */
    public JComponent createToolBarComponent() {
        UIButton button = new UIButton();
        button.setAction(this);
        button.setHideActionText(true);
        button.setToolTipText((String) getValue(Action.NAME));
        return button;
    }
}
