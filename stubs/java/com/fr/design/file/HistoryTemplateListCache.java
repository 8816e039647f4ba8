package com.fr.design.file;

import com.fr.design.mainframe.JTemplate;

/** Stand-in for the host's class: knows the template being edited in the designer. */
public class HistoryTemplateListCache {

    private static final HistoryTemplateListCache INSTANCE = new HistoryTemplateListCache();

    private volatile JTemplate<?, ?> editingTemplate;

    public static HistoryTemplateListCache getInstance() {
        return INSTANCE;
    }

    public JTemplate<?, ?> getCurrentEditingTemplate() {
        return editingTemplate;
    }

    public void setCurrentEditingTemplate(JTemplate<?, ?> template) {
        this.editingTemplate = template;
    }
}
