package com.fr.design.parameter;

import com.fr.design.dialog.BasicDialog;
import com.fr.design.dialog.DialogActionAdapter;
import com.fr.stable.ParameterProvider;

import java.awt.GridLayout;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Stand-in for the host's class: asks the values of parameters, one text field each. */
public class ParameterInputPane extends JPanel {

    private final Map<String, JTextField> fields = new LinkedHashMap<>();

    public ParameterInputPane(ParameterProvider[] parameters) {
        super(new GridLayout(0, 2, 5, 5));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (ParameterProvider parameter : parameters) {
            Object value = parameter.getValue();
            JTextField field = new JTextField(value == null ? "" : String.valueOf(value), 20);
            fields.put(parameter.getName(), field);
            add(new JLabel(parameter.getName()));
            add(field);
        }
    }

    /**
     * A modal dialog around this pane, calling the listener on OK or cancel.
     */
    public BasicDialog showSmallWindow(Window window, DialogActionAdapter listener) {
        BasicDialog dialog = new BasicDialog(window, this);
        dialog.addDialogActionListener(listener);
        dialog.pack();
        dialog.setLocationRelativeTo(window);
        return dialog;
    }

    /**
     * The entered values by parameter name.
     */
    public Map<String, Object> update() {
        Map<String, Object> values = new LinkedHashMap<>();
        fields.forEach((name, field) -> values.put(name, field.getText()));
        return values;
    }
}
