package com.fr.form.main;

import com.fr.base.TableData;
import com.fr.io.TemplateWorkBookIO;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's class: reads {@code .frm} templates.
 */
public class FormIO {

    /**
     * @param path relative to {@code <fr.home>/reportlets/}, or a class-path resource when it starts with /
     */
    public static Form readForm(String path) throws Exception {
        Map<String, TableData> tableDatas = new LinkedHashMap<>();
        List<String> names = TemplateWorkBookIO.readTemplate(path, "ElementCase", tableDatas);
        return new Form(names, tableDatas);
    }
}
