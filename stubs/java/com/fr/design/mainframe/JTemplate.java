package com.fr.design.mainframe;

import com.fr.file.FILE;

/**
 * Stand-in for the host's class: a template opened in the designer, holding its model (the target,
 * a workbook or a form) and the file it is edited from.
 *
 * @param <T> the template model
 * @param <U> the host's undo state (not used here)
 */
public class JTemplate<T, U> {

    private final T target;
    private final FILE editingFILE;

    public JTemplate(T target, FILE editingFILE) {
        this.target = target;
        this.editingFILE = editingFILE;
    }

    public static boolean isValid(JTemplate<?, ?> template) {
        return template != null;
    }

    public T getTarget() {
        return target;
    }

    public FILE getEditingFILE() {
        return editingFILE;
    }

    /**
     * The path of the edited file, e.g. {@code reportlets/a/b.cpt}.
     */
    public String getPath() {
        return editingFILE.getPath();
    }
}
